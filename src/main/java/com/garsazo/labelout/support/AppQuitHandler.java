/*
 * Routes the desktop's quit request through the editor frame's exit logic, so that the frame can
 * veto the quit.
 */
package com.garsazo.labelout.support;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;

import javax.swing.JFrame;

import com.garsazo.labelout.app.LabelEditorFrame;

final class AppQuitHandler implements QuitHandler
{
    private final JFrame frame;
	
    AppQuitHandler(JFrame frame)
    {
        this.frame = frame;
    }

    public final void handleQuitRequestWith(QuitEvent e, QuitResponse response)
    {
        // The frame passed to the constructor must be a LabelEditorFrame, or this cast throws
        // ClassCastException.
        if (((LabelEditorFrame)frame).exitApplication())
        {
            // Every request gets exactly one answer: performQuit or cancelQuit.
            response.performQuit();
        }
        else
        {
            response.cancelQuit();
        }
    }

}
