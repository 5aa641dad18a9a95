/*
 * Mouse listener for the support email label. A click passes a mailto URI to AppUtils.openUrl, and
 * hovering switches between the hand and default cursors to signal a link. The constructor ignores
 * its dialog argument.
 */
package com.garsazo.labelout.app;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Opens the default mail client for the support address when the
 * email link is clicked.
 *
 *
 */
final class MailtoSupportListener implements MouseListener {

    MailtoSupportListener(ContactDialog dialog) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        AppUtils.openUrl("mailto:support@vendor.example");
    }

    /**
     * Empty because only click and hover matter, but the interface demands every method.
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
        // Hover feedback - change cursor
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public final void mouseExited(MouseEvent e) {
        // Restore default cursor
        e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
