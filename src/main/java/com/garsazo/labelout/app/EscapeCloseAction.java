/*
 * Swing action bound to Escape in ZoomDialog; it disposes the dialog without saving, just like
 * Cancel.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeCloseAction extends AbstractAction {

    private ZoomDialog dialog;

    EscapeCloseAction(ZoomDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
    }
}
