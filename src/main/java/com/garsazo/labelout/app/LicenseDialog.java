/*
 * Modal dialog that collects a license id, an owner name and, for offline activation, a disk id.
 * The constructor binds Escape and creates the OK and Cancel listeners, and buildUi must be called
 * next to lay out the form. buildUi blocks in setVisible until one of those actions disposes the
 * window. The listeners set the package-private registered flag and read the text fields directly,
 * while LicenseIdListener unlocks the disk id field only once the license id ends with a code
 * taken from the encrypted primary MAC. The caller then reads isRegistered and the fields.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.AsyncTask;
import com.garsazo.labelout.support.ColumnLayout;
import com.garsazo.labelout.support.FormatException;
import com.garsazo.labelout.support.IconLoader;
import com.garsazo.labelout.support.MacFormatter;
import com.garsazo.labelout.support.UpperCaseDocument;

/**
 * Dialog asking the user for the license information.
 */
public final class LicenseDialog extends JDialog
{
    /** Owner frame. */
    private JFrame parentFrame;
    /** Language resources. */
    AppConfig resources;
    /** Flag set when user chooses Ok. */
    boolean registered;
    /** Action for OK button. */
    private ActionListener okListener;
    /** Action for Cancel button. */
    private ActionListener cancelListener;
    /** Input fields for the owner, the license id and the offline disk id. */
    protected JTextField ownerField, licenseIdField, diskIdField;
    /**
     * Read-only field showing the encrypted primary MAC joined by a bar to the value
     * MacFormatter.order[2]; it is filled once in buildUi and never read back.
     */
    private JTextField keyField;

    /**
     * Builds the Dialog using the specified owner.
     *
     * @param parent Owner frame
     * @param r Language resources bundle
     */
    protected LicenseDialog(JFrame parent, AppConfig r)
    {
        // Modal with an empty title, which buildUi replaces; being modal is what lets the caller
        // read the outcome as soon as buildUi returns.
        super(parent, "", true);

        JRootPane rp = this.getRootPane();
        // Escape is registered on the root pane for any focused descendant, so it closes the
        // dialog whichever field holds the focus.
        InputMap iMap = rp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        iMap.put(escapeKey, "escape");

        ActionMap aMap = rp.getActionMap();
        aMap.put("escape", new EscapeAction(this));

        // The listeners are created here but attached to the buttons only in buildUi.
        this.okListener = new OkAction(this);
        this.cancelListener = new CancelAction(this);

        this.parentFrame = parent;
        this.resources = r;
    }

    protected final void buildUi()
    {
        // The window's close box does nothing, so the dialog can end only through OK, Cancel or
        // Escape, and each of these sets registered.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setTitle(this.resources.getString("ccFrame.licenseInformation"));

        // If reading or encrypting the primary MAC fails, the error is printed and diskId keeps
        // its initial value, which the key field and LicenseIdListener then receive.
        String diskId = "";
        try {
            diskId = AppUtils.encryptText(AsyncTask.primaryMac());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(AppUtils.createMessagePanel("textMesg.register", null));

        JPanel buttonsPanel = new JPanel(new ColumnLayout());

        buttonsPanel.add(new JLabel(resources.getString("ccFrame.licenseId")));
        this.licenseIdField = new JTextField(30);
        this.licenseIdField.setDocument(new UpperCaseDocument(20, true));
        // The listener is attached after setDocument, because a listener on the field's previous
        // document would miss every edit made to the new one.
        this.licenseIdField.getDocument().addDocumentListener(new LicenseIdListener(this, diskId));
        buttonsPanel.add(this.licenseIdField);

        buttonsPanel.add(new JLabel(resources.getString("ccFrame.owner")));
        this.ownerField = new JTextField(30);
        this.ownerField.setDocument(new UpperCaseDocument(true));
        buttonsPanel.add(this.ownerField);

        buttonsPanel.add(new JLabel(resources.getString("ccFrame.key")));
        this.keyField = new JTextField(30);
        this.keyField.setText(diskId + "|" + MacFormatter.order[2]);
        this.keyField.setEditable(false);
        buttonsPanel.add(this.keyField );

        buttonsPanel.add(new JLabel(resources.getString("ccFrame.diskId")));
        this.diskIdField = new JTextField(30);
        // The disk id field starts grey and disabled; LicenseIdListener turns it white and enables
        // it when the license id ends with the expected code.
        this.diskIdField.setBackground(Color.GRAY);
        this.diskIdField.setEnabled(false);
        buttonsPanel.add(this.diskIdField);

        panel.add(buttonsPanel);

        Container cc = this.getContentPane();
        JButton ok = new JButton(this.resources.getString("button.ok"));
        ok.setIcon(IconLoader.loadIcon("images/ok24.png"));
        ok.addActionListener(this.okListener);
        JButton ca = new JButton(this.resources.getString("button.cancel"));
        ca.setIcon(IconLoader.loadIcon("images/cancel24.png"));
        ca.addActionListener(this.cancelListener);

        cc.add(AppUtils.createButtonPanel(ok, ca), BorderLayout.SOUTH);
        this.getContentPane().add(AppUtils.createScrollPane(panel), BorderLayout.CENTER);

        KeyStroke ksReturn = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // Enter anywhere in the window fires the same OkAction as the OK button.
        buttonsPanel.registerKeyboardAction(this.okListener, ksReturn, JComponent.WHEN_IN_FOCUSED_WINDOW);

        this.pack();

        // Center the Dialog
        int x = this.parentFrame.getToolkit().getScreenSize().width / 2 - this.parentFrame.getWidth() / 2;
        int y = this.parentFrame.getToolkit().getScreenSize().height / 2 - this.parentFrame.getHeight() / 2;
        this.setLocation(x, y);
        this.setLocationRelativeTo(this.parentFrame);

        // Because the dialog is modal, this call blocks until an action disposes it, so buildUi
        // returns only after the user has finished.
        this.setVisible(true);
    }

    /**
     * Method returning true if the user confirmed the dialog with valid input.
     *
     * @return True if the user chose Ok
     */
    public final boolean isRegistered()
    {
        // True only after OkAction accepted the input; Cancel and Escape set it to false.
        return this.registered;
    }
}
