/*
 * Update button handler that disposes UpdateDialog and sets confirmed, the only path that makes
 * isConfirmed return true.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateConfirmListener implements ActionListener {
    private UpdateDialog dialog;

    UpdateConfirmListener(UpdateDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
        dialog.confirmed = true;
    }
}
