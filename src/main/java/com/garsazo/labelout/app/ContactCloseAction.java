/*
 * Swing action bound to ESCAPE in ContactDialog's root-pane action map; performing it disposes the
 * dialog, which also ends its modal wait.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that closes the {@link ContactDialog} when triggered.
 *
 * <p>
 * Hooked to the ESCAPE key to provide a keyboard-based close
 * in addition to the OK button.
 * </p>
 *
 *
 */
final class ContactCloseAction extends AbstractAction {

    private ContactDialog dialog;

    ContactCloseAction(ContactDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
