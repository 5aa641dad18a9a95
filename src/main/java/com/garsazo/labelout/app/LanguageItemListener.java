/*
 * Maps the language combo's selected index to a code in the dialog's languageCode as soon as the
 * selection changes: 0 gives EN, 1 gives ZH and 2 gives GB.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LanguageItemListener implements ItemListener {

    private ZoomDialog dialog;

    LanguageItemListener(ZoomDialog dlg) {
        dialog = dlg;
    }

    /**
     * Both item events of one change read the same selected index, so they write the same code; an
     * index outside 0 to 2 leaves the code unchanged.
     */
    public final void itemStateChanged(ItemEvent e) {
        if (dialog.languageCombo.getSelectedIndex() == 0) {
            dialog.languageCode = "EN";
        } else if (dialog.languageCombo.getSelectedIndex() == 1) {
            dialog.languageCode = "ZH";
        } else if (dialog.languageCombo.getSelectedIndex() == 2) {
            dialog.languageCode = "GB";
        }
    }
}
