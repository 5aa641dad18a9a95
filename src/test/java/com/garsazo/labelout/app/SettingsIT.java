/*
 * Checks that the settings dialog (a ZoomDialog opened from the first menu) writes language, theme
 * and printer to db/labelout.cfg, and that the next Gui.start applies them. The language is seen
 * in the menu titles, the theme in the look and feel and canvas colour, and the printer in
 * LabelEditorFrame.printerName. Tests compare the file text exactly, so key order and spacing
 * matter, including the space after "language":. The usual path is openSettings, change the
 * controls on the event thread, then save, which also dismisses the restart message.
 */
package com.garsazo.labelout.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

/** J13 settings: language, theme and default printer, saved to db/labelout.cfg and read at the next start. */
class SettingsIT {

	@Test
	void savedSettingsAreReadBackAtTheNextStart() throws Exception {
		Path home = Gui.home();
		LabelEditorFrame frame = Gui.start( home );
		ZoomDialog dialog = openSettings( frame );
		JComboBox<?> printers = printerCombo( dialog );
		// The expected printer list is the "not set" entry first, then the system's print service
		// names, sorted and deduplicated by the TreeSet.
		List<String> expected = new ArrayList<>( List.of( Gui.text( "ccFrame.printerNotSet" ) ) );
		TreeSet<String> services = new TreeSet<>();
		for ( PrintService service : PrintServiceLookup.lookupPrintServices( null, null ) ) {
			services.add( service.getName() );
		}
		expected.addAll( services );
		// Fails early with the found names when no "PDF" queue exists, since later steps select
		// it.
		assertTrue( services.contains( "PDF" ), services.toString() );
		assertEquals( expected, Gui.call( () -> items( printers ) ) );

		AbstractButton dark = Gui.button( dialog, Gui.text( "zoomFrame.themeDark" ) );
		Gui.run( () -> {
			// Index 1 of the language combo is saved as "ZH", as the file check shows.
			dialog.languageCombo.setSelectedIndex( 1 );
			dark.doClick();
			printers.setSelectedItem( "PDF" );
		} );
		save( dialog );
		assertEquals( "{\"language\": \"ZH\",\"theme\":\"DARK\",\"printer\":\"PDF\",\"recentFiles\":[]}", config( home ) );

		frame = Gui.start( home );
		assertMenusIn( "zh", frame );
		assertTrue( UIManager.getLookAndFeel() instanceof FlatDarkLaf );
		// The dark theme's canvas colour, RGB 36, 39, 45.
		assertEquals( new Color( 36, 39, 45 ), frame.canvasBackgroundColor() );
		assertEquals( "PDF", LabelEditorFrame.printerName );
	}

	@Test
	void cancelAndEscapeKeepTheSavedSettings() throws Exception {
		Path home = Gui.home();
		// Starts from saved GB, DARK and PDF settings. The loop then cancels once by button and
		// once by Escape, each time after changing all three controls, and the file must stay
		// unchanged.
		String saved = "{\"language\": \"GB\",\"theme\":\"DARK\",\"printer\":\"PDF\",\"recentFiles\":[]}";
		Files.createDirectories( home.resolve( "db" ) );
		Files.writeString( home.resolve( "db/labelout.cfg" ), saved, StandardCharsets.UTF_8 );
		LabelEditorFrame frame = Gui.start( home );
		assertMenusIn( "gb", frame );
		for ( boolean escape : new boolean[] { false, true } ) {
			ZoomDialog dialog = openSettings( frame );
			JComboBox<?> printers = printerCombo( dialog );
			assertEquals( "PDF", Gui.call( printers::getSelectedItem ) );
			// Button texts come from the dialog's own context bundle, because the interface runs
			// in GB here.
			AbstractButton light = Gui.button( dialog, dialog.context.getString( "zoomFrame.themeLight" ) );
			Gui.run( () -> {
				dialog.languageCombo.setSelectedIndex( 0 );
				light.doClick();
				printers.setSelectedIndex( 0 );
			} );
			AbstractButton cancel = Gui.button( dialog, dialog.context.getString( "button.cancel" ) );
			if ( escape ) {
				// A KEY_PRESSED Escape is dispatched to the cancel button; the dialog must then
				// close just as it does for a click.
				Gui.run( () -> cancel.dispatchEvent( new KeyEvent( cancel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE,
						KeyEvent.CHAR_UNDEFINED ) ) );
			} else {
				Gui.run( cancel::doClick );
			}
			Gui.closed( dialog );
			assertEquals( saved, config( home ) );
		}
		// Saving a label writes the settings with its recent file; the cancelled choices stay out.
		LabelEditorFrame cancelled = frame;
		// The click runs through Gui.later because it opens the save file chooser, which
		// Gui.choose then answers with kept.lbo. The settings file gets rewritten with that recent
		// file, and the restart must still show GB, DARK and PDF.
		Gui.later( () -> Gui.menuItem( cancelled, cancelled.config.getString( "ccFrame.saveAs" ) ).doClick() );
		Gui.choose( "Save", home.resolve( "kept.lbo" ).toFile() );
		frame = Gui.start( home );
		assertMenusIn( "gb", frame );
		assertTrue( UIManager.getLookAndFeel() instanceof FlatDarkLaf );
		assertEquals( "PDF", LabelEditorFrame.printerName );
	}

	@Test
	void settingsFileFallsBackKeepsEightRecentFilesAndEscapes() throws Exception {
		Path home = Gui.home();
		// The first entry holds escaped quotes and an escaped backslash; it decodes to /labels/a
		// "quoted" \ name.lbo. Entries 2 to 10 follow, for ten in all.
		StringBuilder recent = new StringBuilder( "\"/labels/a \\\"quoted\\\" \\\\ name.lbo\"" );
		for ( int i = 2; i <= 10; i++ ) {
			recent.append( ",\"/labels/" ).append( i ).append( ".lbo\"" );
		}
		Files.createDirectories( home.resolve( "db" ) );
		Files.writeString( home.resolve( "db/labelout.cfg" ), "{\"recentFiles\":[" + recent + "]}", StandardCharsets.UTF_8 );
		LabelEditorFrame frame = Gui.start( home );
		// A file with only recentFiles falls back to EN, LIGHT and an empty printer.
		assertEquals( List.of( "EN", "LIGHT", "" ), List.of( LabelEditorFrame.languageCode, LabelEditorFrame.themeName, LabelEditorFrame.printerName ) );
		assertTrue( UIManager.getLookAndFeel() instanceof FlatLightLaf );
		List<Object> expected = new ArrayList<>( List.of( "/labels/a \"quoted\" \\ name.lbo" ) );
		// Only the first eight entries are kept: the quoted one plus 2 to 8.
		for ( int i = 2; i <= 8; i++ ) {
			expected.add( "/labels/" + i + ".lbo" );
		}
		assertEquals( expected, LabelEditorFrame.recentFiles );

		save( openSettings( frame ) );
		// Saving writes those eight back in their escaped form, which is the recent text up to the
		// ninth entry.
		assertEquals( "{\"language\": \"EN\",\"theme\":\"LIGHT\",\"printer\":\"\",\"recentFiles\":[" + recent.substring( 0, recent.indexOf( ",\"/labels/9" ) )
				+ "]}", config( home ) );
		Gui.start( home );
		assertEquals( expected, LabelEditorFrame.recentFiles );
	}

	private static ZoomDialog openSettings( LabelEditorFrame frame ) throws Exception {
		// Finds the item in the first menu whose text matches the frame's "ccFrame.settings"
		// string, and throws AssertionError if there is none.
		JMenuItem settings = Gui.call( () -> {
			for ( Component item : frame.getJMenuBar().getMenu( 0 ).getMenuComponents() ) {
				if ( item instanceof JMenuItem && frame.config.getString( "ccFrame.settings" ).equals( ( (JMenuItem) item ).getText() ) ) {
					return (JMenuItem) item;
				}
			}
			throw new AssertionError( "no settings item" );
		} );
		// Clicked through Gui.later because the settings dialog it opens would block the calling
		// thread.
		Gui.later( settings::doClick );
		return (ZoomDialog) Gui.dialog( frame.config.getString( "zoomFrame.zoom" ) );
	}

	/** Saves, then closes the message that a restart applies the settings. */
	private static void save( ZoomDialog dialog ) throws Exception {
		// Title and restart text are read before Save, because the dialog closes afterwards.
		String title = dialog.getTitle();
		String restart = dialog.context.getString( "zoomFrame.restart" );
		Gui.click( dialog, dialog.context.getString( "button.save" ) );
		JDialog message = Gui.waitFor( "restart message", () -> {
			for ( Window window : Window.getWindows() ) {
				// The restart message shares the dialog's title, so it is told apart by being a
				// different window that shows and holds the restart label.
				if ( window instanceof JDialog && window != dialog && window.isShowing() && title.equals( ( (JDialog) window ).getTitle() )
						&& Gui.hasLabel( (JDialog) window, restart ) ) {
					return (JDialog) window;
				}
			}
			return null;
		} );
		// Clicks the first button found in the message.
		Gui.run( Gui.find( message, AbstractButton.class, button -> true )::doClick );
		Gui.closed( dialog );
	}

	private static JComboBox<?> printerCombo( ZoomDialog dialog ) throws Exception {
		// The printer combo is taken to be a JComboBox other than languageCombo.
		return Gui.find( dialog, JComboBox.class, combo -> combo != dialog.languageCombo );
	}

	private static List<Object> items( JComboBox<?> combo ) {
		List<Object> items = new ArrayList<>();
		for ( int i = 0; i < combo.getItemCount(); i++ ) {
			items.add( combo.getItemAt( i ) );
		}
		return items;
	}

	private static String config( Path home ) throws Exception {
		return Files.readString( home.resolve( "db/labelout.cfg" ), StandardCharsets.UTF_8 );
	}

	private static void assertMenusIn( String language, LabelEditorFrame frame ) throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle( "com.garsazo.labelout.support.resources.Resources", new Locale( language ) );
		List<String> menus = Gui.call( () -> {
			List<String> titles = new ArrayList<>();
			for ( int i = 0; i < frame.getJMenuBar().getMenuCount(); i++ ) {
				JMenu menu = frame.getJMenuBar().getMenu( i );
				// Strips HTML tags from the menu text before comparing with the bundle strings.
				titles.add( menu.getText().replaceAll( "<[^>]*>", "" ) );
			}
			return titles;
		} );
		// Expects exactly four menus in this order: file, edit, help, order now.
		assertEquals( List.of( bundle.getString( "menu.file" ), bundle.getString( "menu.edit" ), bundle.getString( "menu.help" ),
				bundle.getString( "menu.orderNow" ) ), menus );
	}
}
