/*
 * Sends the window-closing event of LabelEditorFrame to exitApplication, so closing the window
 * takes the frame's own exit path.
 */
package com.garsazo.labelout.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
    private LabelEditorFrame frame;

    WindowCloseAdapter(LabelEditorFrame frm) {
        frame = frm;
    }

    public final void windowClosing(WindowEvent e) {
        frame.exitApplication();
    }
}
