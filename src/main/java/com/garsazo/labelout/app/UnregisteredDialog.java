/*
 * Builds a modal, fixed-size dialog shown for an unregistered trial copy. It has a tower image on
 * the left, an HTML message of localized texts in the centre, and Close and Order buttons below.
 * The constructor assembles everything and packs and centres the dialog, but does not show it, so
 * the caller must make it visible. Colours follow the current look and feel, switching to a dark
 * palette when the panel background is dark.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.IconLoader;

public final class UnregisteredDialog extends JDialog {

    private AppConfig context;

    /**
     * Creates new end dialog box
     */
    public UnregisteredDialog(JFrame frame, AppConfig appConfig) {
        super(frame, "", true);
        context = appConfig;

        setTitle(appConfig.getString("unregisteredBox.name") + " "
                + appConfig.getString("unregisteredBox.trialVersion"));

        // Each paragraph is wrapped in this font-family style so that the HTML uses the configured
        // font family.
        String styles = "font-family:" + appConfig.getFontFamily() + ";";
        
        // JLabel renders text that starts with html as HTML; the message is built up in pieces and
        // closed with the body and html tags at the end.
        String endSupportMessage = "<html><body><br><font style='" + styles
                + "'><p style='font-weight:bold;font-size:16px;'>"
                + appConfig.getString("unregisteredBox.name") + " "
                + appConfig.getString("unregisteredBox.trialVersion")
                + "</p>";

        JPanel towerPanel = new JPanel();

        // The look and feel may leave Panel.background unset, so the dialog's own background is
        // used instead.
        Color panelBackground = UIManager.getColor("Panel.background");
        if (panelBackground == null) {
            panelBackground = getBackground();
        }
        // dark mode when the relative luminance of the background is low
        boolean isDarkMode = panelBackground != null
                && 0.2126 * panelBackground.getRed() + 0.7152 * panelBackground.getGreen()
                        + 0.0722 * panelBackground.getBlue() < 128.0;

        // The luminance test uses Rec. 709 weights with a cut-off of 128. A background of
        // 238,238,238 scores 238 and stays light, while 60,63,65 scores about 62.5 and counts as
        // dark. In dark mode the footnote and order colours switch to a brighter red.
        String footnoteColor = isDarkMode ? "#FF6E6E" : "#A20606";
        endSupportMessage += "<p style='padding-top:20;font-size:11px;"
                + "font-weight:bold;color:" + footnoteColor + "'>"
                + appConfig.getString("unregisteredBox.trialVersionStmt2")
                + " </p>";

        endSupportMessage += "<p style='padding-top:20;'>"
                + appConfig.getString("unregisteredBox.trialVersionStmt3")
                + "</p>"
                
                + "<p style='padding-top:8;padding-left:8;'> \u2022 "
                + "<b>" + appConfig.getString("unregisteredBox.trialVersionStmt4")
                + "</b> - " + appConfig.getString("unregisteredBox.trialVersionStmt4a") + "</p>"
                
                + "<p style='padding-top:8;padding-left:8;'> \u2022 "
                + "<b>" + appConfig.getString("unregisteredBox.trialVersionStmt5")
                + "</b> - " + appConfig.getString("unregisteredBox.trialVersionStmt5a") + "</p>"
                
                + "<p style='padding-top:8;padding-left:8;'> \u2022 "
                + "<b>" + appConfig.getString("unregisteredBox.trialVersionStmt6")
                + "</b> - " + appConfig.getString("unregisteredBox.trialVersionStmt6a") + "</p>"
                
                + "<p style='padding-top:8;padding-left:8;'> \u2022 "
                + "<b>" + appConfig.getString("unregisteredBox.trialVersionStmt7")
                + "</b> - " + appConfig.getString("unregisteredBox.trialVersionStmt7a") + "</p>";

        endSupportMessage += "<p style='padding-top:50;'>"
                + " &copy;&nbsp;&nbsp;" + appConfig.getString("unregisteredBox.trialVersionStmt11")
                + "<br>" + appConfig.getString("unregisteredBox.trialVersionStmt12")
                + " <br><i>" + appConfig.getString("unregisteredBox.trialVersionStmt13") + "</i></body></html>";

        // Order button text colour, matching the footnote red of the chosen mode.
        Color orderColor = isDarkMode ? new Color(255, 110, 110) : com.garsazo.labelout.support.AppUtils.parseHexColor("b33232");

        // The tower image is drawn into a fixed 150 by 350 ARGB buffer and scaled to fit, whatever
        // its source size.
        int wid = 150;
        int hgt = 350;
        String filePath = "images/unregtower.png";

        BufferedImage image = new BufferedImage(wid, hgt, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = image.createGraphics();
        // Filling the buffer first with a colour that matches the mode means transparent parts of
        // the image show that colour rather than the panel behind.
        g2.setColor(isDarkMode ? new Color(46, 50, 56) : com.garsazo.labelout.support.AppUtils.parseHexColor("f7f7f7"));
        g2.fillRect(0, 0, wid, hgt);

        ImageIcon icon = IconLoader.loadIcon(filePath);

        // The null observer is enough because an ImageIcon has already finished loading its image.
        g2.drawImage(icon.getImage(), 0, 0, wid, hgt, null);
        g2.setColor(Color.BLACK);

        towerPanel.add(new JLabel(new ImageIcon(image)));

        getContentPane().add(towerPanel, BorderLayout.WEST);

        JPanel messageTextPanel = new JPanel();
        messageTextPanel.setBorder(new EmptyBorder(5, 15, 5, 20));
        messageTextPanel.setLayout(new BoxLayout(messageTextPanel, BoxLayout.Y_AXIS));

        messageTextPanel.add(new JLabel(endSupportMessage));

        getContentPane().add(messageTextPanel, BorderLayout.CENTER);
        
        // This label is never added to the dialog; it only supplies the default label font name
        // for the two button fonts.
        JLabel defaultLabel = new JLabel();
        Font boldFont = new Font(defaultLabel.getFont().getName(), Font.BOLD, 15);
        Font defaultFont = new Font(defaultLabel.getFont().getName(), Font.PLAIN, 13);
        
        JButton closeButton = new JButton(appConfig.getString("button.close"));
        ActionListener closeListener = new CloseDialogListener(this);
        closeButton.setFont(defaultFont);
        closeButton.addActionListener(closeListener);

        // Order is styled bold, 15 point and red with a hand cursor, while Close uses plain 13
        // point.
        JButton orderButton = new JButton(appConfig.getString("button.order"));
        orderButton.setFont(boldFont);
        orderButton.setForeground(orderColor);
        orderButton.setOpaque(true);
        orderButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        orderButton.addActionListener(new OrderListener(this));
        
        getContentPane().add(AppUtils.createButtonPanel(closeButton, orderButton), BorderLayout.SOUTH);

        pack();
        // Locked after pack so the window keeps the size of its image and message.
        setResizable(false);
        setLocationRelativeTo(frame);
    }
}
