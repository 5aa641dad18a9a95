/*
 * Builds a modal About dialog with an icon on the left, a stack of localized text areas in the
 * middle and the OK button panel at the bottom, then centres itself on the parent. The middle text
 * combines the build version and date, the jar's modification time, a masked license id and the
 * owner, read through app.AppUtils.readLicenseProperty. ESCAPE and the OK button dispose the dialog.
 * ENTER is routed to the ExitListener that is also attached to the update button.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.AppUtils;
import com.garsazo.labelout.support.IconLoader;
import com.garsazo.labelout.support.MacFormatter;

/**
 * About dialog for the Labelout application.
 */

public final class AboutDialog extends JDialog {

	/**
	 * Build and display the modal About dialog.
	 *
	 * @param parent parent frame
	 * @param config application configuration and localized text provider
	 */
	public AboutDialog(JFrame parent, AppConfig config) {
		// Passing true makes the dialog modal, so showing it blocks input to the parent until it
		// is disposed.
		super(parent, "", true);

		// install keyboard shortcut for close
		JRootPane root = this.getRootPane();
		InputMap inputMap = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The binding sits on the root pane, so ESCAPE works whichever child has focus.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		ActionMap actionMap = root.getActionMap();
		actionMap.put("escape", new DisposeAction(this));

		Font font = null;

		setTitle(config.getString("aboutBox.about"));

		// Icon on left
		JPanel p = new JPanel();
		p.setOpaque(true);
		p.add(new JLabel(IconLoader.loadIcon("images/icon_96x96.png")));
		getContentPane().add(p, BorderLayout.WEST);

		// Middle text area - split into 3 parts
		String mesg = config.getString("aboutBox.title");

		JTextArea txt = new JTextArea(mesg);
		txt.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.BOLD, 12);
		txt.setFont(font);
		txt.setEditable(false);
		txt.setOpaque(false);
		// Non-opaque with a fully transparent background, so the text area shows the panel behind
		// it instead of a white editor fill.
		txt.setBackground(new Color(0, 0, 0, 0));

		JPanel p2 = new JPanel();
		p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));
		p2.add(txt);

		// read the license id and owner from the license properties
		File fullJar = new File(AppConfig.dirPath("APP_PATH") + "labelout.jar");
		// On macOS the jar sits in the bundle's Contents/Java folder rather than the working
		// directory.
		if (AppUtils.isMac()) fullJar = new File(AppConfig.getJavaDir(), "labelout.jar");

        String mLicense = com.garsazo.labelout.app.AppUtils.readLicenseProperty("LICENSE_ID");
        String mCustomer = com.garsazo.labelout.app.AppUtils.readLicenseProperty("OWNER");
 		// Only the first ten characters of the license id are kept, followed by a fixed mask; for
 		// example ABCD-EFGH-IJKL-MNOP becomes ABCD-EFGH-XXXX-XXXX. A missing id or owner shows as
 		// empty text.
 		if (mLicense != null) mLicense = mLicense.substring(0, 10) + "XXXX-XXXX"; else mLicense = "";
		if (mCustomer == null) mCustomer = "";

		String info = config.getString("aboutBox.mesg0") + MacFormatter.implementationVersion;
		// Mac builds tag the version with m and the architecture suffix from AppUtils.
		if (AppUtils.isMac()) info += "m" + AppUtils.getArchSuffix();
		info = info + config.getString("aboutBox.mesg1") +
				AppUtils.formatDateString(MacFormatter.implementationTitle);
		// File.lastModified gives milliseconds since the epoch, or 0 (shown as 1970-01-01) when the
		// jar cannot be found.
		info += config.getString("aboutBox.mesg5") + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fullJar.lastModified()));
		String label = config.getString("aboutBox.mesg2") + mLicense;
		info += label;
		
		label = config.getString("aboutBox.mesg6") + mCustomer;
		info += label;

		String mesg4 = info;
		JTextArea txt4 = new JTextArea(mesg4);
		txt4.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.PLAIN, 12);
		txt4.setFont(font);
		txt4.setEditable(false);
		txt4.setOpaque(false);
		txt4.setBackground(new Color(0, 0, 0, 0));
		p2.add(txt4);

		String footer = config.getString("aboutBox.mesg3");
		JTextArea txt2 = new JTextArea(footer);
		txt2.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.PLAIN, 12);
		txt2.setFont(font);
		txt2.setEditable(false);
		txt2.setOpaque(false);
		txt2.setBackground(new Color(0, 0, 0, 0));
		p2.add(txt2);

		getContentPane().add(p2, BorderLayout.CENTER);

		JButton update = new JButton(config.getString("menu.update"));
		ExitListener exitListener = new ExitListener(this, parent);
		
		update.addActionListener(exitListener);

		JButton okButton = new JButton(config.getString("button.ok"));
		okButton.setIcon(IconLoader.loadIcon("images/ok24.png"));
		okButton.addActionListener(new DisposeListener(this));

		JPanel p3 = new JPanel();
		p3.setBorder(new EmptyBorder(5, 5, 10, 5));
		// The update button joins this panel only when update checks are enabled.
		if (MainLauncher.checkUpdates) p3.add(update);
		p3.add(okButton);

		this.getRootPane().setDefaultButton(okButton);
		// ENTER anywhere in the window goes to the same ExitListener as the update button,
		// alongside OK's default-button binding.
		getRootPane().registerKeyboardAction(exitListener,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		getContentPane().add(com.garsazo.labelout.app.AppUtils.createButtonPanel(okButton), BorderLayout.SOUTH);
		p2.registerKeyboardAction(exitListener,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// pack must run before setLocationRelativeTo so that centring uses the final size.
		pack();

		setLocationRelativeTo(parent);
	}
}
