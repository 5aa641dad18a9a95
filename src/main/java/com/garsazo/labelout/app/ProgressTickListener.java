/*
 * Timer callback for ProgressDialog. Each tick copies the ProgressState value into the bar. Once
 * the state is done, it stops the timer and disposes the dialog.
 */
package com.garsazo.labelout.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Swing Timer callback used to synchronize {@link ProgressState} with the UI.
 *
 * <p>
 * Every second:
 * <ul>
 *   <li>Updates progress bar value</li>
 *   <li>Stops timer when task completes</li>
 *   <li>Disposes dialog</li>
 * </ul>
 * </p>
 *
 *
 */
final class ProgressTickListener implements ActionListener {

    private ProgressDialog dialog;

    /**
     * Constructs listener.
     */
    ProgressTickListener(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

        dialog.progressBar.setValue(dialog.progress.getProgress());

        if (dialog.progress.isDone()) {
            // The timer is stopped first so no later tick touches a disposed dialog; dispose also
            // ends the modal wait in buildAndShow.
            dialog.timer.stop();
            dialog.dispose();
        }
    }
}
