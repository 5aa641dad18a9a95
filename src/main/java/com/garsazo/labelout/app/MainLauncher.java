/*
 * The program's start. main prepares the data folder with its license.properties, loads the
 * settings, sends console output and errors to a log file under logging/, sets the look and feel
 * of the saved theme and checks the license, then opens the editor frame on the event thread.
 */
package com.garsazo.labelout.app;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.LoggingStream;
import com.garsazo.labelout.support.OutputLevel;

public final class MainLauncher {

	/**
	 * The user's data folder, holding db/ and license.properties.
	 */
	public static String dataRoot = System.getProperty( "user.home" ) + File.separator + ".labelout";

	// Set from the license check at start; registered copies get the update check.
	static boolean registered   = false;
	static boolean checkUpdates = false;

	public static void main( String[] args ) throws IOException {
		new File( dataRoot ).mkdirs();
		// The code reads license.properties everywhere and takes a missing file for "".
		new File( AppConfig.dirPath( "license.properties" ) ).createNewFile();
		AppConfig.loadConfig();
		MainLauncher launcher = new MainLauncher();
		launcher.startLogging();
		AppUtils.setLookAndFeel();
		registered = LicenseManager.isLicensed();
		checkUpdates = registered;
		SwingUtilities.invokeLater( new LauncherRunnable( launcher, args ) );
	}

	// The logger writes only to the file, never to the console it replaces.
	private void startLogging() throws IOException {
		File folder = new File( AppConfig.dirPath( "logging" ) );
		folder.mkdirs();
		FileHandler handler = new FileHandler( new File( folder, "labelout.log" ).getPath(), true );
		handler.setFormatter( new LogFormatter( this ) );
		Logger logger = Logger.getLogger( "com.garsazo.labelout" );
		logger.setUseParentHandlers( false );
		logger.addHandler( handler );
		System.setOut( new PrintStream( new LoggingStream( logger, OutputLevel.STDOUT ), true ) );
		System.setErr( new PrintStream( new LoggingStream( logger, OutputLevel.STDERR ), true ) );
	}

	// Opens the label given as the first argument, else the frame's own choice.
	final void launch( String[] args ) {
		new LabelEditorFrame( args.length > 0 ? new File( args[0] ) : null ).setVisible( true );
	}
}
