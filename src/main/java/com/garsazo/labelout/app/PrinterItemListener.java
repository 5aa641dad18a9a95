/*
 * Stages the printer chosen in ZoomDialog's combo in the dialog's printerName. Index 0, the
 * not-set entry, becomes an empty string, and any other item is the print service name itself.
 */
package com.garsazo.labelout.app;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

final class PrinterItemListener implements ItemListener {

    private ZoomDialog dialog;

    private final JComboBox printerCombo;
    
    PrinterItemListener(ZoomDialog dlg, JComboBox printerCombo) {
        dialog = dlg;
        this.printerCombo = printerCombo;
    }

    public final void itemStateChanged(ItemEvent e) {
        // Checking the index rather than the item text keeps the localized not-set label from
        // being taken as a printer name.
        if (printerCombo.getSelectedIndex() == 0) {
            dialog.printerName = "";
        } else {
            dialog.printerName =
                    (String) printerCombo.getSelectedItem();
        }
    }
}
