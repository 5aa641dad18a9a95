/*
 * Builds a modal contact dialog with a logo on the left. On the right, localized HTML text
 * alternates with three blue labels whose mouse listeners open mail or web links. The OK button,
 * ENTER and ESCAPE all dispose the dialog. A window listener moves focus to OK once the dialog
 * first opens.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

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
import javax.swing.KeyStroke;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.IconLoader;

/**
 * Contact information dialog.
 *
 * <p>
 * Displays branding information and customer support contact details.
 * Supports both buttons and clickable links. Closes via the OK button, ENTER or ESCAPE.
 * </p>
 *
 *
 */
public final class ContactDialog extends JDialog {

    /** Configuration store supplying localized strings. */
    private AppConfig config;

    /**
     * Constructs the contact dialog with localized text.
     *
     * @param parent parent frame for modality and placement
     * @param config application configuration for localization
     */
    protected ContactDialog(JFrame parent, AppConfig config) {
        // Modal, so showing the dialog blocks until one of the close paths disposes it.
        super(parent, "", true);

        // Install keyboard shortcut for closing with ESCAPE key
        JRootPane rootPane = this.getRootPane();
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        ActionMap actionMap = rootPane.getActionMap();
        actionMap.put("escape", new ContactCloseAction(this));
        this.config = config;

        // Closing from the title bar is ignored; only the OK, ENTER and ESCAPE paths dispose the
        // dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle(this.config.getString("ccFrame.contactUs"));

        JPanel column = new JPanel();

        JPanel logoPanel = new JPanel();
        logoPanel.add(new JLabel(IconLoader.loadIcon("images/garsazo.png")));
        column.add(logoPanel);
        getContentPane().add(column, BorderLayout.WEST);

        // Right side - support/contact information
        column = new JPanel();
        // The variable is reused for the right-hand column, which stacks its parts top to bottom.
        column.setLayout(new BoxLayout(column, BoxLayout.PAGE_AXIS));

        // Company description and contact chapters
        String mesg =
            "<html><font style='font-family:" +
            config.getFontFamily() +
            ";font-size:10px;font-weight:normal'>" +
            "   <font style='font-weight:bold;font-size:12px'>" +
            this.config.getString("contactBox.company") +
            "</font><br>" +
            "<i>- " +
            config.getString("contactBox.slogan") +
            "</i> <br><br> " +
            this.config.getString("contactBox.enquires") +
            ":  <br>" +
            "</font></html>";

        // The font family comes from getFontFamily, so it changes with the locale.
        column.add(new JLabel(mesg));

        // Information email (clickable mailto link)
        JLabel emailNew = new JLabel("info@vendor.example");
        // Blue text marks the label as a link; the listener supplies the click action and the hand
        // cursor.
        emailNew.setForeground(Color.BLUE);
        emailNew.addMouseListener(new MailtoInfoListener(this));
        column.add(emailNew);

        mesg =
            "<html><font style='font-family:" +
            this.config.getFontFamily() +
            ";font-size:10px;font-weight:normal'>" +
            "<br> " +
            this.config.getString("contactBox.support") +
            ": <br> " +
            "</font> " +
            "</html>";
        column.add(new JLabel(mesg));

        // Support email (clickable mailto link)
        emailNew = new JLabel("support@vendor.example");
        emailNew.setForeground(Color.BLUE);
        emailNew.addMouseListener(new MailtoSupportListener(this));
        column.add(emailNew);

        mesg =
            "<html><font style='font-family:" +
            this.config.getFontFamily() +
            ";font-size:10px;font-weight:normal'>" +
            "<br> " +
            this.config.getString("contactBox.website") +
            ":  <br> " +
            "</font> " +
            "</html>";
        column.add(new JLabel(mesg));

        // Website link (clickable)
        JLabel websiteLabel = new JLabel("https://www.vendor.example");
        websiteLabel.setForeground(Color.BLUE);
        websiteLabel.addMouseListener(new WebsiteLinkListener(this));
        column.add(websiteLabel);

        // The column is wrapped by AppUtils.createScrollPane before it goes in the centre.
        getContentPane().add(AppUtils.createScrollPane(column), BorderLayout.CENTER);

        // OK button at bottom
        JButton ok = new JButton(this.config.getString("button.ok"));
        ok.setIcon(IconLoader.loadIcon("images/ok24.png"));
        ContactOkListener contactOkListener = new ContactOkListener(this);
        ok.addActionListener(contactOkListener);

        getRootPane().setDefaultButton(ok);
        // ENTER is routed to the same listener as the OK button, in addition to the default-button
        // binding.
        getRootPane().registerKeyboardAction(
            contactOkListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );

        getContentPane().add(AppUtils.createButtonPanel(ok), BorderLayout.SOUTH);
        // Focus is requested once the window opens, when the button can receive it.
        addWindowListener(new FocusOnOpenListener(this, ok));

        // The dialog is sized before it is centred on the parent.
        pack();
        setLocationRelativeTo(parent);
    }
}
