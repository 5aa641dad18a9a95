/*
 * Makes a status bar component act like a link. Entering it switches the pointer to a hand cursor
 * and leaving restores the default one. A click calls LicenseManager.openOrderPage with the source
 * tag "status-bar", while press and release events are ignored.
 */
package com.garsazo.labelout.app;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// status bar mouse listener (hand cursor on hover, click opens the order page)
final class StatusBarMouseListener implements MouseListener {

    StatusBarMouseListener(LabelEditorFrame labelEditorFrame) {

    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {

        LicenseManager.openOrderPage("status-bar");

    }

    @Override
    public final void mousePressed(MouseEvent mouseEvent) {

    }

    @Override
    public final void mouseReleased(MouseEvent mouseEvent) {

    }

    @Override
    public final void mouseEntered(MouseEvent mouseEvent) {

        // The cursor is set on whichever component fired the event, so one instance can serve
        // several components.
        mouseEvent.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    }

    @Override
    public final void mouseExited(MouseEvent mouseEvent) {

        mouseEvent.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

}
