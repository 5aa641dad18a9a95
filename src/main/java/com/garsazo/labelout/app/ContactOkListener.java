/*
 * Listener for the OK button, also registered for ENTER, that disposes the ContactDialog it was
 * given; disposing a modal dialog returns control to whoever showed it.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the OK button in {@link ContactDialog}.
 *
 * <p>
 * Simply closes the dialog when the user acknowledges
 * the contact information.
 * </p>
 *
 *
 */
final class ContactOkListener implements ActionListener {

    private ContactDialog dialog;

    ContactOkListener(ContactDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        dialog.dispose();
    }
}
