/*
 * Insert, remove and attribute-change events all lead to the same Runnable, called once per event
 * on the thread that changed the document.
 */
package com.garsazo.labelout.app;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Runs the given task on every change of the document.
 */
final class RunnableDocumentListener implements DocumentListener {

    RunnableDocumentListener(LabelEditorFrame theFrame, Runnable runnable) {
        this.runnable = runnable;
    }

    public final void insertUpdate(DocumentEvent e) {
        runnable.run();
    }

    public final void removeUpdate(DocumentEvent e) {
        runnable.run();
    }

    /**
     * Attribute or style changes also run the task, so it fires even when the text itself is
     * unchanged.
     */
    public final void changedUpdate(DocumentEvent e) {
        runnable.run();
    }
    private final Runnable runnable;
}
