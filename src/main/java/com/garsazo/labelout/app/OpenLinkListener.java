/*
 * Opens the URL fixed at construction through AppUtils.openUrl each time the action fires.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenLinkListener implements ActionListener {
    private final String link;

    OpenLinkListener(LabelEditorFrame theFrame, String url) {
        link = url;
    }

    public final void actionPerformed(ActionEvent e) {
        AppUtils.openUrl(link);
    }
}
