/*
 * Shows a modal dialog with a message and an indeterminate progress bar while a
 * ProgressTaskFactory task runs against a shared ProgressState. A one-second Swing Timer with
 * ProgressTickListener copies that state into the bar and disposes the dialog once the state
 * reports done. Because the dialog is modal, buildAndShow returns only after that disposal. The
 * task and the timer are started before setVisible, so they are already running while setVisible
 * blocks.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * Modal progress dialog for long-running background operations.
 *
 * <p>
 * This dialog:
 * <ul>
 *   <li>Displays an indeterminate progress bar</li>
 *   <li>Runs a background task via {@link ProgressTaskFactory}</li>
 *   <li>Uses a Swing {@link Timer} to poll the {@link ProgressState}</li>
 *   <li>Automatically disposes itself when the task completes</li>
 * </ul>
 *
 * <p>
 * Typical usage:
 * <pre>
 * ProgressDialog pd = new ProgressDialog(frame, "Title", "Message", max);
 * pd.buildAndShow();
 * </pre>
 * </p>
 *
 */
public final class ProgressDialog extends JDialog {

	/**
	 * Fixed bar maximum; the constructor's maxValue parameter does not change it.
	 */
	private int maxValue = 10000;

	/**
	 * Package-private, so ProgressTickListener can update the bar, stop the timer and read the
	 * shared state.
	 */
	JProgressBar progressBar;

	Timer timer;

	ProgressState progress;

	private String statMessage;

	private JFrame parent;

	/**
	 * Creates the progress dialog.
	 *
	 * @param parent   Parent frame
	 * @param title    Dialog title
	 * @param message  Status message displayed above progress bar
	 * @param maxValue Unused; the bar maximum is fixed
	 */
	protected ProgressDialog(JFrame parent, String title, String message, int maxValue) {
		super(parent, title, true);
		statMessage = message;
		this.parent = parent;
		// Created here so the same state object is handed to the task and read by the timer
		// callback.
		progress = new ProgressState();
	}

	/**
	 * Builds the dialog UI and starts background execution.
	 *
	 * <p>
	 * This method:
	 * <ul>
	 *   <li>Creates the UI layout</li>
	 *   <li>Starts the background task via {@link ProgressTaskFactory}</li>
	 *   <li>Starts a {@link Timer} to monitor completion</li>
	 * </ul>
	 * </p>
	 */
	protected final void buildAndShow() {
		// Title-bar close is ignored, so the dialog ends only when the task reports done.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(statMessage));
		panel.add(Box.createHorizontalGlue());

		JPanel barPanel = new JPanel();
		progressBar = new JProgressBar(0, maxValue);
		progressBar.setIndeterminate(true);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		// The empty string hides the default percentage text while string painting stays on.
		progressBar.setString("");

		barPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		barPanel.add(progressBar);
		barPanel.add(Box.createHorizontalGlue());
		panel.add(barPanel);
		getContentPane().add(panel, BorderLayout.PAGE_START);
		pack();

		// Start background task that will update ProgressState
		ProgressTaskFactory task = new ProgressTaskFactory(progress);
		task.start();

		// Timer polls progress state and updates GUI
		// Timer callbacks run on the event dispatch thread, so the bar is updated there; the first
		// check comes one second after start.
		timer = new Timer(1000, new ProgressTickListener(this));
		timer.start();
		pack();
		setResizable(true);
		setLocation(parent.getToolkit().getScreenSize().width / 2 - parent.getWidth() / 2,
				parent.getToolkit().getScreenSize().height / 2 - parent.getHeight() / 2);
		setLocationRelativeTo(parent);
		// setVisible on a modal dialog blocks this call but keeps dispatching events, which lets
		// the timer fire and finally dispose the dialog.
		this.setVisible(true);
	}
}
