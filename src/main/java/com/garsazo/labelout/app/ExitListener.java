/*
 * Closes the AboutDialog, then asks the owner frame to check for updates. The frame given must be
 * a LabelEditorFrame, or the cast throws ClassCastException when the listener fires.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class ExitListener implements ActionListener {

    private AboutDialog dialog;
    private final JFrame frame;

    ExitListener(AboutDialog dlg, JFrame frame) {
        dialog = dlg;
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
        ((LabelEditorFrame) frame).checkForUpdate();
    }
}
