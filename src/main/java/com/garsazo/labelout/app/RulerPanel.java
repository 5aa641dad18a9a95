/*
 * Paints a 26-pixel ruler along one edge of the label canvas. On every repaint it reads the zoom,
 * canvas offset, paper size, theme colours and an optional marker position from the owning
 * LabelEditorFrame. Tick positions are millimetres converted with pixelsPerMm and shifted by the
 * canvas offset, so the ruler stays aligned with the canvas as it scrolls or zooms.
 */
package com.garsazo.labelout.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Ruler panel used for horizontal or vertical measurement display.
 *
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Render scalable tick marks based on zoom</li>
 *   <li>Highlight paper bounds</li>
 *   <li>Theme-aware painting</li>
 * </ul>
 *
 * <p>
 * The panel supports both horizontal and vertical orientations.
 *
 *
 */
final class RulerPanel extends JPanel {

	/**
	 * Read on each paint and size request; the ruler keeps no copy of zoom or paper data.
	 */
	private LabelEditorFrame frame; 

	/** Horizontal ruler */
	private final boolean horizontal;

	/**
	 * Creates a ruler for the given orientation.
	 *
	 * @param editor Associated editor frame
	 * @param horizontal true for horizontal ruler
	 */
	RulerPanel(LabelEditorFrame editor, boolean horizontal) { 
		super();
		this.frame=editor;
		this.horizontal = horizontal;
	}

	/**
	 * Length follows the canvas's preferred size along the ruler's axis, and thickness is fixed at
	 * 26.
	 */
	@Override
	/**
	 * Preferred size depends on:
	 * <ul>
	 *   <li>Canvas width (horizontal mode)</li>
	 *   <li>Canvas height (vertical mode)</li>
	 * </ul>
	 */
	public Dimension getPreferredSize() {
		if (horizontal) {  // Render horizontal ruler 26px high spanning canvas width
			return new Dimension(frame.canvas.getPreferredSize().width, 26);
		}
		// Vertical ruler width fixed 26px spanning canvas height
		return new Dimension(26, frame.canvas.getPreferredSize().height);
	}

	@Override
	/**
	 * Paints tick marks, labels, theme backgrounds and selection indicators.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		final boolean dark = frame.isDarkTheme();
		// Pixels per millimetre for current zoom
		final double mmToPixels = frame.pixelsPerMm();
		// Canvas origin offset along this axis
		final int canvasOffset = horizontal ? frame.canvas.getOffsetX() : frame.canvas.getOffsetY();
		// Ruler length in pixels
		final int rulerLength = horizontal ? getWidth() : getHeight();
		// Paper size in millimetres along this axis
		final double paperLength = horizontal ? frame.paperWidthMm : frame.paperHeightMm;

		// Clear the background 
		g2.setColor(frame.panelBackgroundColor());
		if (horizontal) {
			g2.fillRect(0, 0, rulerLength, 26);
		} else {
			g2.fillRect(0, 0, 26, rulerLength);
		}

		// Shade the area covered by the currently loaded printer paper/template
		final int paperLengthPixels = (int) Math.round(paperLength * mmToPixels);
		// The shaded band starts at the canvas offset; for example, 50 mm at 4 px/mm shades 200
		// pixels.
		g2.setColor(dark ? new Color(66, 72, 82) : Color.WHITE);
		if (horizontal) {
			g2.fillRect(canvasOffset, 0, paperLengthPixels, 26);
		} else {
			g2.fillRect(0, canvasOffset, 26, paperLengthPixels);
		}

		g2.setColor(frame.borderColor());
		if (horizontal) {
			// Baseline along the inner edge, where every tick ends.
			g2.drawLine(0, 25, rulerLength, 25);
		} else {
			g2.drawLine(25, 0, 25, rulerLength);
		}

		// Range of millimetres that could be visible inside the ruler
		int firstMillimetre = (int) Math.floor(-canvasOffset / mmToPixels) - 1;
		// One extra millimetre on each side keeps partly visible ticks at the edges. With offset
		// 20, 4 px/mm and length 400, the loop runs from -6 to 96.
		int lastMillimetre = (int) Math.ceil((rulerLength - canvasOffset) / mmToPixels) + 1;

		g2.setFont(new Font("SansSerif", Font.PLAIN, 9));
		Color labelInk = dark ? new Color(215, 220, 228) : new Color(70, 75, 80);
		Color tickInk = dark ? new Color(110, 116, 126) : new Color(165, 170, 175);

		for (int mm = firstMillimetre; mm <= lastMillimetre; mm++) {
			// Skip minor strokes when the ruler is zoomed far out to avoid an over written mess
			if (mmToPixels < 4 && mm % 5 != 0) {
				// Below 4 pixels per millimetre only multiples of 5 are drawn. Java's remainder
				// keeps the sign, so negative values such as -5 still count as multiples.
				continue;
			}
			// Pixel position on screen
			int p = canvasOffset + (int) Math.round(mm * mmToPixels);

			// Ticks inside the paper span use the darker ink.
			boolean inside = mm >= 0 && mm <= paperLength;
			g2.setColor(inside ? labelInk : tickInk);

			// Ticks are 11 pixels every 10 mm, 7 every 5 mm and 4 otherwise; only the 10 mm ticks
			// get a number.
			int len = mm % 10 == 0 ? 11 : (mm % 5 == 0 ? 7 : 4);
			if (horizontal) {
				g2.drawLine(p, 25 - len, p, 25);
				if (mm % 10 == 0) {
					// The label sits just right of its tick, near the outer edge.
					g2.drawString(String.valueOf(mm), p + 2, 11);
				}
			} else {
				g2.drawLine(25 - len, p, 25, p);
				if (mm % 10 == 0) {
					// The label sits just below its tick, at the left edge.
					g2.drawString(String.valueOf(mm), 2, p + 9);
				}
			}
		}

		// Marker line at the dragged element's position, if any
		Double marker = horizontal ? frame.markerX : frame.markerY;
		// A null marker means no line; otherwise a red line is drawn at that millimetre
		// position.
		if (marker != null) {
			int m = canvasOffset + (int) Math.round(marker * mmToPixels);
			g2.setColor(new Color(220, 65, 65));
			if (horizontal) {
				g2.drawLine(m, 0, m, 26);
			} else {
				g2.drawLine(0, m, 26, m);
			}
		}
	}
}
