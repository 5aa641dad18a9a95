/*
 * Writes LIGHT into the dialog's themeName whenever the light radio button's item state
 * changes.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LightThemeListener implements ItemListener {

    private ZoomDialog dialog;

    LightThemeListener(ZoomDialog dlg) {
        dialog = dlg;
    }

    public final void itemStateChanged(ItemEvent e) {
        dialog.themeName = "LIGHT";
    }
}
