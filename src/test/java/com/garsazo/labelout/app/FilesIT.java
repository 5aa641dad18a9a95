/*
 * Drives the running editor through its menus, toolbar buttons and file choosers to check the
 * new-label dialog, opening, saving and the recent-files list. Each test calls Gui.start with a
 * fresh temporary home, which disposes any earlier frames first, then reads the frame's fields
 * paperWidthMm, elements and tableModel to see the effect. Commands that open a modal dialog are
 * queued with Gui.later, because invokeAndWait would block until that dialog closed. The test then
 * waits for the dialog by its title and answers it. The private helpers at the end wrap the
 * menu-plus-chooser sequences and gather component texts on the event thread.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** J2 new label, J3 open, J4 save and J5 recent files. */
class FilesIT {

	/**
	 * Suffix that every title ends with in an unregistered copy. The title is the file name, or
	 * "Untitled", preceded by "* " while there are unsaved changes.
	 */
	private static final String TRIAL = " - LabelOut ***Trial Version***";

	@Test
	void newLabelTakesAPresetOrACustomSize() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		JDialog dialog = openNewLabelDialog( frame );
		// With no data file imported, the dialog has no keep-data checkbox, so the search finds
		// nothing and returns null.
		assertNull( keepDataBox( dialog ), "sample data is not a linked file" );
		// The first combo box found is the size list; index 2 is a preset that the asserts below
		// show to be 60 by 40 mm.
		JComboBox<?> presets = Gui.find( dialog, JComboBox.class, c -> true );
		Gui.run( () -> presets.setSelectedIndex( 2 ) );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		// The OK click was only queued, so wait until the dialog has gone before reading the
		// frame.
		Gui.closed( dialog );
		assertEquals( 60.0, frame.paperWidthMm );
		assertEquals( 40.0, frame.paperHeightMm );
		assertTrue( frame.elements.isEmpty() );
		assertEquals( 0, frame.tableModel.getRowCount() );
		assertEquals( "Untitled" + TRIAL, frame.getTitle() );

		dialog = openNewLabelDialog( frame );
		JComboBox<?> sizes = Gui.find( dialog, JComboBox.class, c -> true );
		// all walks the dialog depth first in component order, so get(0) and get(1) are the first
		// two spinners laid out, taken here as width and height.
		List<JSpinner> spinners = all( dialog, JSpinner.class );
		Gui.run( () -> {
			// The last entry of the size list is used as the custom size, which makes the spinner
			// values 80 and 45 the page size.
			sizes.setSelectedIndex( sizes.getItemCount() - 1 );
			spinners.get( 0 ).setValue( 80.0 );
			spinners.get( 1 ).setValue( 45.0 );
		} );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		assertEquals( 80.0, frame.paperWidthMm );
		assertEquals( 45.0, frame.paperHeightMm );
	}

	@Test
	void keepDataBoxOnlyWhileADataFileIsLinked() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// Importing a CSV with a header and two lines gives two table rows, and the data counts as
		// a change.
		Gui.click( frame, Gui.text( "ccFrame.tbImportData" ) );
		Gui.choose( "Open", Gui.write( dir.resolve( "data.csv" ), "Name\nA\nB\n" ) );
		assertEquals( 2, frame.tableModel.getRowCount() );

		// Because the document has changed, the new-label command first asks about saving; "don't
		// save" lets it go on to the new-label dialog.
		Gui.later( () -> Gui.menuItem( frame, Gui.text( "ccFrame.newLabel" ) ).doClick() );
		JDialog unsaved = Gui.dialog( Gui.text( "ccFrame.unsavedConfirmTitle" ) );
		Gui.click( unsaved, Gui.text( "ccFrame.dontSave" ) );
		JDialog dialog = Gui.dialog( Gui.text( "ccFrame.newLabel" ) );
		// While a data file is linked, the checkbox is shown and starts checked; keeping it leaves
		// the two rows in place.
		assertTrue( keepDataBox( dialog ).isSelected() );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		assertEquals( 2, frame.tableModel.getRowCount() );

		dialog = openNewLabelDialog( frame );
		JCheckBox keep = keepDataBox( dialog );
		// Unchecking it drops the data, so the table is empty afterwards and the next dialog shows
		// no checkbox.
		Gui.run( () -> keep.setSelected( false ) );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		assertEquals( 0, frame.tableModel.getRowCount() );

		dialog = openNewLabelDialog( frame );
		assertNull( keepDataBox( dialog ) );
		Gui.click( dialog, Gui.text( "button.cancel" ) );
		Gui.closed( dialog );
	}

	@Test
	void openRestoresPageElementsAndTheDataFile() throws Exception {
		Path dir = Gui.home();
		File data = Gui.write( dir.resolve( "parts.csv" ), "Name\nBolt\nNut\n" );
		// A hand-written format-4 document in the compact form that the serializer's output takes
		// once its layout whitespace is removed. It covers the three data modes, a negative
		// offset, a link to the CSV above and a value with escaped quotes and a backslash.
		String json = "{\"formatVersion\":4,\"page\":{\"widthMm\":62.5,\"heightMm\":41.0,\"offsetXMm\":1.5,\"offsetYMm\":-2.0,\"copiesPerRow\":3},"
				+ "\"dataLink\":{\"filePath\":\"" + data.getAbsolutePath() + "\",\"relativeFileName\":\"parts.csv\"},\"elements\":["
				+ "{\"type\":\"TEXT\",\"xMm\":2.5,\"yMm\":3.0,\"widthMm\":30.0,\"heightMm\":6.5,\"fontFamily\":\"Serif\",\"fontSizePt\":12.5,"
				+ "\"strokeWidthMm\":0.4,\"barcodeType\":\"CODE_128\",\"showBarcodeText\":true,\"dataMode\":\"COLUMN_BINDING\",\"value\":\"Name\","
				+ "\"prefix\":\"SN-\",\"suffix\":\"\",\"startNum\":1,\"padDigits\":4,\"step\":1},"
				+ "{\"type\":\"BARCODE\",\"xMm\":40.0,\"yMm\":2.0,\"widthMm\":18.0,\"heightMm\":18.0,\"fontFamily\":\"SansSerif\",\"fontSizePt\":10.0,"
				+ "\"strokeWidthMm\":0.4,\"barcodeType\":\"QR_CODE\",\"showBarcodeText\":false,\"dataMode\":\"FIXED\",\"value\":\"say \\\"hi\\\" \\\\ ok\","
				+ "\"prefix\":\"SN-\",\"suffix\":\"\",\"startNum\":1,\"padDigits\":4,\"step\":1},"
				+ "{\"type\":\"TEXT\",\"xMm\":2.0,\"yMm\":30.0,\"widthMm\":25.0,\"heightMm\":5.0,\"fontFamily\":\"Monospaced\",\"fontSizePt\":8.0,"
				+ "\"strokeWidthMm\":0.4,\"barcodeType\":\"CODE_128\",\"showBarcodeText\":true,\"dataMode\":\"AUTO_INCREMENT\",\"value\":\"\","
				+ "\"prefix\":\"A-\",\"suffix\":\"/x\",\"startNum\":1000,\"padDigits\":6,\"step\":5},"
				+ "{\"type\":\"BOX\",\"xMm\":1.0,\"yMm\":1.0,\"widthMm\":60.5,\"heightMm\":39.0,\"fontFamily\":\"SansSerif\",\"fontSizePt\":10.0,"
				+ "\"strokeWidthMm\":0.8,\"barcodeType\":\"CODE_128\",\"showBarcodeText\":true,\"dataMode\":\"FIXED\",\"value\":\"\","
				+ "\"prefix\":\"SN-\",\"suffix\":\"\",\"startNum\":1,\"padDigits\":4,\"step\":1}]}";
		File label = Gui.write( dir.resolve( "parts.lbo" ), json );
		LabelEditorFrame frame = Gui.start( Gui.home() );
		Gui.click( frame, Gui.text( "ccFrame.tbOpen" ) );
		Gui.choose( "Open", label );
		assertEquals( "parts.lbo" + TRIAL, frame.getTitle() );
		// The serializer writes indented JSON with a space after each colon. Removing the
		// whitespace around newlines and that space must give back the input exactly, so every
		// field survives the round trip.
		assertEquals( json, Gui.call( frame::serializeDocument ).replaceAll( "\\s*\n\\s*", "" ).replace( "\": ", "\":" ) );
		// The escapes \" and \\ decode to a plain quote and backslash in the second element's
		// text.
		assertEquals( "say \"hi\" \\ ok", ( (LabelElement) frame.elements.get( 1 ) ).text );
		assertEquals( 2, frame.tableModel.getRowCount() );
		// The data link resolves to parts.csv, so both of its rows load, and row 1 is "Nut".
		assertEquals( "Nut", frame.tableModel.getRow( 1 ).getValue( "Name" ) );
	}

	@Test
	void dataFileComesFromItsPathElseBesideTheLabelElseTheStatusNamesIt() throws Exception {
		Path stored = Gui.home();
		Path beside = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		Gui.click( frame, Gui.text( "ccFrame.tbImportData" ) );
		// The data comes from one temporary folder and the label is saved in another, so the
		// file's stored path and its place beside the label differ.
		Gui.choose( "Open", Gui.write( stored.resolve( "data.csv" ), "Name\nFirst\n" ) );
		saveAs( frame, beside.resolve( "shelf.lbo" ).toFile() );
		File label = beside.resolve( "shelf.lbo" ).toFile();

		// The file is changed after saving, so reading "Stored" on reopen shows that the stored
		// absolute path is read again.
		Gui.write( stored.resolve( "data.csv" ), "Name\nStored\nTwo\n" );
		open( frame, label );
		assertEquals( "Stored", frame.tableModel.getRow( 0 ).getValue( "Name" ) );

		Files.delete( stored.resolve( "data.csv" ) );
		// With the stored file deleted, a file of the same name beside the label is used instead.
		File besideData = Gui.write( beside.resolve( "data.csv" ), "Name\nBeside\n" );
		open( frame, label );
		assertEquals( 1, frame.tableModel.getRowCount() );
		assertEquals( "Beside", frame.tableModel.getRow( 0 ).getValue( "Name" ) );
		// After the fallback the document's filePath points at the file beside the label; the
		// serializer puts a space after the colon.
		assertTrue( Gui.call( frame::serializeDocument ).contains( "\"filePath\": \"" + besideData.getAbsolutePath() + "\"" ) );

		Files.delete( besideData.toPath() );
		open( frame, label );
		// With neither file present, the table is empty and a status label names the missing file
		// by its bare name.
		assertNotNull( Gui.find( frame, JLabel.class, l -> "Data file not found: data.csv".equals( l.getText() ) ) );
		assertEquals( 0, frame.tableModel.getRowCount() );
	}

	@Test
	void saveAsWritesFormatVersion4AndTheTitleStarFollowsChanges() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// Gui.press clicks synchronously; adding an element marks the document changed, which
		// shows as the "* " prefix.
		Gui.press( frame, "ccFrame.tbAddText" );
		assertEquals( "* Untitled" + TRIAL, frame.getTitle() );
		// The name is given without an extension, and shelf.lbo is what gets written, as the next
		// lines check.
		saveAs( frame, dir.resolve( "shelf" ).toFile() );
		File file = dir.resolve( "shelf.lbo" ).toFile();
		assertEquals( "shelf.lbo" + TRIAL, frame.getTitle() );
		String text = Files.readString( file.toPath(), StandardCharsets.UTF_8 );
		assertTrue( text.startsWith( "{\n  \"formatVersion\": 4,\n" ), text );
		// Splitting on the "type" key yields one more piece than there are keys. Six keys means
		// the five elements a fresh start has, as the recent-files test shows, plus the added
		// text.
		assertEquals( 6, text.split( "\"type\"" ).length - 1 );

		Gui.press( frame, "ccFrame.tbAddBox" );
		assertEquals( "* shelf.lbo" + TRIAL, frame.getTitle() );
		// A plain save reuses the file from Save As, clears the star and writes exactly the
		// current serialization.
		Gui.press( frame, "ccFrame.tbSave" );
		assertEquals( "shelf.lbo" + TRIAL, frame.getTitle() );
		assertEquals( Gui.call( frame::serializeDocument ), Files.readString( file.toPath(), StandardCharsets.UTF_8 ) );
	}

	@Test
	void savedLabelReopensAsItWasSaved() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		Gui.press( frame, "ccFrame.tbAddText" );
		// Gui.field reads the frame's private field by reflection, so the name must match the
		// declared field.
		JTextField value = Gui.field( frame, "fixedValueField" );
		Gui.run( () -> value.setText( "{Lot} 7" ) );
		saveAs( frame, dir.resolve( "sample.lbo" ).toFile() );
		String saved = Files.readString( dir.resolve( "sample.lbo" ), StandardCharsets.UTF_8 );
		// Braces in a fixed value are stored as written, not treated specially.
		assertTrue( saved.contains( "\"value\": \"{Lot} 7\"" ), saved );
		JDialog dialog = openNewLabelDialog( frame );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		assertTrue( frame.elements.isEmpty() );
		// The new label emptied the elements, so an identical serialization after reopening can
		// only come from the file.
		open( frame, dir.resolve( "sample.lbo" ).toFile() );
		assertEquals( saved, Gui.call( frame::serializeDocument ) );
		assertEquals( "sample.lbo" + TRIAL, frame.getTitle() );
	}

	@Test
	void aLabelThatFailsToLoadLeavesTheOpenLabelAndItsFile() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		saveAs( frame, dir.resolve( "good.lbo" ).toFile() );
		String good = Gui.call( frame::serializeDocument );
		// Renaming the BARCODE type to an unknown one gives a file whose loading fails, which the
		// error dialog confirms.
		String bad = good.replace( "\"BARCODE\"", "\"CIRCLE\"" );
		File badFile = Gui.write( dir.resolve( "bad.lbo" ), bad );
		Gui.later( () -> Gui.menuItem( frame, Gui.text( "ccFrame.open" ) ).doClick() );
		Gui.choose( "Open", badFile );
		JDialog error = Gui.dialog( Gui.text( "ccFrame.errorTitle" ) );
		Gui.click( error, Gui.text( "button.ok" ) );
		Gui.closed( error );
		// The failed open leaves the earlier document untouched, including its 4 data rows.
		assertEquals( good, Gui.call( frame::serializeDocument ) );
		assertEquals( 4, frame.tableModel.getRowCount() );
		// Saving still writes to good.lbo, so the failed open did not replace the current file
		// name and bad.lbo keeps its text.
		Gui.press( frame, "ccFrame.tbSave" );
		assertEquals( bad, Files.readString( badFile.toPath(), StandardCharsets.UTF_8 ) );
		assertEquals( good, Files.readString( dir.resolve( "good.lbo" ), StandardCharsets.UTF_8 ) );
	}

	@Test
	void recentFilesMenuReopensAnEarlierLabel() throws Exception {
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( Gui.home() );
		saveAs( frame, dir.resolve( "a.lbo" ).toFile() );
		JDialog dialog = openNewLabelDialog( frame );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		Gui.click( frame, Gui.text( "ccFrame.tbImportData" ) );
		Gui.choose( "Open", Gui.write( dir.resolve( "b.csv" ), "Name\nX\n" ) );
		saveAs( frame, dir.resolve( "b.lbo" ).toFile() );
		// The menu lists newest first as "n. name (folder)", numbered from 1.
		assertEquals( List.of( "1. b.lbo (" + dir + ")", "2. a.lbo (" + dir + ")" ), recentItems( frame ) );

		// The search runs inside the queued task, so it reads the menu on the event thread.
		Gui.later( () -> recentItem( frame, "2. a.lbo" ).doClick() );
		// waitFor keeps polling while the probe returns false and stops once the title starts with
		// the file name.
		Gui.waitFor( "a.lbo", () -> frame.getTitle().startsWith( "a.lbo" ) );
		// a.lbo was saved right after start, before the new label and the import, so it holds the
		// five elements of a fresh start and links no data.
		assertEquals( 5, frame.elements.size() );
		assertEquals( 0, frame.tableModel.getRowCount(), "a.lbo links no data file" );
		// Reopening a file from the menu moves it to the top.
		assertEquals( List.of( "1. a.lbo (" + dir + ")", "2. b.lbo (" + dir + ")" ), recentItems( frame ) );
	}

	@Test
	void recentFilesKeepTheEightNewestAcrossStartsAndDropAMissingOne() throws Exception {
		Path home = Gui.home();
		Path dir = Gui.home();
		LabelEditorFrame frame = Gui.start( home );
		// Nine saves with room for eight entries: n1, the oldest, drops out.
		for ( int i = 1; i <= 9; i++ ) {
			saveAs( frame, dir.resolve( "n" + i + ".lbo" ).toFile() );
		}
		List<String> newest = new ArrayList<>();
		for ( int i = 9; i >= 2; i-- ) {
			newest.add( dir.resolve( "n" + i + ".lbo" ).toString() );
		}
		// recentFiles is a static list of full paths, newest first: n9 down to n2.
		assertEquals( newest, LabelEditorFrame.recentFiles );

		// A second start with the same home reads the list from its configuration and reopens the
		// newest file, n9.
		frame = Gui.start( home );
		assertEquals( "n9.lbo" + TRIAL, frame.getTitle() );
		assertEquals( newest, LabelEditorFrame.recentFiles );
		assertEquals( 8, recentItems( frame ).size() );

		Files.delete( dir.resolve( "n5.lbo" ) );
		// The lambda below needs an effectively final variable, and frame was reassigned.
		LabelEditorFrame restarted = frame;
		// Menu item 5 is n5, which is index 4 of newest (n9, n8, n7, n6, n5).
		Gui.later( () -> recentItem( restarted, "5. n5.lbo" ).doClick() );
		JDialog error = Gui.dialog( Gui.text( "ccFrame.errorTitle" ) );
		// The message shows the missing file's full path.
		assertEquals( "The file no longer exists:\n" + newest.get( 4 ), Gui.message( error ) );
		Gui.click( error, Gui.text( "button.ok" ) );
		Gui.closed( error );
		// A missing entry is removed from the static list, from the menu and from db/labelout.cfg
		// under the home folder, while the other entries stay.
		newest.remove( 4 );
		assertEquals( newest, LabelEditorFrame.recentFiles );
		assertEquals( 7, recentItems( frame ).size() );
		String config = Files.readString( home.resolve( "db/labelout.cfg" ), StandardCharsets.UTF_8 );
		assertFalse( config.contains( "n5.lbo" ) );
		assertTrue( config.contains( "n4.lbo" ) );
	}

	/**
	 * The menu click is queued because it opens a modal dialog; the caller then answers it and
	 * waits for it to close.
	 */
	private static JDialog openNewLabelDialog( LabelEditorFrame frame ) throws Exception {
		Gui.later( () -> Gui.menuItem( frame, Gui.text( "ccFrame.newLabel" ) ).doClick() );
		return Gui.dialog( Gui.text( "ccFrame.newLabel" ) );
	}

	/**
	 * Returns null when the dialog has no checkbox with the keep-data text.
	 */
	private static JCheckBox keepDataBox( JDialog dialog ) throws Exception {
		return Gui.find( dialog, JCheckBox.class, b -> Gui.text( "ccFrame.keepCurrentData" ).equals( b.getText() ) );
	}

	/**
	 * The file chooser titled "Save" gets the file and is approved; this returns once the chooser
	 * has closed.
	 */
	private static void saveAs( LabelEditorFrame frame, File file ) throws Exception {
		Gui.later( () -> Gui.menuItem( frame, Gui.text( "ccFrame.saveAs" ) ).doClick() );
		Gui.choose( "Save", file );
	}

	private static void open( LabelEditorFrame frame, File file ) throws Exception {
		Gui.later( () -> Gui.menuItem( frame, Gui.text( "ccFrame.open" ) ).doClick() );
		Gui.choose( "Open", file );
	}

	/**
	 * Runs on the event thread and returns the recent-files submenu's item texts in menu order.
	 */
	private static List<String> recentItems( LabelEditorFrame frame ) throws Exception {
		return Gui.call( () -> {
			List<String> texts = new ArrayList<>();
			for ( Component item : ( (JMenu) Gui.menuItem( frame, Gui.text( "menu.recentFiles" ) ) ).getMenuComponents() ) {
				texts.add( ( (JMenuItem) item ).getText() );
			}
			return texts;
		} );
	}

	/**
	 * Must run on the event thread; the caller calls it inside Gui.later. Matching on a prefix
	 * that includes the number tells apart files with the same name, and no match fails the test.
	 */
	private static JMenuItem recentItem( LabelEditorFrame frame, String start ) {
		for ( Component item : ( (JMenu) Gui.menuItem( frame, Gui.text( "menu.recentFiles" ) ) ).getMenuComponents() ) {
			if ( ( (JMenuItem) item ).getText().startsWith( start ) ) {
				return (JMenuItem) item;
			}
		}
		throw new AssertionError( "no recent file " + start );
	}

	private static <T extends Component> List<T> all( java.awt.Container root, Class<T> type ) throws Exception {
		return Gui.call( () -> {
			List<T> found = new ArrayList<>();
			collect( root, type, found );
			return found;
		} );
	}

	/**
	 * Every Swing component is a Container, so the recursion also searches inside nested panels.
	 */
	private static <T extends Component> void collect( java.awt.Container root, Class<T> type, List<T> found ) {
		for ( Component child : root.getComponents() ) {
			if ( type.isInstance( child ) ) {
				found.add( type.cast( child ) );
			}
			if ( child instanceof java.awt.Container ) {
				collect( (java.awt.Container) child, type, found );
			}
		}
	}
}
