/*
 * Builds modal message dialogs from a bold heading and lines of body text, shown through
 * JOptionPane with an info icon and custom buttons. showMessage passes nulls to
 * showMessageWithButtons, giving a lone OK button. Every button made by createButton disposes its
 * dialog window before running its callback, so any button closes the dialog.
 */
package com.garsazo.labelout.support;

import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import com.garsazo.labelout.model.AppConfig;

public final class MessageDialogs {

    // shows an information dialog with an ok button
    public static void showMessage(Component parentComponent, String title, String heading, String messages[]) {

        showMessageWithButtons(parentComponent, title, heading, messages, null, null, null, null, null, null, null);

    }

    // shows options dialog with ok button and up to 2 optional extra buttons
    public static void showMessageWithButtons(Component parentComponent, String title, String heading, String messages[], ActionListener okAction, String buttonText1, Icon iconButton1, ActionListener action1, String buttonText2, Icon iconButton2, ActionListener action2) {

        List<String> lines = new ArrayList<>();

        if (messages != null) {

            for (String message : messages) {

                if (message == null) {

                    continue;

                }

                // Each embedded newline starts a new JLabel, because a plain JLabel shows its text
                // on one line; for example "a\nb" yields two rows.
                for (String line : message.split("\n")) {

                    lines.add(line);

                }

            }

        }

        // panel with bold heading and body text
        JPanel panel = new JPanel();

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Leaves 10 pixels below the text and 30 to its right.
        panel.setBorder(new EmptyBorder(0, 0, 10, 30));

        // heading in bold
        JLabel headingLabel = new JLabel(heading);

        headingLabel.setFont(headingLabel.getFont().deriveFont(Font.BOLD));

        panel.add(headingLabel);

        panel.add(Box.createVerticalStrut(10));

        for (String line : lines) {

            panel.add(new JLabel(line));

        }

        // build buttons list: ok is always first
        List buttons = new ArrayList();

        buttons.add(createButton(new AppConfig().getString("button.ok"), null, okAction != null ? okAction : new NoOpActionListener()));

        // An extra button appears only when its text is non-null; its icon and listener may be
        // null.
        if (buttonText1 != null) {

            buttons.add(createButton(buttonText1, iconButton1, action1));

        }

        if (buttonText2 != null) {

            buttons.add(createButton(buttonText2, iconButton2, action2));

        }

        // The return value is ignored, so results arrive only through the listeners. The first
        // button (OK) is the default, and if the icon resource is missing loadIcon returns null
        // and no icon is shown.
        JOptionPane.showOptionDialog(parentComponent, panel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, IconLoader.loadIcon("images/info32.png"), buttons.toArray(), buttons.get(0));

    }

    // creates a JButton that closes the dialog on click
    private static JButton createButton(String text, Icon icon, ActionListener callback) {

        JButton button = new JButton(text, icon);

        button.addActionListener(e -> {

            // close whatever dialog this button sits in by walking up
            // to its window ancestor (button may live inside a panel)
            Window w = SwingUtilities.getWindowAncestor(button);

            if (w != null) {

                // The window is disposed before the callback runs, so a callback that opens
                // another dialog finds this one already closed.
                w.dispose();

            }

            if (callback != null) {

                callback.actionPerformed(e);

            }

        });

        return button;

    }

}
