/*
 * The drawing surface of LabelEditorFrame: a white sheet of the paper's size on the canvas
 * background, an optional millimetre grid, the elements painted by the frame for the preview row
 * the table selects, and an outline on the selected element. A press selects the topmost element
 * under the pointer, dragging moves it as one undo step, and KeyNudgeAdapter handles the keys.
 */
package com.garsazo.labelout.app;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

final class LabelCanvas extends JPanel {

	// Space in pixels kept around the sheet.
	private static final int MARGIN = 30;

	// Grid lines every millimetre, darker every 10 mm.
	private static final Color GRID_MM = new Color( 238, 241, 245 );
	private static final Color GRID_10_MM = new Color( 215, 222, 232 );

	final LabelEditorFrame editor;

	// Pointer position at the press and the element's position then, in millimetres.
	private double pressX, pressY, startX, startY;
	// Set once a drag has recorded its undo step.
	private boolean dragging = false;

	LabelCanvas( LabelEditorFrame frame ) {
		editor = frame;
		setFocusable( true );
		addKeyListener( new KeyNudgeAdapter( this ) );
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed( MouseEvent event ) {
				requestFocusInWindow();
				pressX = toMm( event.getX(), getOffsetX() );
				pressY = toMm( event.getY(), getOffsetY() );
				dragging = false;
				editor.selectElement( elementAt( pressX, pressY ) );
				if ( editor.selectedElement != null ) {
					startX = editor.selectedElement.x;
					startY = editor.selectedElement.y;
				}
			}

			@Override
			public void mouseDragged( MouseEvent event ) {
				LabelElement element = editor.selectedElement;
				if ( element == null ) {
					return;
				}
				// Positions are kept to tenths of a millimetre.
				double x = Math.round( ( startX + toMm( event.getX(), getOffsetX() ) - pressX ) * 10.0 ) / 10.0;
				double y = Math.round( ( startY + toMm( event.getY(), getOffsetY() ) - pressY ) * 10.0 ) / 10.0;
				if ( x == element.x && y == element.y ) {
					return;
				}
				if ( !dragging ) {
					editor.saveUndoSnapshot();
					dragging = true;
				}
				element.x = x;
				element.y = y;
				editor.markerX = x;
				editor.markerY = y;
				editor.updatePropertiesPanel();
				repaintAll();
			}

			@Override
			public void mouseReleased( MouseEvent event ) {
				dragging = false;
				editor.markerX = null;
				editor.markerY = null;
				repaintAll();
			}
		};
		addMouseListener( mouse );
		addMouseMotionListener( mouse );
	}

	private void repaintAll() {
		repaint();
		editor.columnHeader.repaint();
		editor.rowHeader.repaint();
	}

	private double toMm( int pixel, int offset ) {
		return ( pixel - offset ) / editor.pixelsPerMm();
	}

	private int paperWidthPx() {
		return (int) Math.round( editor.paperWidthMm * editor.pixelsPerMm() );
	}

	private int paperHeightPx() {
		return (int) Math.round( editor.paperHeightMm * editor.pixelsPerMm() );
	}

	/**
	 * The paper at the current zoom plus the margin on every side; the rulers follow it.
	 */
	final void updatePreferredSize() {
		setPreferredSize( new Dimension( paperWidthPx() + 2 * MARGIN, paperHeightPx() + 2 * MARGIN ) );
		revalidate();
		editor.columnHeader.revalidate();
		editor.rowHeader.revalidate();
	}

	// The sheet is centred when the canvas is wider or taller than it needs to be.
	final int getOffsetX() {
		return Math.max( MARGIN, ( getWidth() - paperWidthPx() ) / 2 );
	}

	final int getOffsetY() {
		return Math.max( MARGIN, ( getHeight() - paperHeightPx() ) / 2 );
	}

	/**
	 * The last element in list order is painted on top, so the search runs backwards. Lines are
	 * hit within 1 mm of their length.
	 */
	final LabelElement elementAt( double xMm, double yMm ) {
		for ( int i = editor.elements.size() - 1; i >= 0; i-- ) {
			LabelElement element = (LabelElement) editor.elements.get( i );
			if ( bounds( element ).contains( xMm, yMm ) ) {
				return element;
			}
		}
		return null;
	}

	private static Rectangle2D bounds( LabelElement element ) {
		if ( element.type == ElementType.H_LINE ) {
			return new Rectangle2D.Double( element.x, element.y - 1.0, element.w, 2.0 );
		}
		if ( element.type == ElementType.V_LINE ) {
			return new Rectangle2D.Double( element.x - 1.0, element.y, 2.0, element.h );
		}
		return new Rectangle2D.Double( element.x, element.y, element.w, element.h );
	}

	@Override
	protected void paintComponent( Graphics graphics ) {
		super.paintComponent( graphics );
		Graphics2D g = (Graphics2D) graphics.create();
		double scale = editor.pixelsPerMm();
		g.setColor( editor.canvasBackgroundColor() );
		g.fillRect( 0, 0, getWidth(), getHeight() );
		g.translate( getOffsetX(), getOffsetY() );
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, paperWidthPx(), paperHeightPx() );
		if ( editor.gridVisible ) {
			for ( int mm = 1; mm < editor.paperWidthMm; mm++ ) {
				g.setColor( mm % 10 == 0 ? GRID_10_MM : GRID_MM );
				g.draw( new Line2D.Double( mm * scale, 0, mm * scale, paperHeightPx() ) );
			}
			for ( int mm = 1; mm < editor.paperHeightMm; mm++ ) {
				g.setColor( mm % 10 == 0 ? GRID_10_MM : GRID_MM );
				g.draw( new Line2D.Double( 0, mm * scale, paperWidthPx(), mm * scale ) );
			}
		}
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
		editor.paintElements( g, scale, editor.selectedRowIndex, editor.tableModel.getRow( editor.selectedRowIndex ) );
		if ( editor.selectedElement != null ) {
			Rectangle2D box = bounds( editor.selectedElement );
			g.setColor( new Color( 0, 120, 215 ) );
			g.setStroke( new BasicStroke( 1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, new float[] { 4.0F, 3.0F }, 0.0F ) );
			g.draw( new Rectangle2D.Double( box.getX() * scale - 2, box.getY() * scale - 2, box.getWidth() * scale + 4, box.getHeight() * scale + 4 ) );
		}
		g.dispose();
	}
}
