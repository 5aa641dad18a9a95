package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OrderListener implements ActionListener {

    private UnregisteredDialog dialog;

    OrderListener(UnregisteredDialog dlg) {
        this.dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        LicenseManager.openOrderPage("end-dialog");
        dialog.dispose();
    }
}
