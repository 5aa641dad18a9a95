/*
 * Swing action that closes the AboutDialog it was given by disposing it, with no other effect.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DisposeAction extends AbstractAction {

    private AboutDialog dialog;

    DisposeAction(AboutDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
    }
}
