/*
 * Save button handler for ZoomDialog. It first publishes and persists the settings through
 * saveSettings, then shows an info message built from the zoomFrame.restart text, and only then
 * disposes the dialog.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.garsazo.labelout.support.MessageDialogs;

final class SaveZoomListener implements ActionListener {

    private ZoomDialog dialog;

    SaveZoomListener(ZoomDialog dlg) {
        dialog = dlg;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.saveSettings();

        MessageDialogs.showMessage(dialog.frame, dialog.context.getString("zoomFrame.zoom"),
                dialog.context.getString("zoomFrame.zoom"),
                new String[]{dialog.context.getString("zoomFrame.restart")});
        
        dialog.dispose();
    }
}
