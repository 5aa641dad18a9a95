/*
 * Keeps the URL passed to the constructor and hands it to AppUtils.openUrl whenever an action
 * event arrives.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenThirdLinkListener implements ActionListener {
    private final String link;

    OpenThirdLinkListener(LabelEditorFrame theFrame, String url) {
        link = url;
    }

    public final void actionPerformed(ActionEvent e) {
        AppUtils.openUrl(link);
    }
}
