/*
 * Integration tests for editing in the label editor frame: adding elements from the toolbar, the
 * properties panel, and selecting, dragging, nudging, duplicating and deleting on the canvas. They
 * also cover undo and redo, page size, zoom, grid and rulers. Each test gets a new frame from
 * Gui.start before it runs. Canvas input comes two ways: mouse events built at millimetre
 * positions and dispatched straight to the canvas, and real key strokes from java.awt.Robot, which
 * need the window in front and the canvas focused. Expectations rest on the frame's starting
 * label, e.g. element 0 at x 3 mm and the barcode at index 2.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J6 add elements, J7 properties, J8 canvas editing, J9 undo/redo, J10 page and view. */
class EditingIT {

	private LabelEditorFrame frame;

	@BeforeEach
	void start() throws Exception {
		frame = Gui.start( Gui.home() );
	}

	private LabelElement element( int index ) {
		// The cast is needed because elements is a raw list.
		return (LabelElement) frame.elements.get( index );
	}

	// Mouse events at a point given in millimetres on the sheet.
	private void mouse( int id, double xMm, double yMm ) throws Exception {
		Gui.run( () -> {
			LabelCanvas canvas = frame.canvas;
			// Applies the same offset and pixels-per-mm the canvas uses in toMm, so the event
			// lands on that millimetre point up to pixel rounding.
			int x = canvas.getOffsetX() + (int) Math.round( xMm * frame.pixelsPerMm() );
			int y = canvas.getOffsetY() + (int) Math.round( yMm * frame.pixelsPerMm() );
			canvas.dispatchEvent( new MouseEvent( canvas, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1 ) );
		} );
	}

	private void drag( double fromX, double fromY, double toX, double toY ) throws Exception {
		mouse( MouseEvent.MOUSE_PRESSED, fromX, fromY );
		// Quarter steps mean the first drag event already moves the element and records the undo
		// snapshot, and the later ones only move it further.
		for ( int step = 1; step <= 4; step++ ) {
			mouse( MouseEvent.MOUSE_DRAGGED, fromX + ( toX - fromX ) * step / 4, fromY + ( toY - fromY ) * step / 4 );
		}
		mouse( MouseEvent.MOUSE_RELEASED, toX, toY );
	}

	// Real key strokes on the focused canvas.
	private void keys( int... codes ) throws Exception {
		Gui.run( () -> {
			frame.toFront();
			frame.canvas.requestFocusInWindow();
		} );
		// Robot events go to whatever has focus, so the keys wait until the canvas owns it.
		Gui.waitFor( "canvas focus", () -> frame.canvas.isFocusOwner() );
		Robot robot = new Robot();
		robot.setAutoDelay( 20 );
		// All codes are pressed in order and released in reverse, so modifiers given first, such
		// as Control or Shift, are held around the last key.
		for ( int code : codes ) {
			robot.keyPress( code );
		}
		for ( int i = codes.length - 1; i >= 0; i-- ) {
			robot.keyRelease( codes[i] );
		}
		robot.waitForIdle();
		Gui.run( () -> { } );
	}

	@Test
	void toolbarAddsEachElementSelectedAndUndoable() throws Exception {
		int before = frame.elements.size();
		String[] buttons = { "ccFrame.tbAddText", "ccFrame.tbAddBarcode", "ccFrame.tbAddQr", "ccFrame.tbAddHLine", "ccFrame.tbAddVLine", "ccFrame.tbAddBox" };
		// The QR button also adds a BARCODE element; only its barcodeType tells it apart, as
		// checked below.
		ElementType[] types = { ElementType.TEXT, ElementType.BARCODE, ElementType.BARCODE, ElementType.H_LINE, ElementType.V_LINE, ElementType.BOX };
		for ( int i = 0; i < buttons.length; i++ ) {
			Gui.press( frame, buttons[i] );
			assertEquals( before + i + 1, frame.elements.size() );
			assertSame( element( before + i ), frame.selectedElement );
			assertEquals( types[i], frame.selectedElement.type );
		}
		assertEquals( BarcodeType.QR_CODE, element( before + 2 ).barcodeType );
		// One undo per added element returns the list to its starting size.
		for ( int i = 0; i < buttons.length; i++ ) {
			Gui.press( frame, "ccFrame.undo" );
		}
		assertEquals( before, frame.elements.size() );
	}

	@Test
	void propertiesPanelEditsTheSelectedElement() throws Exception {
		LabelElement text = element( 0 );
		JSpinner x = Gui.field( frame, "elementXSpinner" );
		JSpinner height = Gui.field( frame, "elementHeightSpinner" );
		JComboBox<?> font = Gui.field( frame, "fontFamilyCombo" );
		JLabel fontWarning = Gui.field( frame, "fontWarningLabel" );
		Gui.run( () -> {
			x.setValue( 7.5 );
			height.setValue( 1.0 );
			font.setSelectedItem( "No Such Font 42" );
		} );
		// The X value of 7.5 is kept as given.
		assertEquals( 7.5, text.x );
		// Sizes are kept at 2 mm or more.
		assertEquals( 2.0, text.h );
		// An unknown font family stays selected, and the warning label names it.
		assertTrue( fontWarning.isVisible() && fontWarning.getText().contains( "No Such Font 42" ), fontWarning.getText() );

		// Auto-increment: prefix, start and padding with the preview of the first two values.
		JComboBox<?> mode = Gui.field( frame, "dataModeCombo" );
		JTextField prefix = Gui.field( frame, "prefixField" );
		JSpinner start = Gui.field( frame, "startNumberSpinner" );
		JComboBox<?> pad = Gui.field( frame, "padDigitsCombo" );
		JLabel preview = Gui.field( frame, "autoIncPreviewLabel" );
		Gui.run( () -> {
			mode.setSelectedItem( DataMode.AUTO_INCREMENT );
			prefix.setText( "A-" );
			start.setValue( 7.0 );
			pad.setSelectedIndex( 2 );
		} );
		// Start 7 with pad index 2 gives "A-007" for index 0, so that combo entry pads to three
		// digits. The preview lists the first two values, A-007 and A-008.
		assertEquals( "A-007", text.formatValue( 0 ) );
		assertTrue( preview.getText().contains( "A-007" ) && preview.getText().contains( "A-008" ), preview.getText() );
	}

	@Test
	void barcodeRefusedContentIsAnErrorBoxAndDenseBarsWarn() throws Exception {
		LabelElement barcode = element( 2 );
		Gui.run( () -> frame.selectElement( barcode ) );
		JComboBox<?> type = Gui.field( frame, "barcodeTypeCombo" );
		JComboBox<?> mode = Gui.field( frame, "dataModeCombo" );
		JTextField value = Gui.field( frame, "fixedValueField" );
		JSpinner width = Gui.field( frame, "elementWidthSpinner" );
		JLabel warning = Gui.field( frame, "barcodeWarningLabel" );
		// The mode is set to FIXED and the letters are entered before EAN-13 is chosen. EAN-13
		// refuses letters, so the barcode paints as an error box, and the pixel 1 mm inside its
		// corner must carry the error fill.
		Gui.run( () -> {
			mode.setSelectedItem( DataMode.FIXED );
			value.setText( "LETTERS" );
			type.setSelectedItem( BarcodeType.EAN_13 );
		} );
		assertEquals( BarcodeType.EAN_13, barcode.barcodeType );
		int errorFill = new java.awt.Color( 255, 240, 240 ).getRGB();
		assertEquals( errorFill, canvasPixel( barcode.x + 1, barcode.y + 1 ) );

		// 36 Code 128 characters in 10 mm are too dense and show the warning; widening to 200 mm
		// hides it.
		Gui.run( () -> {
			type.setSelectedItem( BarcodeType.CODE_128 );
			value.setText( "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789" );
			width.setValue( 10.0 );
		} );
		assertTrue( warning.isVisible() );
		assertEquals( Gui.text( "ccFrame.barcodeDenseWarning" ), warning.getText() );
		Gui.run( () -> width.setValue( 200.0 ) );
		assertFalse( warning.isVisible() );
	}

	private int canvasPixel( double xMm, double yMm ) throws Exception {
		// Paints the whole canvas off screen and reads one pixel at the millimetre point,
		// truncating rather than rounding the pixel position.
		return Gui.call( () -> {
			LabelCanvas canvas = frame.canvas;
			BufferedImage image = new BufferedImage( canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB );
			canvas.paint( image.getGraphics() );
			return image.getRGB( canvas.getOffsetX() + (int) ( xMm * frame.pixelsPerMm() ), canvas.getOffsetY() + (int) ( yMm * frame.pixelsPerMm() ) );
		} );
	}

	@Test
	void canvasSelectsTopmostDragsNudgesDeletesAndDuplicates() throws Exception {
		// The barcode (index 2) lies over nothing else; a box added over it is on top.
		Gui.press( frame, "ccFrame.tbAddBox" );
		LabelElement box = frame.selectedElement;
		LabelElement barcode = element( 2 );
		// The point 8,12 lies in the new box and 40,20 only in the barcode. Pressing at 49.5,29.5
		// hits no element and clears the selection.
		mouse( MouseEvent.MOUSE_PRESSED, 8, 12 );
		mouse( MouseEvent.MOUSE_RELEASED, 8, 12 );
		assertSame( box, frame.selectedElement );
		mouse( MouseEvent.MOUSE_PRESSED, 40, 20 );
		mouse( MouseEvent.MOUSE_RELEASED, 40, 20 );
		assertSame( barcode, frame.selectedElement );
		mouse( MouseEvent.MOUSE_PRESSED, 49.5, 29.5 );
		mouse( MouseEvent.MOUSE_RELEASED, 49.5, 29.5 );
		assertNull( frame.selectedElement );

		// A drag moves the element as one undo step, and the X/Y spinners follow.
		JSpinner x = Gui.field( frame, "elementXSpinner" );
		java.util.Deque<?> undo = Gui.field( frame, "undoStack" );
		int steps = undo.size();
		// The barcode ends at 5.5, 12.5 after a drag of 2 mm by 3 mm, so it started at 3.5, 9.5.
		// Release clears the position markers.
		drag( 40, 20, 42, 23 );
		assertSame( barcode, frame.selectedElement );
		assertEquals( 5.5, barcode.x, 1e-9 );
		assertEquals( 12.5, barcode.y, 1e-9 );
		assertEquals( 5.5, ( (Number) x.getValue() ).doubleValue(), 1e-9 );
		assertNull( frame.markerX );
		// The four drag events together add a single undo entry.
		assertEquals( steps + 1, undo.size() );

		// Each arrow key moves by 0.5 mm: right takes x from 5.5 to 6.0, and up takes y from 12.5
		// to 12.0.
		keys( KeyEvent.VK_RIGHT );
		keys( KeyEvent.VK_UP );
		assertEquals( 6.0, barcode.x, 1e-9 );
		assertEquals( 12.0, barcode.y, 1e-9 );
		int count = frame.elements.size();
		// Ctrl+D adds a selected copy at x 8.0, 2 mm right of the original's 6.0; Delete then
		// removes that copy and clears the selection.
		keys( KeyEvent.VK_CONTROL, KeyEvent.VK_D );
		assertEquals( count + 1, frame.elements.size() );
		assertEquals( 8.0, frame.selectedElement.x, 1e-9 );
		keys( KeyEvent.VK_DELETE );
		assertEquals( count, frame.elements.size() );
		assertNull( frame.selectedElement );

		// The toolbar Duplicate and Delete buttons do the same once the barcode is selected again.
		Gui.run( () -> frame.selectElement( barcode ) );
		Gui.press( frame, "ccFrame.tbDuplicate" );
		assertEquals( count + 1, frame.elements.size() );
		Gui.press( frame, "ccFrame.tbDelete" );
		assertEquals( count, frame.elements.size() );
	}

	@Test
	void undoAndRedoFromMenuToolbarAndShortcuts() throws Exception {
		JSpinner x = Gui.field( frame, "elementXSpinner" );
		Gui.run( () -> x.setValue( 9.0 ) );
		// A change from the X spinner puts "* " at the start of the title; undo from the menu
		// restores the starting 3.0.
		assertTrue( frame.getTitle().startsWith( "* " ) );
		Gui.run( () -> Gui.menuItem( frame, Gui.text( "ccFrame.undo" ) ).doClick() );
		assertEquals( 3.0, element( 0 ).x );
		Gui.press( frame, "ccFrame.redo" );
		assertEquals( 9.0, element( 0 ).x );
		keys( KeyEvent.VK_CONTROL, KeyEvent.VK_Z );
		assertEquals( 3.0, element( 0 ).x );
		keys( KeyEvent.VK_CONTROL, KeyEvent.VK_Y );
		assertEquals( 9.0, element( 0 ).x );
		keys( KeyEvent.VK_CONTROL, KeyEvent.VK_Z );
		// After an undo, Shift+Ctrl+Z redoes just as Ctrl+Y does.
		keys( KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_Z );
		assertEquals( 9.0, element( 0 ).x );
	}

	@Test
	void pageSizeZoomGridAndRulers() throws Exception {
		JComboBox<?> preset = Gui.field( frame, "presetCombo" );
		JSpinner width = Gui.field( frame, "paperWidthSpinner" );
		JComboBox<?> zoom = Gui.field( frame, "zoomCombo" );
		// Preset index 2 is 60 by 40 mm, and a width typed afterwards replaces the preset's width.
		Gui.run( () -> preset.setSelectedIndex( 2 ) );
		assertEquals( 60.0, frame.paperWidthMm );
		assertEquals( 40.0, frame.paperHeightMm );
		Gui.run( () -> width.setValue( 80.0 ) );
		assertEquals( 80.0, frame.paperWidthMm );

		Gui.press( frame, "ccFrame.zoomInTip" );
		// One zoom-in press leaves zoomScale at 1.25.
		assertEquals( 1.25, frame.zoomScale );
		// Typed zoom is rounded to 5 % and kept within 50 to 350 %.
		Gui.run( () -> zoom.setSelectedItem( "137" ) );
		// 137 rounds to 135 and is shown back as "135%". 1000% is clamped to 350% and 10% to 50%,
		// and zooming out at 50% stays at 50%.
		assertEquals( 1.35, frame.zoomScale, 1e-9 );
		assertEquals( "135%", zoom.getSelectedItem() );
		Gui.run( () -> zoom.setSelectedItem( "1000%" ) );
		assertEquals( 3.5, frame.zoomScale );
		Gui.run( () -> zoom.setSelectedItem( "10%" ) );
		assertEquals( 0.5, frame.zoomScale );
		Gui.press( frame, "ccFrame.zoomOutTip" );
		assertEquals( 0.5, frame.zoomScale );

		Gui.run( () -> frame.getContentPane().validate() );
		// At 50 % the scale is 6 px per mm times 0.5, so the 80 mm sheet is 240 px; the 30 px
		// margin on each side makes 300. The rulers share the canvas's width and height.
		int paperPx = (int) Math.round( 80.0 * 6.0 * 0.5 );
		assertEquals( paperPx + 60, frame.canvas.getPreferredSize().width );
		assertEquals( frame.canvas.getPreferredSize().width, frame.columnHeader.getPreferredSize().width );
		assertEquals( frame.canvas.getPreferredSize().height, frame.rowHeader.getPreferredSize().height );

		// The grid button turns the grid off.
		Gui.press( frame, "ccFrame.toggleGridTip" );
		assertFalse( frame.gridVisible );
	}
}
