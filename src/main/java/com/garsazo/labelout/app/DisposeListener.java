/*
 * Button handler that disposes the AboutDialog it was given, with no other effect.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener implements ActionListener {

    private AboutDialog dialog;

    DisposeListener(AboutDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
