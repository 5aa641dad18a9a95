/*
 * Holds one URL given at construction and opens it through AppUtils.openUrl on every action event.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenSecondLinkListener implements ActionListener {
    private final String link;

    OpenSecondLinkListener(LabelEditorFrame theFrame, String url) {
        link = url;
    }

    public final void actionPerformed(ActionEvent e) {
        AppUtils.openUrl(link);
    }
}
