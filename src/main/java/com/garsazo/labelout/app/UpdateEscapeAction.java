/*
 * Action bound to Escape in UpdateDialog that closes the dialog and records the choice as
 * declined, the same as Cancel.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateEscapeAction extends AbstractAction {
    private UpdateDialog dialog;

    UpdateEscapeAction(UpdateDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
        dialog.confirmed = false;
    }
}
