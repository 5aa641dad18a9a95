/*
 * Answers the desktop About action with an AboutDialog built from the stored frame and shared
 * AppConfig.
 */
package com.garsazo.labelout.support;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;

import javax.swing.JFrame;

import com.garsazo.labelout.app.AboutDialog;
import com.garsazo.labelout.model.AppConfig;

final class AppAboutHandler implements AboutHandler
{
    private final JFrame frame;
    private final AppConfig model;
	    
    AppAboutHandler(JFrame frame, AppConfig model)
    {
        this.frame = frame;
        this.model = model;
    }

    public final void handleAbout(AboutEvent e)
    {
    	// A new dialog is created for every About request rather than reused.
    	new AboutDialog(frame, model).setVisible(true);
    }

}
