/*
 * Cancel button handler for UpdateDialog that disposes it and keeps confirmed false, so the caller
 * sees the update as declined.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateCancelListener implements ActionListener {
    private UpdateDialog dialog;

    UpdateCancelListener(UpdateDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
        dialog.confirmed = false;
    }
}
