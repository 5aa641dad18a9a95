/*
 * Mouse listener for the information email label. A click asks AppUtils.openUrl to open a mailto
 * URI, and entering or leaving the label switches between the hand and default cursors so it
 * behaves like a link. The dialog argument is accepted but not kept.
 */
package com.garsazo.labelout.app;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Opens the default mail client for the information address when the
 * email link is clicked.
 *
 *
 */
final class MailtoInfoListener implements MouseListener {

    MailtoInfoListener(ContactDialog dialog) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        AppUtils.openUrl("mailto:info@vendor.example");
    }

    /**
     * MouseListener requires all five methods, so press and release are left empty.
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        // no-op
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        // no-op
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
        // Change cursor when hovering over the email link
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // Restore default cursor when leaving the email link
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
