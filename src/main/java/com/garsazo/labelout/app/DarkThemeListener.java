/*
 * Writes DARK into LabelEditorFrame.themeName whenever the dark radio button's item state changes.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DarkThemeListener implements ItemListener {

    DarkThemeListener(ZoomDialog dlg) {
    }

    public final void itemStateChanged(ItemEvent e) {
        LabelEditorFrame.themeName = "DARK";
    }
}
