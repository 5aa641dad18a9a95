/*
 * Closes the license dialog without accepting it: the Cancel button's listener clears the dialog's
 * registered flag and then disposes the window.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel action of the license dialog.
 */
final class CancelAction implements ActionListener
{
    private LicenseDialog dialog;

    CancelAction(LicenseDialog d)
    {
        this.dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.registered = false;
        this.dialog.dispose();
    }
}
