/*
 * Starts the application against fresh home folders through Gui.start and checks its start-up
 * behaviour. On a first run it shows a five-element sample layout bound to four sample rows, uses
 * the trial title and writes license.properties. A path argument opens that label instead. An
 * unreadable label shows an error and falls back to the untitled sample. Console output and stack
 * traces end up in logging/labelout.log.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import com.garsazo.labelout.model.AppConfig;

/** J1 start and J19 log. */
class StartIT {

	@Test
	void firstRunShowsSampleLayoutBoundToSampleData() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		assertEquals( 5, frame.elements.size() );
		assertEquals( 4, frame.tableModel.getRowCount() );
		assertEquals( "Wireless Mouse", frame.tableModel.getRow( 0 ).getValue( "Product_Name" ) );
		assertEquals( DataMode.COLUMN_BINDING, ( (LabelElement) frame.elements.get( 0 ) ).dataMode );
		assertTrue( frame.getTitle().endsWith( " - LabelOut ***Trial Version***" ), frame.getTitle() );
		assertTrue( new File( AppConfig.dirPath( "license.properties" ) ).isFile() );
	}

	@Test
	void aPathArgumentOpensThatLabel() throws Exception {
		File label = new File( Gui.home().toFile(), "shelf.lbo" );
		// A minimal label: a 60 × 40 mm page with a single BOX element.
		Files.writeString( label.toPath(), "{\"page\": {\"widthMm\": 60.0, \"heightMm\": 40.0},\n\"elements\": [ {\"type\": \"BOX\", \"xMm\": 1.0} ]}" );
		LabelEditorFrame frame = Gui.start( Gui.home(), label.getPath() );
		assertEquals( 60.0, frame.paperWidthMm );
		assertEquals( 1, frame.elements.size() );
		assertEquals( ElementType.BOX, ( (LabelElement) frame.elements.get( 0 ) ).type );
		assertTrue( frame.getTitle().startsWith( "shelf.lbo - LabelOut" ), frame.getTitle() );
	}

	@Test
	void aLabelThatCannotBeReadLeavesTheFirstRunUntitled() throws Exception {
		File label = new File( Gui.home().toFile(), "bad.lbo" );
		// The unknown element type CIRCLE makes the file unreadable.
		Files.writeString( label.toPath(), "{\"elements\": [ {\"type\": \"CIRCLE\"} ]}" );
		// Start runs on its own thread because it waits on the modal error dialog, which this
		// thread has to answer. Once OK is clicked, get returns the frame.
		FutureTask<LabelEditorFrame> started = new FutureTask<>( () -> Gui.start( Gui.home(), label.getPath() ) );
		new Thread( started ).start();
		JDialog error = Gui.dialog( Gui.text( "ccFrame.errorTitle" ) );
		Gui.click( error, Gui.text( "button.ok" ) );
		LabelEditorFrame frame = started.get();
		assertEquals( 5, frame.elements.size() );
		assertTrue( frame.getTitle().startsWith( "Untitled - LabelOut" ), frame.getTitle() );
	}

	@Test
	void consoleOutputAndErrorsGoToTheLogFile() throws Exception {
		Gui.start( Gui.home() );
		System.out.println( "out-marker-19" );
		// The stack trace goes to System.err, so both streams are checked. The log is polled until
		// the error marker appears, and only then is the output marker checked.
		new IllegalStateException( "err-marker-19" ).printStackTrace();
		File log = new File( AppConfig.dirPath( "logging" ), "labelout.log" );
		String text = Gui.waitFor( "log lines", () -> {
			try {
				String content = Files.readString( log.toPath(), StandardCharsets.UTF_8 );
				return content.contains( "err-marker-19" ) ? content : null;
			} catch ( Exception ex ) {
				return null;
			}
		} );
		assertTrue( text.contains( "out-marker-19" ) );
		assertTrue( text.contains( "java.lang.IllegalStateException: err-marker-19" ) );
	}
}
