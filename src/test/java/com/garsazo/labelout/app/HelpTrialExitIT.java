/*
 * Covers the help menu, the trial notices and quitting. It relies on two hooks installed once for
 * the class: a proxy peer that stores every browse or mail argument in opened, and a security
 * manager that stores the status of System.exit in exitStatus and throws. Both records are static
 * and shared by all the tests, so clear() resets them before each one. Link labels react to mouse
 * clicks, not button actions, so they are clicked by dispatching a synthetic MouseEvent.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J16 help, J17 trial and J18 exit. Links leave the program through app.AppUtils.openUrl, that is
 * java.awt.Desktop.browse and mail; the desktop's peer is replaced by one that records the address
 * handed to it (this JVM has no browser or mail client). System.exit is recorded and refused, so the
 * test JVM lives on.
 */
class HelpTrialExitIT {

	/**
	 * The proxy adds to this list on the thread that calls the peer, while the test reads it;
	 * entries stay in click order, which the asserts depend on.
	 */
	private static final List<String> opened = new CopyOnWriteArrayList<>();
	/**
	 * Stays null until exit is attempted, and Gui.waitFor treats null as "not yet".
	 */
	private static volatile Integer exitStatus;

	/**
	 * Each way to the order page appends its own location: status-bar, menubar or end-dialog.
	 */
	private static final String ORDER_PAGE = "https://www.vendor.example/eng/order-labelout.php?app_source=software&app_ver=1.0.0&app_location=";

	@BeforeAll
	static void recordLinksAndExit() throws Exception {
		// The proxy answers every peer method: methods returning boolean get true, all others get
		// null.
		Object peer = Proxy.newProxyInstance( HelpTrialExitIT.class.getClassLoader(), new Class<?>[] { Class.forName( "java.awt.peer.DesktopPeer" ) },
				( proxy, method, args ) -> {
					if ( method.getName().equals( "browse" ) || method.getName().equals( "mail" ) ) {
						opened.add( args[0].toString() );
					}
					return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
				} );
		// Desktop.getDesktop() must succeed here, and the private field must be writable by
		// reflection.
		Field field = Desktop.class.getDeclaredField( "peer" );
		field.setAccessible( true );
		field.set( Desktop.getDesktop(), peer );
		// The empty permission checks allow everything else, so only exit is intercepted.
		System.setSecurityManager( new SecurityManager() {
			@Override
			public void checkPermission( Permission permission ) {
			}

			@Override
			public void checkPermission( Permission permission, Object context ) {
			}

			@Override
			public void checkExit( int status ) {
				exitStatus = status;
				// The exception makes System.exit return to its caller instead of ending the
				// process.
				throw new SecurityException( "exit " + status + " recorded by the test" );
			}
		} );
	}

	@AfterAll
	static void allowExit() {
		// Removes the manager, so exit is no longer refused after this class.
		System.setSecurityManager( null );
	}

	@BeforeEach
	void clear() {
		opened.clear();
		exitStatus = null;
	}

	@Test
	void helpOpensTheGuideTheContactLinksAndAbout() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		// The guide opens without a dialog, so a synchronous click has recorded the address when
		// it returns.
		Gui.run( Gui.menuItem( frame, Gui.text( "menu.manual" ) )::doClick );
		assertEquals( List.of( "https://www.vendor.example/eng/labelout-user-guide.php" ), opened );

		// Contact opens a modal dialog, so the click is queued.
		Gui.later( Gui.menuItem( frame, Gui.text( "menu.contactUs" ) )::doClick );
		JDialog contact = Gui.dialog( Gui.text( "ccFrame.contactUs" ) );
		for ( String link : List.of( "info@vendor.example", "support@vendor.example", "https://www.vendor.example" ) ) {
			// Each click adds one entry; e-mail labels are opened with a mailto: prefix.
			click( Gui.find( contact, JLabel.class, label -> link.equals( label.getText() ) ) );
		}
		assertEquals( List.of( "https://www.vendor.example/eng/labelout-user-guide.php", "mailto:info@vendor.example", "mailto:support@vendor.example",
				"https://www.vendor.example" ), opened );
		Gui.click( contact, Gui.text( "button.ok" ) );
		Gui.closed( contact );

		Gui.later( Gui.menuItem( frame, Gui.text( "menu.about" ) )::doClick );
		JDialog about = Gui.dialog( Gui.text( "aboutBox.about" ) );
		Attributes manifest;
		// Reads labelout.jar from the working directory to build the text the about box is
		// expected to show.
		try ( JarFile jar = new JarFile( "labelout.jar" ) ) {
			manifest = jar.getManifest().getMainAttributes();
		}
		// The test takes the first eight characters of Implementation-Title and joins 4, 2 and 2
		// of them with dashes.
		String date = manifest.getValue( "Implementation-Title" );
		// The pieces follow the about box's order: version, that reformatted value, the jar's
		// modification time, then two fixed texts.
		String expected = Gui.text( "aboutBox.mesg0" ) + manifest.getValue( "Implementation-Version" ) + Gui.text( "aboutBox.mesg1" )
				+ date.substring( 0, 4 ) + "-" + date.substring( 4, 6 ) + "-" + date.substring( 6, 8 ) + Gui.text( "aboutBox.mesg5" )
				+ new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date( new File( "labelout.jar" ).lastModified() ) )
				+ Gui.text( "aboutBox.mesg2" ) + Gui.text( "aboutBox.mesg6" );
		assertNotNull( Gui.find( about, JTextArea.class, area -> expected.equals( area.getText() ) ), expected );
		Gui.click( about, Gui.text( "button.ok" ) );
		Gui.closed( about );
	}

	@Test
	void trialNoteStatusLineOrderMenuAndExitReminderLeadToTheOrderPage() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		assertTrue( frame.getTitle().endsWith( " - LabelOut ***Trial Version***" ), frame.getTitle() );
		JLabel status = Gui.find( frame, JLabel.class, label -> Gui.text( "unregisteredBox.statusText" ).equals( label.getText() ) );
		// The status line's trial label must have exactly this colour.
		assertEquals( new Color( 162, 6, 6 ), status.getForeground() );
		click( status );
		Gui.run( Gui.menuItem( frame, Gui.text( "menu.order" ) )::doClick );
		// One status-line click and one menu click give two order-page entries in that order.
		assertEquals( List.of( ORDER_PAGE + "status-bar", ORDER_PAGE + "menubar" ), opened );

		Gui.later( Gui.menuItem( frame, Gui.text( "menu.quit" ) )::doClick );
		JDialog reminder = Gui.dialog( Gui.text( "unregisteredBox.trialVersion" ) );
		// Only checks that the reminder has a close button; Gui.button fails if it is missing.
		Gui.button( reminder, Gui.text( "button.close" ) );
		Gui.click( reminder, Gui.text( "button.order" ) );
		// The order button both opens the page and quits; the wait ends once exit has been
		// attempted.
		Gui.waitFor( "exit", () -> exitStatus );
		assertEquals( List.of( ORDER_PAGE + "status-bar", ORDER_PAGE + "menubar", ORDER_PAGE + "end-dialog" ), opened );
		assertEquals( 0, exitStatus );
	}

	@Test
	void exitAsksAboutUnsavedChangesAndCancelKeepsTheProgram() throws Exception {
		LabelEditorFrame frame = Gui.start( Gui.home() );
		Gui.run( Gui.button( frame, Gui.text( "ccFrame.tbAddText" ) )::doClick );
		assertTrue( frame.getTitle().startsWith( "* " ), frame.getTitle() );

		// A window-closing event goes the same way as the close box; it is queued because it opens
		// a modal prompt.
		Gui.later( () -> frame.dispatchEvent( new WindowEvent( frame, WindowEvent.WINDOW_CLOSING ) ) );
		JDialog prompt = Gui.dialog( Gui.text( "ccFrame.unsavedConfirmTitle" ) );
		Gui.button( prompt, Gui.text( "ccFrame.dontSave" ) );
		Gui.button( prompt, Gui.text( "ccFrame.save" ) );
		Gui.click( prompt, Gui.text( "button.cancel" ) );
		Gui.closed( prompt );
		// Leaves time for a late exit, so that the null check below means cancel truly kept the
		// program running.
		Thread.sleep( 500 );
		assertTrue( frame.isShowing() );
		assertNull( exitStatus );

		Gui.later( Gui.menuItem( frame, Gui.text( "menu.quit" ) )::doClick );
		prompt = Gui.dialog( Gui.text( "ccFrame.unsavedConfirmTitle" ) );
		Gui.click( prompt, Gui.text( "ccFrame.save" ) );
		File saved = new File( Gui.home().toFile(), "quit.lbo" );
		// The chooser's title is the save text here, not "Save", so it is looked up through the
		// same key.
		Gui.choose( Gui.text( "ccFrame.save" ), saved );
		JDialog reminder = Gui.dialog( Gui.text( "unregisteredBox.trialVersion" ) );
		Gui.click( reminder, Gui.text( "button.close" ) );
		Gui.waitFor( "exit", () -> exitStatus );
		assertEquals( 0, exitStatus );
		assertTrue( saved.isFile() );
		// The frame is disposed before exit is attempted.
		assertFalse( frame.isDisplayable() );
		// Closing the reminder opens no page.
		assertEquals( List.of(), opened );
	}

	/** A mouse click on a link label, as its mouse listener receives it. */
	private static void click( Component label ) throws Exception {
		// A single left click at (2, 2), dispatched on the event thread so the label's mouse
		// listener runs.
		Gui.run( () -> label.dispatchEvent( new MouseEvent( label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, 1, false,
				MouseEvent.BUTTON1 ) ) );
	}
}
