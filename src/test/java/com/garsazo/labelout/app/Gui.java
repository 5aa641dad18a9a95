package com.garsazo.labelout.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the program as a user would: starts it through MainLauncher and works its windows. */
final class Gui {

	private Gui() {
	}

	/** A fresh data folder for a first run. */
	static Path home() throws Exception {
		return Files.createTempDirectory( "labelout-home" );
	}

	/** Starts the program with its data in home, as `java -jar labelout.jar args` does. */
	static LabelEditorFrame start( Path home, String... args ) throws Exception {
		for ( Frame frame : Frame.getFrames() ) {
			SwingUtilities.invokeAndWait( frame::dispose );
		}
		MainLauncher.dataRoot = home.toString();
		MainLauncher.main( args );
		return waitFor( "the main window", () -> {
			for ( Frame frame : Frame.getFrames() ) {
				if ( frame instanceof LabelEditorFrame && frame.isShowing() ) {
					return (LabelEditorFrame) frame;
				}
			}
			return null;
		} );
	}

	static <T> T waitFor( String what, Supplier<T> probe ) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while ( System.currentTimeMillis() < end ) {
			T found = call( probe::get );
			if ( found != null && !Boolean.FALSE.equals( found ) ) {
				return found;
			}
			Thread.sleep( 50 );
		}
		throw new AssertionError( "timed out waiting for " + what );
	}

	static <T> T call( Callable<T> task ) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait( () -> {
			try {
				result.set( task.call() );
			} catch ( Exception ex ) {
				error.set( ex );
			}
		} );
		if ( error.get() != null ) {
			throw error.get();
		}
		return result.get();
	}

	static void run( Runnable task ) throws Exception {
		SwingUtilities.invokeAndWait( task );
	}

	/** Runs a task that opens a modal dialog, without waiting for it. */
	static void later( Runnable task ) {
		SwingUtilities.invokeLater( task );
	}

	/** The showing dialog whose title contains title. */
	static JDialog dialog( String title ) throws Exception {
		return waitFor( "dialog " + title, () -> {
			for ( Window window : Window.getWindows() ) {
				if ( window instanceof JDialog && window.isShowing() && ( (JDialog) window ).getTitle().contains( title ) ) {
					return (JDialog) window;
				}
			}
			return null;
		} );
	}

	static void closed( JDialog dialog ) throws Exception {
		waitFor( "dialog to close", () -> !dialog.isShowing() );
	}

	static <T extends Component> T find( Container root, Class<T> type, Predicate<T> test ) throws Exception {
		return call( () -> search( root, type, test ) );
	}

	private static <T extends Component> T search( Container root, Class<T> type, Predicate<T> test ) {
		for ( Component child : root.getComponents() ) {
			if ( type.isInstance( child ) && test.test( type.cast( child ) ) ) {
				return type.cast( child );
			}
			if ( child instanceof Container ) {
				T found = search( (Container) child, type, test );
				if ( found != null ) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button( Container root, String text ) throws Exception {
		AbstractButton button = find( root, AbstractButton.class, b -> text.equals( b.getText() ) );
		if ( button == null ) {
			throw new AssertionError( "no button " + text );
		}
		return button;
	}

	/** Clicks a button without waiting, as its action may open a modal dialog. */
	static void click( Container root, String text ) throws Exception {
		AbstractButton button = button( root, text );
		later( button::doClick );
	}

	/** Clicks the button whose caption or tooltip is the text of key, and waits for its action. */
	static void press( Container root, String key ) throws Exception {
		String text = text( key );
		AbstractButton button = find( root, AbstractButton.class, b -> text.equals( b.getText() ) || text.equals( b.getToolTipText() ) );
		run( button::doClick );
	}

	static boolean hasLabel( Container root, String text ) {
		return search( root, JLabel.class, label -> text.equals( label.getText() ) ) != null;
	}

	/** The text of the message a JOptionPane dialog shows. */
	static String message( JDialog dialog ) throws Exception {
		JOptionPane pane = find( dialog, JOptionPane.class, p -> true );
		return call( () -> {
			Object message = pane.getMessage();
			return String.valueOf( message instanceof Object[] ? ( (Object[]) message )[0] : message );
		} );
	}

	static File write( Path path, String text ) throws Exception {
		return Files.writeString( path, text, StandardCharsets.UTF_8 ).toFile();
	}

	/** Answers the open or save dialog of title with file. */
	static void choose( String title, File file ) throws Exception {
		JDialog dialog = dialog( title );
		JFileChooser chooser = find( dialog, JFileChooser.class, c -> true );
		later( () -> {
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
		closed( dialog );
	}

	/** The menu item of text anywhere in the frame's menus, or null. */
	static JMenuItem menuItem( LabelEditorFrame frame, String text ) {
		return menuItem( frame.getJMenuBar().getComponents(), text );
	}

	private static JMenuItem menuItem( Component[] items, String text ) {
		for ( Component component : items ) {
			if ( component instanceof JMenuItem && text.equals( ( (JMenuItem) component ).getText() ) ) {
				return (JMenuItem) component;
			}
			if ( component instanceof JMenu ) {
				JMenuItem found = menuItem( ( (JMenu) component ).getMenuComponents(), text );
				if ( found != null ) {
					return found;
				}
			}
		}
		return null;
	}

	/** A private member of the frame, such as one of its property controls. */
	@SuppressWarnings( "unchecked" )
	static <T> T field( LabelEditorFrame frame, String name ) throws Exception {
		Field field = LabelEditorFrame.class.getDeclaredField( name );
		field.setAccessible( true );
		return (T) field.get( frame );
	}

	static String text( String key ) {
		return new com.garsazo.labelout.model.AppConfig().getString( key );
	}
}
