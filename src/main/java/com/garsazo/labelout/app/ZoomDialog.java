/*
 * Modal settings dialog where the user picks the interface language, a light or dark theme and a
 * default printer. The constructor binds Escape and creates the Save and Cancel listeners. buildUi
 * then lays out the fields and shows the dialog, blocking until it is disposed. The language, theme
 * and printer choices are held in languageCode, themeName and printerName until SaveZoomListener
 * calls saveSettings.
 */
package com.garsazo.labelout.app;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.ColumnLayout;
import com.garsazo.labelout.support.IconLoader;

public final class ZoomDialog extends JDialog {
    
    /**
     * Owner frame, used to place the dialog and as the parent of the message shown on save.
     */
    JFrame frame;
    
    AppConfig context;
    
    private final ActionListener saveListener;
    private final ActionListener cancelListener;
    
    /**
     * LanguageItemListener maps the selected index of this combo to a language code, so the item
     * order in buildUi must stay English, traditional Chinese, simplified Chinese.
     */
    JComboBox languageCombo;
    
    /**
     * Printer chosen in this dialog but not yet saved, where an empty string means no default
     * printer; PrinterItemListener updates it and saveSettings copies it back.
     */
    String printerName = "";

    // Language and theme chosen in this dialog but not yet saved, staged like printerName.
    String languageCode = "";
    String themeName = "";
    
    public ZoomDialog(JFrame theFrame, AppConfig theContext) {
        super(theFrame, "", true);
        
        JRootPane root = getRootPane();
        
        // Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape close the
        // dialog wherever focus sits inside it.
        InputMap iMap = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        iMap.put(escapeKey, "escape");
        
        ActionMap aMap = root.getActionMap();
        aMap.put("escape", new EscapeCloseAction(this));
        
        saveListener = new SaveZoomListener(this);
        cancelListener = new CancelZoomListener(this);
        
        frame = theFrame;
        context = theContext;
    }
    
    public void buildUi() {
        // Start from the settings currently in effect, so saving without touching a control keeps
        // its setting.
        printerName = LabelEditorFrame.printerName;
        languageCode = LabelEditorFrame.languageCode;
        themeName = LabelEditorFrame.themeName;
        String[] languageArray = {
            context.getString("menu.english"),
            context.getString("menu.tchinese"),
            context.getString("menu.schinese")
        };
        
        setTitle(context.getString("zoomFrame.zoom"));
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        
        JPanel fieldsPane = new JPanel(new ColumnLayout());
        
        fieldsPane.add(new JLabel(context.getString("zoomFrame.language") + " : "));
        
        // combo box with languages
        Vector<String> languages = new Vector<String>(Arrays.asList(languageArray));
        languageCombo = new JComboBox(languages);
        languageCombo.addItemListener(new LanguageItemListener(this));
        // The listener is already attached, so selecting index 1 or 2 here writes the same code
        // back; any code other than EN, ZH or GB shows English.
        switch (LabelEditorFrame.languageCode.toUpperCase()) {
            case "EN": languageCombo.setSelectedIndex(0); break;
            case "ZH": languageCombo.setSelectedIndex(1); break;
            case "GB": languageCombo.setSelectedIndex(2); break;
            default: languageCombo.setSelectedIndex(0);
        }
        
        JPanel languageFillPane = new JPanel(new FlowLayout(FlowLayout.LEADING));
        languageFillPane.add(languageCombo);
        fieldsPane.add(languageFillPane);
        
        fieldsPane.add(new JLabel(context.getString("zoomFrame.theme") + " : "));
        JPanel themePane = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JRadioButton light = new JRadioButton(context.getString("zoomFrame.themeLight"));
        light.addItemListener(new LightThemeListener(this));
        JRadioButton dark = new JRadioButton(context.getString("zoomFrame.themeDark"));
        dark.addItemListener(new DarkThemeListener(this));
        
        // Any theme name other than DARK selects light, and the radio listeners are already
        // attached when this initial selection is made.
        if(LabelEditorFrame.themeName.equalsIgnoreCase("DARK")) {
            dark.setSelected(true);
        } else {
            light.setSelected(true);
        }
        
        ButtonGroup group = new ButtonGroup();
        group.add(light);
        group.add(dark);
        themePane.add(light);
        themePane.add(dark);
        fieldsPane.add(themePane);
        
        fieldsPane.add(new JLabel(context.getString("ccFrame.defaultPrinterLabel") + " : "));
        
        // With a null flavor and null attributes, every print service on the system is returned.
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        
        // Collecting names in a TreeSet drops duplicate printer names and lists them in sorted
        // order.
        TreeSet<String> printerNames = new TreeSet<String>();
        for (PrintService printer : printServices) {
            printerNames.add(printer.getName());
        }
        Vector printerItems = new Vector();
        // Index 0 is the localized not-set entry, which PrinterItemListener maps to an empty
        // printer name.
        printerItems.add(context.getString("ccFrame.printerNotSet"));
        for (String printer : printerNames) {
            printerItems.add(printer);
        }
        
        final JComboBox printerCombo = new JComboBox(printerItems);
        // On a non-editable combo, an item that is not in the list leaves the selection unchanged.
        // An empty name or a printer that is no longer present therefore shows the not-set entry,
        // while printerName keeps its old value. The listener is added afterwards, so this initial
        // selection does not fire it.
        printerCombo.setSelectedItem(printerName);
        printerCombo.addItemListener(new PrinterItemListener(this, printerCombo));
        
        JPanel printerFillPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        printerFillPanel.add(printerCombo);
        fieldsPane.add(printerFillPanel);
        
        panel.add(fieldsPane);
        
        getContentPane().add(AppUtils.createScrollPane(panel), BorderLayout.CENTER);
        
        JButton save = new JButton(context.getString("button.save"));
        save.setIcon(IconLoader.loadIcon("images/ok24.png"));
        save.addActionListener(saveListener);
        
        JButton cancel = new JButton(context.getString("button.cancel"));
        cancel.setIcon(IconLoader.loadIcon("images/cancel24.png"));
        cancel.addActionListener(cancelListener);
        
        getContentPane().add(
                AppUtils.createButtonPanel(save, cancel),
                BorderLayout.SOUTH);
        
        pack();
        setLocation(frame.getToolkit().getScreenSize().width / 2
                - frame.getWidth() / 2,
                frame.getToolkit().getScreenSize().height / 2
                - frame.getHeight() / 2);
        setLocationRelativeTo(frame);
        // The dialog was built modal, so this call returns only after it is disposed.
        setVisible(true);
    }
    
    /**
     * Publishes the staged language, theme and printer name to LabelEditorFrame, then calls
     * AppConfig.saveConfig.
     */
    void saveSettings() {
        LabelEditorFrame.languageCode = languageCode;
        LabelEditorFrame.themeName = themeName;
        LabelEditorFrame.printerName = printerName;
        AppConfig.saveConfig();
    }
}
