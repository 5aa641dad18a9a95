package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
    private UnregisteredDialog dialog;

    CloseDialogListener(UnregisteredDialog dlg) {
        this.dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
