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
		JPanel iconPanel = new JPanel();
		iconPanel.setOpaque(true);
		iconPanel.add(new JLabel(IconLoader.loadIcon("images/icon_96x96.png")));
		getContentPane().add(iconPanel, BorderLayout.WEST);

		// Middle text area - split into 3 parts
		String mesg = config.getString("aboutBox.title");

		JTextArea titleText = new JTextArea(mesg);
		titleText.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.BOLD, 12);
		titleText.setFont(font);
		titleText.setEditable(false);
		titleText.setOpaque(false);
		// Non-opaque with a fully transparent background, so the text area shows the panel behind
		// it instead of a white editor fill.
		titleText.setBackground(new Color(0, 0, 0, 0));

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		textPanel.add(titleText);

		// read the license id and owner from the license properties
		File jarFile = new File(AppConfig.dirPath("APP_PATH") + "labelout.jar");
		// On macOS the jar sits in the bundle's Contents/Java folder rather than the working
		// directory.
		if (AppUtils.isMac()) jarFile = new File(AppConfig.getJavaDir(), "labelout.jar");

        String licenseId = com.garsazo.labelout.app.AppUtils.readLicenseProperty("LICENSE_ID");
        String owner = com.garsazo.labelout.app.AppUtils.readLicenseProperty("OWNER");
 		// Only the first ten characters of the license id are kept, followed by a fixed mask; for
 		// example ABCD-EFGH-IJKL-MNOP becomes ABCD-EFGH-XXXX-XXXX. A missing id or owner shows as
 		// empty text.
 		if (licenseId != null) licenseId = licenseId.substring(0, 10) + "XXXX-XXXX"; else licenseId = "";
		if (owner == null) owner = "";

		String info = config.getString("aboutBox.mesg0") + MacFormatter.implementationVersion;
		// Mac builds tag the version with m and the architecture suffix from AppUtils.
		if (AppUtils.isMac()) info += "m" + AppUtils.getArchSuffix();
		info = info + config.getString("aboutBox.mesg1") +
				AppUtils.formatDateString(MacFormatter.implementationTitle);
		// File.lastModified gives milliseconds since the epoch, or 0 (shown as 1970-01-01) when the
		// jar cannot be found.
		info += config.getString("aboutBox.mesg5") + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(jarFile.lastModified()));
		String label = config.getString("aboutBox.mesg2") + licenseId;
		info += label;
		
		label = config.getString("aboutBox.mesg6") + owner;
		info += label;

		JTextArea infoText = new JTextArea(info);
		infoText.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.PLAIN, 12);
		infoText.setFont(font);
		infoText.setEditable(false);
		infoText.setOpaque(false);
		infoText.setBackground(new Color(0, 0, 0, 0));
		textPanel.add(infoText);

		String footer = config.getString("aboutBox.mesg3");
		JTextArea footerText = new JTextArea(footer);
		footerText.setBorder(new EmptyBorder(5, 10, 5, 10));
		font = new Font(null, Font.PLAIN, 12);
		footerText.setFont(font);
		footerText.setEditable(false);
		footerText.setOpaque(false);
		footerText.setBackground(new Color(0, 0, 0, 0));
		textPanel.add(footerText);

		getContentPane().add(textPanel, BorderLayout.CENTER);

		JButton update = new JButton(config.getString("menu.update"));
		ExitListener updateListener = new ExitListener(this, parent);
		
		update.addActionListener(updateListener);

		JButton okButton = new JButton(config.getString("button.ok"));
		okButton.setIcon(IconLoader.loadIcon("images/ok24.png"));
		okButton.addActionListener(new DisposeListener(this));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(5, 5, 10, 5));
		// The update button joins this panel only when update checks are enabled.
		if (MainLauncher.checkUpdates) buttonPanel.add(update);
		buttonPanel.add(okButton);

		this.getRootPane().setDefaultButton(okButton);
		// ENTER anywhere in the window goes to the same ExitListener as the update button,
		// alongside OK's default-button binding.
		getRootPane().registerKeyboardAction(updateListener,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);

		getContentPane().add(com.garsazo.labelout.app.AppUtils.createButtonPanel(okButton), BorderLayout.SOUTH);
		textPanel.registerKeyboardAction(updateListener,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// pack must run before setLocationRelativeTo so that centring uses the final size.
		pack();

		setLocationRelativeTo(parent);
	}
}
