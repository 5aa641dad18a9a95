/*
 * Swing action that calls redo on the LabelEditorFrame it holds each time the action is performed.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RunAction extends AbstractAction {
    private LabelEditorFrame frame;

    RunAction(LabelEditorFrame frm) {
        frame = frm;
    }
    
    public final void actionPerformed(ActionEvent evt) {
        frame.redo();
    }
}
