/*
 * Writes LIGHT into LabelEditorFrame.themeName whenever the light radio button's item state
 * changes.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LightThemeListener implements ItemListener {

    LightThemeListener(ZoomDialog dlg) {
    }

    public final void itemStateChanged(ItemEvent e) {
        LabelEditorFrame.themeName = "LIGHT";
    }
}
