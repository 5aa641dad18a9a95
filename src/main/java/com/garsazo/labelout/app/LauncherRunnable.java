/*
 * Calls launch on the given MainLauncher with the stored arguments, and prints any exception
 * instead of letting it escape run.
 */
package com.garsazo.labelout.app;

final class LauncherRunnable implements Runnable {
		
	private MainLauncher launcher;
	private final String[] args;

		
	LauncherRunnable(MainLauncher launcher, String[] args) {
		
		this.launcher 	= launcher;
		this.args 			= args;
	}
	
	@Override
	public final void run() {

		try {
			
			this.launcher.launch(args);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		  
		} 
	}
}
