/*
 * Writes DARK into the dialog's themeName whenever the dark radio button's item state changes.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DarkThemeListener implements ItemListener {

    private ZoomDialog dialog;

    DarkThemeListener(ZoomDialog dlg) {
        dialog = dlg;
    }

    public final void itemStateChanged(ItemEvent e) {
        dialog.themeName = "DARK";
    }
}
