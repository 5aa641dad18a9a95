/*
 * Covers the register dialog and the hidden update check in an unregistered copy. Each test starts
 * fresh, opens LicenseDialog through the menu and fills its fields on the event thread. OK is
 * queued with Gui.click because its result is a modal message, and assertMessage then waits for
 * that message by exact title. The licence server runs as a script under stubs/ and refuses every
 * registration; the connection test stops it and starts it again in finally, so later tests find
 * it running. After each attempt, assertStillTrial checks the flag, the title and the licence
 * file.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.garsazo.labelout.model.AppConfig;

/**
 * J14 register and J15 check for update. Each start is the unregistered copy; the licence server is
 * the stand-in of stubs/, which refuses every registration.
 */
class LicenceIT {

	@Test
	void registerRegroupsTheLicenceIdAndShowsTheStandInsRefusal() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		LicenseDialog dialog = openRegister( frame );
		Gui.run( () -> {
			// Sixteen characters typed without dashes, in lower case.
			dialog.licenseIdField.setText( "abcd1234efgh5678" );
			dialog.ownerField.setText( "Test Owner" );
		} );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		Gui.dialog( Gui.text( "ccFrame.registration" ) );
		assertMessage( Gui.text( "ccFrame.invalidLicense" ), Gui.text( "ccFrame.invalidLicenseMesg1" ) );
		// After OK the ID has been rewritten as four upper-case groups of four.
		assertEquals( "ABCD-1234-EFGH-5678", Gui.call( dialog.licenseIdField::getText ) );
		assertStillTrial( frame );
	}

	@Test
	void licenceIdChecksKeepTheDialogOpenAndCancelEndsWithoutMessage() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		LicenseDialog dialog = openRegister( frame );
		// With both fields empty, the first message asks for a licence.
		Gui.click( dialog, Gui.text( "button.ok" ) );
		assertMessage( Gui.text( "ccFrame.provideLicense" ), Gui.text( "ccFrame.provideLicenseMesg1" ) );
		Gui.run( () -> {
			// Only two groups is refused as an invalid ID, and the dialog stays open for another
			// try.
			dialog.licenseIdField.setText( "ABCD-1234" );
			dialog.ownerField.setText( "Test Owner" );
		} );
		Gui.click( dialog, Gui.text( "button.ok" ) );
		assertMessage( Gui.text( "ccFrame.invalidLicense" ), Gui.text( "ccFrame.invalidLicenseId" ) );
		assertTrue( dialog.isShowing() );
		Gui.click( dialog, Gui.text( "button.cancel" ) );
		Gui.closed( dialog );
		// Waits, then checks that no dialog is showing, so cancel produced no late message.
		Thread.sleep( 1000 );
		assertNull( Gui.call( () -> showingDialog( null ) ) );
		assertStillTrial( frame );
	}

	@Test
	void diskIdFieldOpensForTheKeyCodeAndAWrongDiskIdIsRefused() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		LicenseDialog dialog = openRegister( frame );
		// The key field shows "<key>|<n>": the licence id must end in the key's last n characters.
		JTextField keyField = Gui.find( dialog, JTextField.class, field -> !field.isEditable() );
		String[] key = Gui.call( keyField::getText ).split( "\\|" );
		// For example, a key field of ABCDEFGH|3 gives the code FGH, the last three characters of
		// the key.
		String code = key[0].substring( key[0].length() - Integer.parseInt( key[1] ) );
		assertFalse( dialog.diskIdField.isEnabled() );
		// A trailing X breaks the match with the code, so the disk ID field stays disabled.
		Gui.run( () -> dialog.licenseIdField.setText( "ABCD-EFGH-IJKL-" + code + "X" ) );
		assertFalse( dialog.diskIdField.isEnabled() );
		Gui.run( () -> dialog.licenseIdField.setText( "ABCD-EFGH-IJKL-" + code ) );
		// With an ID that ends in the code, the disk ID field opens.
		assertTrue( dialog.diskIdField.isEnabled() );
		Gui.run( () -> {
			dialog.ownerField.setText( "Test Owner" );
			dialog.diskIdField.setText( "NOT-THIS-DISK" );
		} );
		// A wrong disk ID is refused with the same general message as a refused licence.
		Gui.click( dialog, Gui.text( "button.ok" ) );
		assertMessage( Gui.text( "ccFrame.invalidLicense" ), Gui.text( "ccFrame.invalidLicenseMesg1" ) );
		assertStillTrial( frame );
	}

	@Test
	void registerWithTheStandInStoppedCannotConnect() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// With the server stopped, registration cannot connect; finally starts it again with no
		// arguments.
		standIn( "stop" );
		try {
			LicenseDialog dialog = openRegister( frame );
			Gui.run( () -> {
				dialog.licenseIdField.setText( "ABCD-1234-EFGH-5678" );
				dialog.ownerField.setText( "Test Owner" );
			} );
			Gui.click( dialog, Gui.text( "button.ok" ) );
			assertMessage( Gui.text( "ccFrame.connectionFail" ), Gui.text( "ccFrame.connectionFailMesg1" ) );
		} finally {
			standIn();
		}
		assertStillTrial( frame );
	}

	@Test
	void updateCheckStaysBehindTheLicenceCheck() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// An unregistered copy has a register item but no update item, and its about box has no
		// update button.
		assertNotNull( Gui.call( () -> Gui.menuItem( frame, Gui.text( "menu.register" ) ) ) );
		assertNull( Gui.call( () -> Gui.menuItem( frame, Gui.text( "menu.update" ) ) ) );
		Gui.later( Gui.call( () -> Gui.menuItem( frame, Gui.text( "menu.about" ) ) )::doClick );
		JDialog about = Gui.dialog( Gui.text( "aboutBox.about" ) );
		assertNull( Gui.find( about, AbstractButton.class, b -> Gui.text( "menu.update" ).equals( b.getText() ) ) );
		Gui.click( about, Gui.text( "button.ok" ) );
		Gui.closed( about );
	}

	private static LicenseDialog openRegister( LabelEditorFrame frame ) throws Exception {
		// The item is looked up on the event thread and its click queued, since it opens a modal
		// dialog.
		Gui.later( Gui.call( () -> Gui.menuItem( frame, Gui.text( "menu.register" ) ) )::doClick );
		return (LicenseDialog) Gui.dialog( Gui.text( "ccFrame.licenseInformation" ) );
	}

	/** Waits for the message titled title, checks that it says line and closes it with OK. */
	private static void assertMessage( String title, String line ) throws Exception {
		// Needs an exact title match, unlike Gui.dialog, which only needs the title to contain the
		// text.
		JDialog message = Gui.waitFor( "message " + title, () -> showingDialog( title ) );
		assertTrue( Gui.hasLabel( message, line ) );
		Gui.click( message, Gui.text( "button.ok" ) );
		Gui.closed( message );
	}

	/** The showing dialog titled title, any showing dialog for null, or null. */
	private static JDialog showingDialog( String title ) {
		for ( Window window : Window.getWindows() ) {
			// A null title matches any showing dialog.
			if ( window instanceof JDialog && window.isShowing() && ( title == null || title.equals( ( (JDialog) window ).getTitle() ) ) ) {
				return (JDialog) window;
			}
		}
		return null;
	}

	private static void assertStillTrial( LabelEditorFrame frame ) throws Exception {
		assertFalse( MainLauncher.registered );
		assertTrue( frame.getTitle().endsWith( "***Trial Version***" ), frame.getTitle() );
		// File.length gives 0 both for an empty file and for a missing one, so either passes.
		assertEquals( 0, new File( AppConfig.dirPath( "license.properties" ) ).length() );
	}

	/** Runs stubs/licence-server.sh of this worktree (the tests run in target/). */
	private static void standIn( String... args ) throws Exception {
		// Extra arguments follow the script path, and the script's output is copied to standard
		// output.
		List<String> command = new ArrayList<>( List.of( "bash", "../stubs/licence-server.sh" ) );
		command.addAll( List.of( args ) );
		Process process = new ProcessBuilder( command ).redirectErrorStream( true ).start();
		// The output is read to its end before waiting, so the process cannot stall on a full
		// pipe; a nonzero exit fails the test.
		process.getInputStream().transferTo( System.out );
		assertEquals( 0, process.waitFor() );
	}
}
