/*
 * Drawn icon used when a toolbar image is missing: a rounded square in the frame's secondary
 * text colour with the first letter of the icon's name.
 */
package com.garsazo.labelout.app;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Locale;

import javax.swing.Icon;

/**
 * The icon is square, since both getIconWidth and getIconHeight return size, and paintIcon draws
 * only inside that square at the given origin.
 */
final class PlaceholderIcon implements Icon {

	private final LabelEditorFrame frame;
	private final int size;
	private final String name;

	PlaceholderIcon( LabelEditorFrame frame, int size, String name ) {
		this.frame = frame;
		this.size = size;
		this.name = name;
	}

	@Override
	public void paintIcon( Component component, Graphics graphics, int x, int y ) {
		// Works on a copy of the graphics so the hint, colour and font set here stay out of the
		// caller's context; dispose releases the copy.
		Graphics2D g = (Graphics2D) graphics.create();
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setColor( frame.secondaryTextColor() );
		// Inset by 1 px and shrunk by 3 so the outline stays inside the square; corner arcs are a
		// quarter of size, e.g. 6 px for a 24 px icon.
		g.drawRoundRect( x + 1, y + 1, size - 3, size - 3, size / 4, size / 4 );
		// An empty name draws no letter, only the outline.
		String letter = name.isEmpty() ? "" : name.substring( 0, 1 ).toUpperCase( Locale.ROOT );
		g.setFont( new Font( "SansSerif", Font.BOLD, size / 2 ) );
		FontMetrics metrics = g.getFontMetrics();
		// Centred horizontally by the letter's width; the baseline at (size + ascent - descent) /
		// 2 centres the glyph's body vertically.
		g.drawString( letter, x + ( size - metrics.stringWidth( letter ) ) / 2, y + ( size + metrics.getAscent() - metrics.getDescent() ) / 2 );
		g.dispose();
	}

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}
}
