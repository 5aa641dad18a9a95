/*
 * Integration tests that drive the editor frame through its controls to import CSV, XLSX and XLS
 * data, tick and untick rows for printing, load and unload sample data, show and hide the data
 * table, and change the preview row. Each test starts a frame with Gui.start and writes its data
 * files into the folder from Gui.home. Files are opened by clicking the import toolbar button and
 * choosing them in the Open dialog. Assertions read the frame's tableModel, labels found by their
 * text, and the canvas as painted by pixels().
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** J11 data: import, print check column, Select all/none, sample data, unload, table toggle, preview row. */
class DataIT {

	@Test
	void importedRowsAreCheckedForPrintAndTheSelectedRowDrivesThePreview() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		importFile( frame, Gui.write( dir.resolve( "items.csv" ), "SKU,Product_Name,Price\nA-100,Bolt,$ 1.00\nB-200,Nut,$ 0.50\nC-300,Washer,$ 0.20\n" ) );
		assertNotNull( Gui.find( frame, JLabel.class, l -> "items.csv (3 rows)".equals( l.getText() ) ) );
		assertEquals( Gui.text( "ccFrame.colPrint" ), frame.tableModel.getColumnName( 0 ) );
		assertEquals( Boolean.class, frame.tableModel.getColumnClass( 0 ) );
		assertEquals( 3, frame.tableModel.getSelectedRows().size() );

		Gui.press( frame, "ccFrame.selectNone" );
		assertTrue( frame.tableModel.getSelectedRows().isEmpty() );
		JTable table = Gui.find( frame, JTable.class, t -> true );
		// Ticking only row 1 after Select none leaves getSelectedRows holding exactly that row
		// object.
		Gui.run( () -> table.setValueAt( Boolean.TRUE, 1, 0 ) );
		assertEquals( List.of( frame.tableModel.getRow( 1 ) ), frame.tableModel.getSelectedRows() );
		Gui.press( frame, "ccFrame.selectAll" );
		assertEquals( 3, frame.tableModel.getSelectedRows().size() );

		// Renders before and after the table selection moves from the first to the third row must
		// differ, since the preview follows selectedRowIndex.
		int[] firstRow = pixels( frame );
		Gui.run( () -> table.setRowSelectionInterval( 2, 2 ) );
		assertEquals( 2, frame.selectedRowIndex );
		int[] thirdRow = pixels( frame );
		assertFalse( Arrays.equals( firstRow, thirdRow ) );
		LabelRow row = frame.tableModel.getRow( 2 );
		// Turns each column-bound element into a fixed one holding the third row's value, using
		// the element's text as the column name. Identical pixels then show the preview painted
		// exactly those values.
		Gui.run( () -> {
			for ( Object item : frame.elements ) {
				LabelElement element = (LabelElement) item;
				if ( element.dataMode == DataMode.COLUMN_BINDING ) {
					element.text = row.getValue( element.text );
					element.dataMode = DataMode.FIXED;
				}
			}
		} );
		assertArrayEquals( pixels( frame ), thirdRow, "bound elements show the values of the selected row" );
	}

	@Test
	void sampleDataUnloadsAtOnceALinkedFileAfterConfirmingAndTheTableToggles() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		AbstractButton unload = Gui.button( frame, Gui.text( "ccFrame.unloadData" ) );
		Gui.later( unload::doClick );
		Gui.waitFor( "sample data unloaded", () -> frame.tableModel.getRowCount() == 0 );
		assertFalse( unload.isEnabled() );
		Gui.press( frame, "ccFrame.loadSampleData" );
		assertNotNull( Gui.find( frame, JLabel.class, l -> "Sample data (4 rows)".equals( l.getText() ) ) );

		// A file import asks before unloading. Cancel and Escape both keep its two rows, and only
		// the dialog's own unload button clears them and brings back the no-data label.
		importFile( frame, Gui.write( dir.resolve( "stock.csv" ), "Name\nA\nB\n" ) );
		Gui.later( unload::doClick );
		JDialog confirm = Gui.dialog( Gui.text( "ccFrame.unloadData" ) );
		assertEquals( "Unload the data file \"stock.csv\" from this label?", Gui.message( confirm ) );
		Gui.click( confirm, Gui.text( "button.cancel" ) );
		Gui.closed( confirm );
		assertEquals( 2, frame.tableModel.getRowCount() );
		Gui.later( unload::doClick );
		JDialog escaped = Gui.dialog( Gui.text( "ccFrame.unloadData" ) );
		AbstractButton cancel = Gui.button( escaped, Gui.text( "button.cancel" ) );
		Gui.later( () -> cancel.dispatchEvent( new KeyEvent( cancel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
				KeyEvent.CHAR_UNDEFINED ) ) );
		Gui.closed( escaped );
		assertEquals( 2, frame.tableModel.getRowCount(), "Escape keeps the data" );
		Gui.later( unload::doClick );
		confirm = Gui.dialog( Gui.text( "ccFrame.unloadData" ) );
		Gui.click( confirm, Gui.text( "ccFrame.unloadData" ) );
		Gui.closed( confirm );
		assertEquals( 0, frame.tableModel.getRowCount() );
		assertNotNull( Gui.find( frame, JLabel.class, l -> Gui.text( "ccFrame.noDataLoaded" ).equals( l.getText() ) ) );

		JTable table = Gui.find( frame, JTable.class, t -> true );
		// The toggle's text ends in one arrow character while the table shows and in another while
		// it is hidden.
		AbstractButton toggle = Gui.button( frame, Gui.text( "ccFrame.tbDataTable" ) + "\u25be" );
		Gui.run( toggle::doClick );
		assertFalse( Gui.call( table::isShowing ) );
		assertEquals( Gui.text( "ccFrame.tbDataTable" ) + "\u25b8", toggle.getText() );
		Gui.run( toggle::doClick );
		assertTrue( Gui.call( table::isShowing ) );
		assertEquals( Gui.text( "ccFrame.tbDataTable" ) + "\u25be", toggle.getText() );
		// Hides the table again so the next import can be seen to show it and select the toggle.
		Gui.run( toggle::doClick );
		importFile( frame, dir.resolve( "stock.csv" ).toFile() );
		assertTrue( Gui.call( table::isShowing ), "a successful import shows the table" );
		assertTrue( toggle.isSelected() );
	}

	@Test
	void csvImportTakesQuotedCommasBomBlankAndShortRowsAndRejectsAFileWithoutHeader() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// The BOM is dropped from the first header and the quoted field keeps its comma. " glue "
		// is trimmed, and the empty, whitespace-only and all-empty ",," lines are skipped. "Short"
		// and "Last" are padded with empty cells to three columns, giving 3 rows.
		importFile( frame, Gui.write( dir.resolve( "people.csv" ), "\ufeffName,Note,Qty\n\"Smith, John\", glue ,3\n\n   \nShort\n,,\n\"Last\",x\n" ) );
		assertEquals( List.of( "Name", "Note", "Qty" ), columns( frame ) );
		assertEquals( List.of( List.of( "Smith, John", "glue", "3" ), List.of( "Short", "", "" ), List.of( "Last", "x", "" ) ), rows( frame ) );

		// An empty file has no header row, so the import shows an error and leaves the earlier
		// data and its label as they were.
		Gui.click( frame, Gui.text( "ccFrame.tbImportData" ) );
		Gui.choose( "Open", Gui.write( dir.resolve( "empty.csv" ), "" ) );
		JDialog error = Gui.dialog( Gui.text( "ccFrame.errorTitle" ) );
		assertEquals( Gui.text( "ccFrame.noHeaderRowMsg" ), Gui.message( error ) );
		Gui.click( error, Gui.text( "button.ok" ) );
		Gui.closed( error );
		assertEquals( 3, frame.tableModel.getRowCount() );
		assertNotNull( Gui.find( frame, JLabel.class, l -> "people.csv (3 rows)".equals( l.getText() ) ) );
	}

	@Test
	void xlsxAndXlsImportTheFirstSheetFromTheFirstNonEmptyRowWithFormulaValues() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// Both workbook formats go through the same import and must give the same columns and
		// rows.
		for ( Workbook book : List.of( new XSSFWorkbook(), new HSSFWorkbook() ) ) {
			String name = book instanceof XSSFWorkbook ? "items.xlsx" : "items.xls";
			importFile( frame, workbook( book, dir.resolve( name ) ) );
			assertNotNull( Gui.find( frame, JLabel.class, l -> ( name + " (2 rows)" ).equals( l.getText() ) ) );
			// Import starts at the first non-empty row (index 2), and the blank second header cell
			// is named Column_2 after its position. The blank row between the data rows is
			// skipped, and formula results are taken: 2*3 = 6 and 1.5*3 = 4.5. Whole numbers show
			// without decimals, and the second sheet is ignored.
			assertEquals( List.of( "Item", "Column_2", "Total" ), columns( frame ) );
			assertEquals( List.of( List.of( "Pen", "2", "6" ), List.of( "Ink", "1.5", "4.5" ) ), rows( frame ) );
		}
	}

	/** A sheet whose header is its third row, with a blank header cell and formulas, before a second sheet. */
	private static File workbook( Workbook book, Path path ) throws Exception {
		Sheet sheet = book.createSheet( "Items" );
		// Row 1 exists with no cells, while row 4 is never created, so both an empty row and a
		// missing row are in the sheet.
		sheet.createRow( 1 );
		Row header = sheet.createRow( 2 );
		header.createCell( 0 ).setCellValue( "Item" );
		header.createCell( 2 ).setCellValue( "Total" );
		Row pen = sheet.createRow( 3 );
		pen.createCell( 0 ).setCellValue( "Pen" );
		pen.createCell( 1 ).setCellValue( 2 );
		// B4 in A1 notation is the pen row at index 3, so the cell evaluates to 2*3.
		pen.createCell( 2 ).setCellFormula( "B4*3" );
		Row ink = sheet.createRow( 5 );
		ink.createCell( 0 ).setCellValue( "Ink" );
		ink.createCell( 1 ).setCellValue( 1.5 );
		ink.createCell( 2 ).setCellFormula( "B6*3" );
		book.createSheet( "Other" ).createRow( 0 ).createCell( 0 ).setCellValue( "Ignored" );
		try ( OutputStream out = Files.newOutputStream( path ) ) {
			book.write( out );
		}
		book.close();
		return path.toFile();
	}

	private static void importFile( LabelEditorFrame frame, File file ) throws Exception {
		Gui.click( frame, Gui.text( "ccFrame.tbImportData" ) );
		Gui.choose( "Open", file );
	}

	private static List<String> columns( LabelEditorFrame frame ) throws Exception {
		return Gui.call( () -> {
			List<String> names = new ArrayList<>();
			// Starts at 1 to leave out the print column.
			for ( int column = 1; column < frame.tableModel.getColumnCount(); column++ ) {
				names.add( frame.tableModel.getColumnName( column ) );
			}
			return names;
		} );
	}

	private static List<List<Object>> rows( LabelEditorFrame frame ) throws Exception {
		return Gui.call( () -> {
			List<List<Object>> rows = new ArrayList<>();
			for ( int row = 0; row < frame.tableModel.getRowCount(); row++ ) {
				List<Object> values = new ArrayList<>();
				for ( int column = 1; column < frame.tableModel.getColumnCount(); column++ ) {
					values.add( frame.tableModel.getValueAt( row, column ) );
				}
				rows.add( values );
			}
			return rows;
		} );
	}

	/** The canvas as it is painted now. */
	private static int[] pixels( LabelEditorFrame frame ) throws Exception {
		// Paints the canvas into an off-screen RGB image at its current size and returns all
		// pixels row by row, so two renders compare with Arrays.equals.
		return Gui.call( () -> {
			BufferedImage image = new BufferedImage( frame.canvas.getWidth(), frame.canvas.getHeight(), BufferedImage.TYPE_INT_RGB );
			Graphics2D g = image.createGraphics();
			frame.canvas.paint( g );
			g.dispose();
			return image.getRGB( 0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth() );
		} );
	}
}
