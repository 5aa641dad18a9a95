/*
 * Bound to the Escape key through the dialog's root pane action map, it disposes the license
 * dialog and leaves its registered flag false.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape action of the license dialog.
 */
final class EscapeAction extends AbstractAction
{
    private LicenseDialog dialog;

    EscapeAction(LicenseDialog d)
    {
        super();
        this.dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.dispose();
        this.dialog.registered = false;
    }
}
