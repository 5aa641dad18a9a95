/*
 * Window listener that gives the OK button keyboard focus when the dialog opens. windowOpened
 * fires only on the first showing, and the dialog argument is not kept.
 */
package com.garsazo.labelout.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

/**
 * Requests initial focus for the OK button when the {@link ContactDialog}
 * is first displayed.
 *
 *
 */
final class FocusOnOpenListener extends WindowAdapter {

    private final JButton ok;

    FocusOnOpenListener(ContactDialog dialog, JButton ok) {
        this.ok = ok;
    }

    @Override
    public void windowOpened(WindowEvent e) {
        ok.requestFocus();
    }
}
