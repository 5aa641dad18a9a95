/*
 * Modal dialog asking whether to update, showing the current and latest version strings in
 * read-only fields. Construct it, call buildUi, which blocks until the dialog closes, then read
 * isConfirmed. Only the Update button sets the flag to true; Cancel and Escape leave it false.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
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

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.ColumnLayout;
import com.garsazo.labelout.support.IconLoader;

public final class UpdateDialog extends JDialog {

    private JFrame frame;
    private AppConfig context;
    private String currentVersion;
    private String latestVersion;

    /**
     * Package-private so the three listeners can write it; stays false unless Update is pressed.
     */
    boolean confirmed;

    private final ActionListener updateListener;
    private final ActionListener cancelListener;

    public UpdateDialog(JFrame theFrame, AppConfig theContext, String theCurrentVersion, String theLatestVersion) {
        super(theFrame, "", true);

        JRootPane root = getRootPane();

        // Escape is bound on the root pane for any focused descendant, so it cancels from either
        // field.
        InputMap iMap = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        iMap.put(escapeKey, "escape");

        ActionMap aMap = root.getActionMap();
        aMap.put("escape", new UpdateEscapeAction(this));

        confirmed = false;

        updateListener = new UpdateConfirmListener(this);
        cancelListener = new UpdateCancelListener(this);

        frame = theFrame;
        context = theContext;
        currentVersion = theCurrentVersion;
        latestVersion = theLatestVersion;
    }

    public void buildUi() {
        setTitle(context.getString("updateFrame.update"));

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));

        String messageLabel = "textMesg.update";
        // The message panel sits above the version rows in the vertical box.
        panel.add(AppUtils.createMessagePanel(messageLabel, null));
        
        JPanel textFieldsPanel = new JPanel(new ColumnLayout());
        textFieldsPanel.add(new JLabel(context.getString("updateFrame.currentVersion") + " : "));

        // Twenty columns set the preferred width; the field is not editable, but its text can
        // still be selected.
        JTextField currentText = new JTextField(20);
        currentText.setEditable(false);
        currentText.setText(currentVersion);
        textFieldsPanel.add(currentText);

        textFieldsPanel.add(new JLabel(context.getString("updateFrame.latestVersion") + " : "));
        JTextField latestText = new JTextField(20);
        latestText.setEditable(false);
        latestText.setText(latestVersion);
        textFieldsPanel.add(latestText);

        panel.add(textFieldsPanel);

        getContentPane().add(AppUtils.createScrollPane(panel), BorderLayout.CENTER);

        JButton update = new JButton(context.getString("button.update"));
        update.setIcon(IconLoader.loadIcon("images/ok24.png"));
        update.addActionListener(updateListener);

        JButton cancel = new JButton(context.getString("button.cancel"));
        cancel.setIcon(IconLoader.loadIcon("images/cancel24.png"));
        cancel.addActionListener(cancelListener);

        getContentPane().add(
                AppUtils.createButtonPanel(update, cancel),
                BorderLayout.SOUTH);

        pack();
        setLocation(frame.getToolkit().getScreenSize().width / 2
                - frame.getWidth() / 2,
                frame.getToolkit().getScreenSize().height / 2
                - frame.getHeight() / 2);
        setLocationRelativeTo(frame);
        // Modal, so buildUi returns only after a button or Escape has disposed the dialog, and
        // isConfirmed is meaningful from then on.
        setVisible(true);
    }

    /**
     * Returns false unless the Update button was the one that closed the dialog.
     */
    public boolean isConfirmed() {
        return confirmed;
    }
}
