/*
 * Cancel handler that only disposes ZoomDialog, so the staged choices are dropped without being
 * saved.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelZoomListener implements ActionListener {

    private ZoomDialog dialog;

    CancelZoomListener(ZoomDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
