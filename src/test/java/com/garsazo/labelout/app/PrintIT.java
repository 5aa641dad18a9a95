/*
 * Drives the label editor's print dialog end to end against a print queue named "PDF" and checks
 * what that queue writes to ~/PDF. Each test first calls startWithPrinter, which writes
 * db/labelout.cfg and sets frame. The other helpers use that frame. A test then clicks OK and
 * answers any start-number offer. Next, printed takes the newest .pdf modified after a time read
 * just before OK and returns two strings: pdfinfo output for page count and size, and pdftotext
 * layout text with pages split on form feeds.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/** J12 print, through the stand-in PDF printer of stubs/cups-pdf.sh. */
class PrintIT {

	// cups-pdf writes each job to ~/PDF of the printing user.
	private static final File PDF_FOLDER = new File( System.getenv( "HOME" ), "PDF" );

	/**
	 * Set only by startWithPrinter, so every test must call it before any helper that reads frame.
	 */
	private LabelEditorFrame frame;

	/**
	 * Builds the JSON by concatenation, so printer must not contain quotes. The last test passes
	 * an empty name and then expects no target-printer label in the dialog.
	 */
	private void startWithPrinter( String printer ) throws Exception {
		Path home = Gui.home();
		Files.createDirectories( home.resolve( "db" ) );
		Files.writeString( home.resolve( "db/labelout.cfg" ), "{\"language\": \"EN\",\"theme\":\"LIGHT\",\"printer\":\"" + printer + "\",\"recentFiles\":[]}" );
		frame = Gui.start( home );
	}

	private JDialog openPrintDialog() throws Exception {
		Gui.click( frame.getContentPane(), Gui.text( "ccFrame.tbPrint" ) );
		// The title is formatted with 50.0 and 30.0, the size in mm of the label the frame starts
		// with. The PDF page-size check in the first test confirms this: 50 × 72 / 25.4 = 141.73
		// pt and 30 × 72 / 25.4 = 85.04 pt.
		return Gui.dialog( String.format( Gui.text( "ccFrame.printDialogTitle" ), 50.0, 30.0 ) );
	}

	private File newestPdf() {
		File[] files = PDF_FOLDER.listFiles( ( folder, name ) -> name.endsWith( ".pdf" ) );
		// Returns null when the folder is missing (listFiles gives null) or holds no PDF;
		// otherwise returns the file with the greatest lastModified.
		return files == null || files.length == 0 ? null : Arrays.stream( files ).max( Comparator.comparingLong( File::lastModified ) ).get();
	}

	// Waits for a PDF newer than after, then reads it with pdfinfo and pdftotext.
	private String[] printed( long after ) throws Exception {
		File pdf = Gui.waitFor( "the printed PDF", () -> {
			File newest = newestPdf();
			// A file counts only once pdfinfo succeeds and reports "Pages:". A PDF still being
			// written makes pdfinfo fail, run then returns "", and the supplier keeps returning
			// null.
			return newest != null && newest.lastModified() >= after && run( "pdfinfo", newest.getPath() ).contains( "Pages:" ) ? newest : null;
		} );
		// Turns U+2212 minus signs into ASCII hyphens so the extracted text can be compared with
		// plain strings.
		return new String[] { run( "pdfinfo", pdf.getPath() ), run( "pdftotext", "-layout", pdf.getPath(), "-" ).replace( '\u2212', '-' ) };
	}

	private static String run( String... command ) {
		try {
			// Merges stderr into stdout, and reads all output before waitFor, so a full pipe
			// cannot block the child process.
			Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
			String out = new String( process.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
			// Any non-zero exit or exception yields "", so callers cannot tell a failed tool from
			// empty output.
			return process.waitFor() == 0 ? out : "";
		} catch ( Exception ex ) {
			return "";
		}
	}

	@Test
	void boundRowsTimesCopiesStopAtTheTrialLimit() throws Exception {
		startWithPrinter( "PDF" );
		// Unchecks row 3 of the four sample rows (column 0 is the check box), leaving three bound
		// rows. Three rows × 2 copies = 6 labels, which the trial limit of 5 cuts to 5 pages.
		Gui.run( () -> frame.tableModel.setValueAt( false, 3, 0 ) );
		JDialog dialog = openPrintDialog();
		assertTrue( Gui.hasLabel( dialog, "PDF" ) );
		assertTrue( Gui.hasLabel( dialog, String.format( Gui.text( "ccFrame.rowsCount" ), 3 ) ) );
		assertTrue( Gui.hasLabel( dialog, String.format( Gui.text( "ccFrame.trialPrintLimitHint" ), 5 ) ) );
		assertTrue( Gui.find( dialog, JCheckBox.class, b -> Gui.text( "ccFrame.choosePrinterThisTime" ).equals( b.getText() ) ) != null );
		// The copies spinner is the one whose value starts at 1.
		JSpinner copies = Gui.find( dialog, JSpinner.class, s -> s.getValue().equals( 1 ) );
		Gui.run( () -> copies.setValue( 2 ) );
		// Backs off one second so a file whose timestamp is rounded down to a whole second still
		// passes the check in printed.
		long start = System.currentTimeMillis() - 1000;
		Gui.click( dialog, Gui.text( "button.ok" ) );
		// The serial element makes the program offer to advance its start number; keep it.
		Gui.click( Gui.dialog( Gui.text( "ccFrame.updateSeqTitle" ) ), Gui.text( "ccFrame.updateSeqKeepOption" ) );
		String[] pdf = printed( start );
		assertTrue( pdf[0].matches( "(?s).*Pages:\\s+5\\s.*" ), pdf[0] );
		// 50 x 30 mm in points.
		assertTrue( pdf[0].matches( "(?s).*Page size:\\s+141\\.73 x 85\\.04 pts.*" ), pdf[0] );
		// Each checked row fills two pages in turn.
		String[] pages = pdf[1].split( "\f" );
		assertTrue( pages[0].contains( "Wireless Mouse" ) && pages[1].contains( "Wireless Mouse" ), pdf[1] );
		// Pages 0–1 are row 0 and pages 2–3 are row 1, checked here by its barcode digits. Page 4
		// is row 2's first copy; its second copy falls past the limit.
		assertTrue( pages[2].contains( "USB-C Cable 1m" ) && pages[3].contains( "4891001000025" ), pdf[1] );
		assertTrue( pages[4].contains( "Stainless Mug 350ml" ), pdf[1] );
		// The changed copies value was one undoable edit.
		assertEquals( 1, ( (java.util.Deque<?>) Gui.field( frame, "undoStack" ) ).size() );
		assertEquals( 2, (int) Gui.<Integer>field( frame, "copiesPerRow" ) );
	}

	@Test
	void fixedTotalPrintsSerialsThenAdvancesThem() throws Exception {
		// Unchecking every row makes the dialog offer a fixed total, found by its starting value
		// of 10. The offset-X spinner is found by its starting value of 0.0.
		startWithPrinter( "PDF" );
		Gui.click( frame.getContentPane(), Gui.text( "ccFrame.selectNone" ) );
		JDialog dialog = openPrintDialog();
		JSpinner total = Gui.find( dialog, JSpinner.class, s -> s.getValue().equals( 10 ) );
		JSpinner offsetX = Gui.find( dialog, JSpinner.class, s -> s.getValue().equals( 0.0 ) );
		Gui.run( () -> {
			total.setValue( 3 );
			offsetX.setValue( 5.0 );
		} );
		long start = System.currentTimeMillis() - 1000;
		Gui.click( dialog, Gui.text( "button.ok" ) );
		JDialog offer = Gui.dialog( Gui.text( "ccFrame.updateSeqTitle" ) );
		// Accepting the offer labelled SN-0004 moves the serial element's start from 1 to 4 after
		// the three labels SN-0001 to SN-0003.
		Gui.click( offer, String.format( Gui.text( "ccFrame.updateSeqYesOption" ), "SN-0004" ) );
		String[] pdf = printed( start );
		assertTrue( pdf[0].matches( "(?s).*Pages:\\s+3\\s.*" ), pdf[0] );
		String[] pages = pdf[1].split( "\f" );
		for ( int i = 0; i < 3; i++ ) {
			assertTrue( pages[i].contains( "SN-000" + ( i + 1 ) ), pdf[1] );
		}
		// Waits for the offer to close before reading start, which the answer changes.
		Gui.closed( offer );
		assertEquals( 4L, ( (LabelElement) frame.elements.get( 4 ) ).start );
		// The 5 mm offset moves the drawing: the first text starts at 3.3 mm + 5 mm.
		String box = run( "pdftotext", "-bbox", "-f", "1", "-l", "1", newestPdf().getPath(), "-" );
		Matcher word = Pattern.compile( "xMin=\"([0-9.]+)\"" ).matcher( box );
		assertTrue( word.find(), box );
		// 8.3 mm is 8.3 × 72 / 25.4 ≈ 23.53 pt. The first word's xMin on page 1 must lie within
		// 1.5 pt of that.
		assertEquals( 8.3 * 72 / 25.4, Double.parseDouble( word.group( 1 ) ), 1.5 );
	}

	@Test
	void withoutSerialsTheJobIsReportedAsSent() throws Exception {
		startWithPrinter( "PDF" );
		// Deletes element 4, the serial element, so no start-number offer appears and the info
		// message follows directly.
		Gui.run( () -> frame.selectElement( (LabelElement) frame.elements.get( 4 ) ) );
		Gui.press( frame.getContentPane(), "ccFrame.tbDelete" );
		Gui.press( frame.getContentPane(), "ccFrame.selectNone" );
		JDialog dialog = openPrintDialog();
		JSpinner total = Gui.find( dialog, JSpinner.class, s -> s.getValue().equals( 10 ) );
		Gui.run( () -> total.setValue( 2 ) );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		JDialog sent = Gui.dialog( Gui.text( "ccFrame.infoTitle" ) );
		// The message reports the total of 2 set in the dialog.
		assertTrue( Gui.hasLabel( sent, String.format( Gui.text( "ccFrame.sentToPrinterMsg" ), 2 ) ) );
	}

	@Test
	void withoutADefaultPrinterTheSystemDialogAsks() throws Exception {
		startWithPrinter( "" );
		JDialog dialog = openPrintDialog();
		// With no default printer the dialog shows no target-printer label. After OK it closes,
		// and the system "Print" dialog opens instead.
		assertFalse( Gui.hasLabel( dialog, Gui.text( "ccFrame.targetPrinterLabel" ) ) );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.closed( dialog );
		JDialog system = Gui.dialog( "Print" );
		Gui.click( system, "Cancel" );
		Gui.closed( system );
		// A cancelled system dialog prints nothing and offers nothing.
		Thread.sleep( 500 );
		assertNull( Gui.call( () -> {
			for ( java.awt.Window window : java.awt.Window.getWindows() ) {
				if ( window.isShowing() && window instanceof JDialog ) {
					return window;
				}
			}
			return null;
		} ) );
	}
}
