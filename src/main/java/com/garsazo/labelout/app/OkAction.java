/*
 * Validates the license dialog when OK or Enter is pressed. Owner and license id must both be
 * non-blank. A 16-character id typed without dashes is first regrouped into blocks of four. The
 * upper-cased id must then start with three dash-separated alphanumeric blocks of four, followed
 * by any non-empty rest. Only valid input sets the dialog's registered flag and disposes it;
 * otherwise a message dialog appears and the form stays open.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.garsazo.labelout.support.MessageDialogs;

/**
 * Ok action of the license dialog.
 */
final class OkAction implements ActionListener
{
    private LicenseDialog dialog;

    OkAction(LicenseDialog d)
    {
        this.dialog = d;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        boolean fillOwner =  this.dialog.ownerField.getText().trim().length() != 0;
        boolean fillLicense =  this.dialog.licenseIdField.getText().trim().length() != 0;

        if (fillOwner && fillLicense) {
            // Example: ABCD1234EFGH5678 becomes ABCD-1234-EFGH-5678, while a 16-character id that
            // already contains a dash is left as typed.
            if (this.dialog.licenseIdField.getText().trim().length() == 16 &&
                    this.dialog.licenseIdField.getText().trim().indexOf("-") < 0) {
                String key = this.dialog.licenseIdField.getText().trim();
                key = key.substring(0,4) + "-" +  key.substring(4,8) + "-" +
                        key.substring(8,12) + "-" + key.substring(12,16);
                this.dialog.licenseIdField.setText(key);
                this.dialog.validate();
                this.dialog.repaint();
            }

            // The part after the third dash is not limited to four characters, so ABCD-1234-EFGH-5
            // also passes.
            if (!this.dialog.licenseIdField.getText().trim().toUpperCase().matches("[0-9A-Z]{4}-[0-9A-Z]{4}-[0-9A-Z]{4}-.+")) {
                String message = this.dialog.resources.getString("ccFrame.invalidLicenseId");
                String[] strings = new String[] {
                        message,
                };

                MessageDialogs.showMessage(this.dialog, this.dialog.resources.getString("ccFrame.invalidLicense"),
                        this.dialog.resources.getString("ccFrame.invalidLicense"), strings);
            } else {
                // The fields are left filled, because register reads them after the dialog closes.
                this.dialog.registered = true;
                this.dialog.dispose();
            }
        } else {
            String message = this.dialog.resources.getString("ccFrame.provideLicenseMesg1");
            String[] strings = new String[] {
                    message,
            };
            MessageDialogs.showMessage(this.dialog, this.dialog.resources.getString("ccFrame.provideLicense"),
                    this.dialog.resources.getString("ccFrame.provideLicense"), strings);
        }
    }
}
