/*
 * Mouse listener for the website label. A click passes the site address to AppUtils.openUrl, and
 * entering or leaving the label switches between the hand and default cursors. The dialog argument
 * is not stored.
 */
package com.garsazo.labelout.app;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Opens the product website in the default browser when
 * the website link is clicked.
 *
 *
 */
final class WebsiteLinkListener implements MouseListener {

    WebsiteLinkListener(ContactDialog dialog) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        AppUtils.openUrl("https://www.vendor.example");
    }

    /**
     * Present only because MouseListener declares it.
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
