/*
 * Watches the license id text and unlocks the disk id field only while the id ends with a dash
 * followed by the upper-cased last MacFormatter.order[2] characters of the encrypted disk id.
 * Every insert, removal or attribute change runs the same check. When the check fails the disk id
 * field is also cleared, so a value typed earlier is not submitted with a changed license id.
 */
package com.garsazo.labelout.app;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.garsazo.labelout.support.MacFormatter;

final class LicenseIdListener implements DocumentListener
{
    private LicenseDialog dialog;
    private final String diskId;

    LicenseIdListener(LicenseDialog d, String diskId)
    {
        dialog = d;
        this.diskId = diskId;
    }

    @Override
    public final void insertUpdate(DocumentEvent e)
    {
        updateRegisterButton();
    }

    @Override
    public final void removeUpdate(DocumentEvent e)
    {
        updateRegisterButton();
    }

    @Override
    public final void changedUpdate(DocumentEvent e)
    {
        updateRegisterButton();
    }

    /** Enables the disk id field only when the license id ends with the expected code. */
    private void updateRegisterButton()
    {
        // Example: if order[2] were 4 and diskId ended in a1b2, a license id ending in -A1B2 would
        // enable the field.
        String code = diskId.substring(diskId.length() - MacFormatter.order[2]);
        if (this.dialog.licenseIdField.getText().endsWith("-" + code.toUpperCase())) {
            this.dialog.diskIdField.setEnabled(true);
            this.dialog.diskIdField.setBackground(Color.WHITE);
        } else {
            this.dialog.diskIdField.setText("");
            this.dialog.diskIdField.setEnabled(false);
            this.dialog.diskIdField.setBackground(Color.GRAY);
        }
    }
}
