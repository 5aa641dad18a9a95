/*
 * Implements the main window of a label designer. It edits a list of text, barcode, line and box
 * elements placed in millimetres on a label, a table of data rows that elements can bind to, and a
 * properties panel for the selected element, and it prints one label per page. The element list,
 * selectedElement and the paper fields form the shared model, and serializeDocument turns them
 * into a flat JSON text that is used both as the saved file and as each undo snapshot, while
 * loadDocument reads that text back. Property controls feed applyProperties, which writes into the
 * selected element; updatePropertiesPanel goes the other way under suppressListeners so that
 * filling the controls is not taken as an edit. The loadingDocument flag blocks undo snapshots and
 * listener feedback during bulk changes and is cleared once the change is done. paintElements
 * draws every element at a given scale for a label index and an optional data row, and printLabels
 * calls it once per printed page.
 */
package com.garsazo.labelout.app;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.AesEncryptor;
import com.garsazo.labelout.support.AppUtils;
import com.garsazo.labelout.support.IconLoader;
import com.garsazo.labelout.support.MacFormatter;
import com.garsazo.labelout.support.MessageDialogs;

import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.OkapiException;
import uk.org.okapibarcode.backend.QrCode;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.output.Java2DRenderer;

public final class LabelEditorFrame extends JFrame
{
	// System font names as a Set for fast lookup.
	private static final Set systemFontNames = new HashSet( Arrays.asList( GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames() ) );

	// Families listed first in the font family choices.
	private static final String[] defaultFontFamilies = { "SansSerif", "Monospaced", "Serif", "Arial", "Helvetica" };

	// Zero-padding choices for auto-increment numbers.
	private PadDigitsOption[] padOptions = new PadDigitsOption[0];

	// Model
	double paperWidthMm       = 50;
	/**
	 * Paper size in millimetres. It starts at 50 by 30, the same size as the first preset, and the
	 * paper spinners that edit it run from 10 to 300.
	 */
	double paperHeightMm      = 30;
	/**
	 * Print offsets in millimetres, applied as a translation to every printed page. They are
	 * edited only in the print dialog, whose spinners allow -20 to 20 in 0.5 mm steps.
	 */
	private double offsetXMm  = 0;
	private double offsetYMm  = 0;
	/**
	 * Number of labels each checked data row produces in bound printing. loadDocument keeps it at
	 * 1 or more, and the print dialog saves a changed value as an undoable edit.
	 */
	private int copiesPerRow  = 1;
	/**
	 * Absolute path of the imported spreadsheet or CSV file. It is empty when no data is loaded
	 * and when only sample data is shown, and it is written into the document's data link on save.
	 */
	private String dataFilePath = "";
	/**
	 * The label file on disk, or null for an untitled label. It names the window, sets the
	 * starting folder of file choosers and is the folder in which restoreDataLink looks for a data
	 * file saved beside the label.
	 */
	private File currentFile   = null;

	// Undo/redo
	private boolean unsavedChanges = false;
	/**
	 * Each entry is a complete serializeDocument string, newest at the head. pushUndo keeps at
	 * most 50 entries and skips a snapshot that equals the current head.
	 */
	private final Deque   undoStack = new ArrayDeque<>();
	/**
	 * Filled by undo and emptied by every new snapshot, so redo only works along an unbroken run
	 * of undos.
	 */
	private final Deque redoStack = new ArrayDeque<>();
	String  pendingText    = null;
	/**
	 * Time of the last debounced edit in milliseconds. saveUndoSnapshotDebounced compares it with
	 * an 800 ms window.
	 */
	private long     lastEditTime  = 0;

	// View
	double         zoomScale   = 1.0;
	/**
	 * zoomScale above multiplies the 6 pixels per millimetre of pixelsPerMm, and setZoom keeps it
	 * between 0.5 and 3.5. gridVisible follows the grid toggle button, which repaints the canvas.
	 */
	boolean        gridVisible = true;

	// Elements
	final List elements        = new ArrayList<>();
	/**
	 * The element shown in the properties panel, or null. Adding, duplicating, removing, loading
	 * and starting a new label all set it through selectElement, so it points into elements or is
	 * null.
	 */
	LabelElement selectedElement = null;

	// Table data
	final  LabelTableModel tableModel       = new LabelTableModel( this );
	/**
	 * Index of the table row used to preview bound values on the canvas and for the barcode
	 * density check. It is reset to 0 whenever data is loaded or cleared.
	 */
	int    selectedRowIndex = 0;

	// Canvas + rulers
	LabelCanvas  canvas;
	/**
	 * Rulers along the top and the left side of the canvas. They are repainted when the viewport
	 * scrolls and when the zoom or the paper size changes.
	 */
	RulerPanel   columnHeader;
	RulerPanel   rowHeader;
	private JScrollPane canvasScrollPane;

	// Layout panels
	private JSplitPane splitPane;
	private JPanel     tablePanel;
	private JTable        dataTable;

	// Toolbar / menus
	private JToggleButton  dataToggleButton;
	private JButton        undoButton;
	private JButton        redoButton;
	private JMenuItem      undoMenuItem;
	private JMenuItem      redoMenuItem;
	private JComboBox      zoomCombo;
	private JComboBox      presetCombo;

	private JLabel     dataStatusLabel;

	// Paper size and element properties
	private JSpinner   paperWidthSpinner;
	private JSpinner   paperHeightSpinner;
	private JSpinner   elementXSpinner;
	private JSpinner   elementYSpinner;
	private JSpinner   elementWidthSpinner;
	private JSpinner   elementHeightSpinner;
	private JSpinner   fontSizeSpinner;
	private JSpinner   strokeWidthSpinner;
	private JComboBox  fontFamilyCombo;
	private JComboBox  barcodeTypeCombo;
	private JCheckBox  showBarcodeTextBox;
	private JLabel     barcodeWarningLabel;
	private JComboBox  dataModeCombo;
	private JPanel     valueCardPanel;
	private JTextField fixedValueField;
	private JComboBox  columnNameCombo;
	private JTextField prefixField;
	private JTextField suffixField;
	private JSpinner   startNumberSpinner;
	private JSpinner   stepSpinner;
	private JComboBox  padDigitsCombo;
	private JLabel     autoIncPreviewLabel;
	private JButton    unloadDataButton;

	/**
	 * Set while code fills the property controls or the column list, so the change events this
	 * causes do not reach applyProperties and record a false edit.
	 */
	private boolean suppressListeners   = false;
	/**
	 * Set while setZoom writes the rounded percentage back into the zoom combo, so
	 * applyZoomFromCombo does not call setZoom again.
	 */
	private boolean suppressZoomListener = false;
	/**
	 * True during bulk model changes. While it is set, undo snapshots, applyProperties and the
	 * preset and paper-size listeners all return without acting.
	 */
	private boolean loadingDocument     = false;

	Double markerX = null;
	Double markerY = null;

	// Labeled property rows, shown or hidden by element type.
	private LabeledControl propX, propY, propWidth, propHeight;
	private LabeledControl propFontFamily, propFontSize, propStroke;
	private LabeledControl propBarcodeType, propShowText, propDataMode;

	private JPanel        dataModePanel;   // holds the value card panel; hidden for lines and boxes
	private JLabel        fontWarningLabel; // warning when the chosen font family isn't installed

	// Recently opened files, newest first.
	public static  final List recentFiles  = new ArrayList<>();

	/**
	 * Rebuilt from the static recentFiles list each time that list changes. The list holds at most
	 * eight paths and is saved through AppConfig.saveConfig after every change.
	 */
	private JMenu           recentFilesMenu;
	// Printer used without asking, if set.
	public  static String  printerName    = "";

	public static String themeName    = "LIGHT";
	public static String languageCode = "en";

	// Localized strings and settings.
	AppConfig config;

	/**
	 * Copies every styling and numbering field of the selected element into a new element moved 2
	 * mm right and 2 mm down, then selects the copy. The undo snapshot is taken before the list
	 * changes, and nothing happens without a selection. Only the fields listed here are carried
	 * over to the copy.
	 */
	final void duplicateElement() {
        if ( selectedElement == null ) return;
        saveUndoSnapshot();
        LabelElement src = selectedElement;
        final double OFFSET = 2.0;
        LabelElement copy = new LabelElement( src.type, src.x + OFFSET, src.y + OFFSET, src.w, src.h, src.dataMode, src.text );
        copy.fontName   = src.fontName;
        copy.fontSize   = src.fontSize;
        copy.lineWidth  = src.lineWidth;
        copy.barcodeType = src.barcodeType;
        copy.showText   = src.showText;
        copy.prefix     = src.prefix;
        copy.suffix     = src.suffix;
        copy.start      = src.start;
        copy.digits     = src.digits;
        copy.step       = src.step;
        elements.add( copy );
        selectElement( copy );
    }

	// The last entry (size -1) stands for a custom size.
	private ComboItem[] presetSizes() {
		// Captions come from the localized config on every call. applyPresetSelection and the
		// new-label dialog ignore an entry whose width is 0 or less, and newLabel counts on the
		// six real presets sitting at indices 0 to 5.
		return new ComboItem[] {
			new ComboItem( config.getString( "ccFrame.preset50x30" ), 50.0, 30.0 ),
			new ComboItem( config.getString( "ccFrame.preset40x30" ), 40.0, 30.0 ),
			new ComboItem( config.getString( "ccFrame.preset60x40" ), 60.0, 40.0 ),
			new ComboItem( config.getString( "ccFrame.preset70x50" ), 70.0, 50.0 ),
			new ComboItem( config.getString( "ccFrame.preset100x100" ), 100.0, 100.0 ),
			new ComboItem( config.getString( "ccFrame.preset100x150" ), 100.0, 150.0 ),
			new ComboItem( config.getString( "ccFrame.customSize" ), -1.0, -1.0 ) };
	}

	/**
	 * Uses the look-and-feel panel background if there is one, otherwise the frame's own
	 * background, and treats a missing colour as a light theme.
	 */
	final boolean isDarkTheme() {
		Color background = UIManager.getColor( "Panel.background" );
		if ( background == null ) {
			background = getBackground();
		}
		if ( background == null ) {
			return false;
		}
		// Relative luminance below the midpoint means a dark theme.
		double luminance = 0.2126 * background.getRed() + 0.7152 * background.getGreen() + 0.0722 * background.getBlue();
		return luminance < 128.0;
	}

	/**
	 * Returns the look-and-feel colour for key when one is defined, otherwise the light or dark
	 * fallback chosen by isDarkTheme. The fallbacks only matter for look-and-feels that lack the
	 * key.
	 */
	private Color themeColor( String key, Color light, Color dark ) {
		Color color = UIManager.getColor( key );
		if ( color != null ) {
			return color;
		}
		if ( isDarkTheme() ) {
			return dark;
		}
		return light;
	}

	/**
	 * A fixed colour picked by isDarkTheme and never read from UIManager, unlike the
	 * themeColor-based colours below.
	 */
	final Color canvasBackgroundColor() {
		if ( isDarkTheme() ) {
			return new Color( 36, 39, 45 );
		}
		return new Color( 218, 222, 228 );
	}

	final Color panelBackgroundColor() {
		return themeColor( "Panel.background", new Color( 245, 246, 248 ), new Color( 46, 50, 56 ) );
	}

	final Color borderColor() {
		return themeColor( "Component.borderColor", new Color( 185, 190, 198 ), new Color( 72, 77, 86 ) );
	}

	final Color secondaryTextColor() {
		return themeColor( "Label.disabledForeground", new Color( 105, 110, 118 ), new Color( 150, 156, 166 ) );
	}

	/**
	 * updateFontWarning, updateBarcodeWarning and the print dialog read this again on each use,
	 * not only when the frame is built.
	 */
	private Color warningColor() {
		if ( isDarkTheme() ) {
			return new Color( 255, 175, 70 );
		}
		return new Color( 200, 85, 0 );
	}

	private Color accentColor() {
		if ( isDarkTheme() ) {
			return new Color( 95, 185, 255 );
		}
		return new Color( 0, 100, 180 );
	}

	private void showMessage( String title, String message ) {
		new com.garsazo.labelout.app.AppUtils( this, message, title, config.getString( "button.ok" ), null ).showDialog();
	}

	public LabelEditorFrame() {
		this( null );
	}

	/**
	 * Builds the menus, the two toolbars, the canvas with rulers, the data table and the
	 * properties panel, and only then opens a document. The order matters: loadDocument, clearData
	 * and updatePropertiesPanel write to the spinners, combos and labels, so every control must
	 * exist before the opening steps at the end. With DO_NOTHING_ON_CLOSE, closing the window is
	 * handled only by WindowCloseAdapter.
	 */
	public LabelEditorFrame( File file ) {
		setIconImages( AppUtils.loadIconImages() );
		config = new AppConfig();
		String noLeadingZero = config.getString( "ccFrame.noLeadingZero" );
		String digits = config.getString( "ccFrame.digits" );
		// Eight zero-padding choices: 0 means no padding, and 2 to 8 mean that many digits. Each
		// caption is formatted with the number 1 shown at that width.
		padOptions = new PadDigitsOption[] { new PadDigitsOption( 0, String.format( noLeadingZero, "1" ) ),
				new PadDigitsOption( 2, String.format( digits, 2, "01" ) ),
				new PadDigitsOption( 3, String.format( digits, 3, "001" ) ),
				new PadDigitsOption( 4, String.format( digits, 4, "0001" ) ),
				new PadDigitsOption( 5, String.format( digits, 5, "00001" ) ),
				new PadDigitsOption( 6, String.format( digits, 6, "000001" ) ),
				new PadDigitsOption( 7, String.format( digits, 7, "0000001" ) ),
				new PadDigitsOption( 8, String.format( digits, 8, "00000001" ) ) };
		AppUtils.installMacHandlers( this, config );
		UIManager.getDefaults().put( "FileChooser.cancelButtonText", config.getString( "button.cancel" ) );
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowCloseAdapter( this ) );
		setSize( 1280, 800 );
		setLocationRelativeTo( null );
		setLayout( new BorderLayout() );

		// Menu bar
		JMenuBar menuBar = new JMenuBar();
		// The platform's menu shortcut modifier, shared by all the accelerators below.
		int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		JMenu fileMenu = new JMenu( menuTitle( config.getString( "menu.file" ), null, false ) );
		fileMenu.setMnemonic( KeyEvent.VK_F );
		JMenuItem newItem = new JMenuItem( config.getString( "ccFrame.newLabel" ) );
		newItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, shortcutMask ) );
		newItem.addActionListener( event -> newLabel() );
		JMenuItem openItem = new JMenuItem( config.getString( "ccFrame.open" ) );
		openItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, shortcutMask ) );
		openItem.addActionListener( event -> openDocument() );
		JMenuItem saveItem = new JMenuItem( config.getString( "ccFrame.save" ) );
		saveItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, shortcutMask ) );
		saveItem.addActionListener( event -> saveDocument( false ) );
		JMenuItem saveAsItem = new JMenuItem( config.getString( "ccFrame.saveAs" ) );
		// Save As uses the same key as Save with one extra modifier in the mask, the same modifier
		// that the root-pane redo binding adds to the undo key.
		saveAsItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, shortcutMask | InputEvent.SHIFT_DOWN_MASK ) );
		saveAsItem.addActionListener( event -> saveDocument( true ) );
		JMenuItem printItem = new JMenuItem( config.getString( "ccFrame.print" ) );
		printItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, shortcutMask ) );
		printItem.addActionListener( event -> showPrintDialog() );
		JMenuItem settingsItem = new JMenuItem( config.getString( "ccFrame.settings" ) );
		settingsItem.addActionListener( event -> new ZoomDialog( this, config ).buildUi() );
		recentFilesMenu = new JMenu( config.getString( "menu.recentFiles" ) );
		rebuildRecentFilesMenu();
		fileMenu.add( newItem );
		fileMenu.add( openItem );
		fileMenu.add( recentFilesMenu );
		fileMenu.add( saveItem );
		fileMenu.add( saveAsItem );
		fileMenu.addSeparator();
		fileMenu.add( printItem );
		fileMenu.addSeparator();
		fileMenu.add( settingsItem );
		if ( !AppUtils.isMac() ) {
			fileMenu.addSeparator();
			JMenuItem quitItem = new JMenuItem( config.getString( "menu.quit" ) );
			quitItem.setMnemonic( KeyEvent.VK_Q );
			quitItem.addActionListener( event -> exitApplication() );
			fileMenu.add( quitItem );
		}
		JMenu editMenu = new JMenu( menuTitle( config.getString( "menu.edit" ), null, false ) );
		editMenu.setMnemonic( KeyEvent.VK_E );
		undoMenuItem = new JMenuItem( config.getString( "ccFrame.undo" ) );
		undoMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, shortcutMask ) );
		undoMenuItem.addActionListener( event -> undo() );
		redoMenuItem = new JMenuItem( config.getString( "ccFrame.redo" ) );
		redoMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, shortcutMask ) );
		redoMenuItem.addActionListener( event -> redo() );
		// Shift + shortcut + Z also redoes.
		getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, shortcutMask | InputEvent.SHIFT_DOWN_MASK ), "redoAction" );
		getRootPane().getActionMap().put( "redoAction", new RunAction( this ) );
		editMenu.add( undoMenuItem );
		editMenu.add( redoMenuItem );
		JMenu helpMenu = new JMenu( menuTitle( config.getString( "menu.help" ), null, false ) );
		helpMenu.setMnemonic( KeyEvent.VK_H );
		JMenuItem manualItem = new JMenuItem( config.getString( "menu.manual" ) );
		// Maps the configured language to a help folder: zh and gb each have their own folder, and
		// every other language, en included, uses the English one.
		manualItem.addActionListener( event -> {
			String language = new AppConfig().getLanguage();
			String folder;
			if ( !language.equalsIgnoreCase( "en" ) ) {
				if ( language.equalsIgnoreCase( "zh" ) ) {
					folder = "chi";
				} else if ( language.equalsIgnoreCase( "gb" ) ) {
					folder = "s_chi";
				} else {
					folder = "eng";
				}
			} else {
				folder = "eng";
			}
			com.garsazo.labelout.app.AppUtils.openUrl( "https://www.vendor.example/" + folder + "/labelout-user-guide.php" );
		} );
		JMenuItem registerItem = new JMenuItem( config.getString( "menu.register" ) );
		registerItem.addActionListener( event -> register() );
		JMenuItem updateItem = new JMenuItem( config.getString( "menu.update" ) );
		updateItem.addActionListener( event -> checkForUpdate() );
		JMenuItem contactItem = new JMenuItem( config.getString( "menu.contactUs" ) );
		contactItem.addActionListener( event -> new ContactDialog( this, config ).setVisible( true ) );
		JMenuItem aboutItem = new JMenuItem( config.getString( "menu.about" ) );
		aboutItem.addActionListener( event -> new AboutDialog( this, config ).setVisible( true ) );
		helpMenu.add( manualItem );
		helpMenu.addSeparator();
		// Unregistered copies get the register item and registered copies get the update check,
		// never both. The choice is made once, when the frame is built.
		if ( !MainLauncher.registered ) {
			helpMenu.add( registerItem );
		} else {
			helpMenu.add( updateItem );
		}
		helpMenu.addSeparator();
		helpMenu.add( contactItem );
		helpMenu.add( aboutItem );
		Font boldFont = helpMenu.getFont().deriveFont( Font.BOLD );
		String orderColorHex = isDarkTheme() ? "#FF6E6E" : "#A20606";
		Color orderColor = isDarkTheme() ? new Color( 255, 110, 110 ) : new Color( 162, 6, 6 );
		JMenu orderMenu = new JMenu( menuTitle( config.getString( "menu.orderNow" ), orderColorHex, true ) );
		orderMenu.setMnemonic( KeyEvent.VK_B );
		// On macOS the order menu is rebuilt with plain text, as menuTitle does for the other
		// menus. The bold font and colour set below apply in both cases.
		if ( AppUtils.isMac() ) {
			orderMenu = new JMenu( config.getString( "menu.orderNow" ) );
		}
		orderMenu.setFont( boldFont );
		orderMenu.setForeground( orderColor );
		JMenuItem orderItem = new JMenuItem( config.getString( "menu.order" ) );
		orderItem.setFont( boldFont );
		orderItem.setForeground( orderColor );
		orderItem.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		orderItem.addActionListener( event -> LicenseManager.openOrderPage( "menubar" ) );
		orderMenu.add( orderItem );
		menuBar.add( fileMenu );
		menuBar.add( editMenu );
		menuBar.add( helpMenu );
		// The order menu is added to the bar only for unregistered copies.
		if ( !MainLauncher.registered ) {
			menuBar.add( orderMenu );
		}
		setJMenuBar( menuBar );

		// Toolbars
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout( new BoxLayout( toolbarPanel, BoxLayout.Y_AXIS ) );
		toolbarPanel.setAlignmentX( 0.0F );
		toolbarPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, borderColor() ) );
		JToolBar mainToolbar = new JToolBar();
		mainToolbar.setFloatable( false );
		mainToolbar.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, borderColor() ),
				new EmptyBorder( 4, 8, 4, 8 ) ) );
		JButton openButton = createToolbarButton( config.getString( "ccFrame.tbOpen" ), "images/open.png", "open", config.getString( "ccFrame.tbOpenTip" ) );
		openButton.addActionListener( event -> openDocument() );
		JButton saveButton = createToolbarButton( config.getString( "ccFrame.tbSave" ), "images/save.png", "save", config.getString( "ccFrame.tbSaveTip" ) );
		saveButton.addActionListener( event -> saveDocument( false ) );
		mainToolbar.add( openButton );
		mainToolbar.add( saveButton );
		addToolbarSeparator( mainToolbar, 38 );
		JButton addTextButton = createToolbarButton( config.getString( "ccFrame.tbAddText" ), "images/add_text.png", "text",
				config.getString( "ccFrame.tbAddTextTip" ) );
		// New elements appear at fixed positions and sizes in millimetres with the FIXED data
		// mode. Each one goes through addElement, which makes the addition undoable and selects
		// the new element.
		addTextButton.addActionListener( event -> addElement( new LabelElement( ElementType.TEXT, 5.0, 5.0, 25.0, 6.0, DataMode.FIXED,
				config.getString( "ccFrame.defaultNewText" ) ) ) );
		JButton addBarcodeButton = createToolbarButton( config.getString( "ccFrame.tbAddBarcode" ), "images/add_barcode.png", "barcode",
				config.getString( "ccFrame.tbAddBarcodeTip" ) );
		addBarcodeButton.addActionListener( event -> addElement( new LabelElement( ElementType.BARCODE, 5.0, 10.0, 38.0, 12.0, DataMode.FIXED, "SKU-12345" ) ) );
		JButton addQrButton = createToolbarButton( config.getString( "ccFrame.tbAddQr" ), "images/add_qr.png", "qr", config.getString( "ccFrame.tbAddQrTip" ) );
		addQrButton.addActionListener( event -> {
			// A QR element is a barcode element whose barcodeType is switched to QR_CODE before it
			// is added, sized 16 by 16 mm.
			LabelElement qrCode = new LabelElement( ElementType.BARCODE, 5.0, 6.0, 16.0, 16.0, DataMode.FIXED, "https://example.com" );
			qrCode.barcodeType = BarcodeType.QR_CODE;
			addElement( qrCode );
		} );
		JButton addHLineButton = createToolbarButton( config.getString( "ccFrame.tbAddHLine" ), "images/add_hline.png", "hline",
				config.getString( "ccFrame.tbAddHLineTip" ) );
		// Lines keep a nominal 1.5 mm in the dimension they do not use. Painting reads only the
		// width of an H_LINE and only the height of a V_LINE.
		addHLineButton.addActionListener( event -> addElement( new LabelElement( ElementType.H_LINE, 4.0, 15.0, 30.0, 1.5, DataMode.FIXED, "" ) ) );
		JButton addVLineButton = createToolbarButton( config.getString( "ccFrame.tbAddVLine" ), "images/add_vline.png", "vline",
				config.getString( "ccFrame.tbAddVLineTip" ) );
		addVLineButton.addActionListener( event -> addElement( new LabelElement( ElementType.V_LINE, 20.0, 4.0, 1.5, 20.0, DataMode.FIXED, "" ) ) );
		JButton addBoxButton = createToolbarButton( config.getString( "ccFrame.tbAddBox" ), "images/add_box.png", "box", config.getString( "ccFrame.tbAddBoxTip" ) );
		addBoxButton.addActionListener( event -> addElement( new LabelElement( ElementType.BOX, 5.0, 5.0, 20.0, 12.0, DataMode.FIXED, "" ) ) );
		mainToolbar.add( addTextButton );
		mainToolbar.add( addBarcodeButton );
		mainToolbar.add( addQrButton );
		mainToolbar.add( addHLineButton );
		mainToolbar.add( addVLineButton );
		mainToolbar.add( addBoxButton );
		addToolbarSeparator( mainToolbar, 38 );
		undoButton = createToolbarButton( config.getString( "ccFrame.undo" ), "images/undo.png", "undo", config.getString( "ccFrame.tbUndoTip" ) );
		undoButton.addActionListener( event -> undo() );
		redoButton = createToolbarButton( config.getString( "ccFrame.redo" ), "images/redo.png", "redo", config.getString( "ccFrame.tbRedoTip" ) );
		redoButton.addActionListener( event -> redo() );
		JButton duplicateButton = createToolbarButton( config.getString( "ccFrame.tbDuplicate" ), "images/duplicate.png", "duplicate",
				config.getString( "ccFrame.tbDuplicateTip" ) );
		duplicateButton.addActionListener( event -> duplicateElement() );
		JButton deleteButton = createToolbarButton( config.getString( "ccFrame.tbDelete" ), "images/delete.png", "delete", config.getString( "ccFrame.tbDeleteTip" ) );
		deleteButton.addActionListener( event -> removeElement() );
		mainToolbar.add( undoButton );
		mainToolbar.add( redoButton );
		mainToolbar.add( Box.createHorizontalStrut( 4 ) );
		mainToolbar.add( duplicateButton );
		mainToolbar.add( deleteButton );
		addToolbarSeparator( mainToolbar, 38 );
		JButton importButton = createToolbarButton( config.getString( "ccFrame.tbImportData" ), "images/import_data.png", "import",
				config.getString( "ccFrame.tbImportDataTip" ) );
		importButton.addActionListener( event -> importData() );
		// Starts selected, matching the table being visible. Its caption marker comes from
		// dataToggleText, and setTableVisible keeps it in step with the table.
		dataToggleButton = new JToggleButton( dataToggleText( true ), loadIcon( "images/table.png", "table", 22 ), true );
		styleToolbarButton( dataToggleButton, config.getString( "ccFrame.tbToggleTableTip" ) );
		dataToggleButton.addActionListener( event -> setTableVisible( dataToggleButton.isSelected() ) );
		JButton printButton = createToolbarButton( config.getString( "ccFrame.tbPrint" ), "images/print.png", "print", config.getString( "ccFrame.tbPrintTip" ) );
		printButton.setFont( printButton.getFont().deriveFont( Font.BOLD, 12.0F ) );
		printButton.setBackground( new Color( 0, 102, 204 ) );
		printButton.setForeground( Color.WHITE );
		printButton.setOpaque( true );
		printButton.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( new Color( 0, 82, 168 ) ),
				new EmptyBorder( 3, 10, 3, 10 ) ) );
		printButton.setMaximumSize( new Dimension( 64, 62 ) );
		printButton.addActionListener( event -> showPrintDialog() );
		mainToolbar.add( importButton );
		mainToolbar.add( Box.createHorizontalStrut( 4 ) );
		mainToolbar.add( dataToggleButton );
		mainToolbar.add( Box.createHorizontalGlue() );
		mainToolbar.add( printButton );
		mainToolbar.setAlignmentX( 0.0F );

		JToolBar paperToolbar = new JToolBar();
		paperToolbar.setFloatable( false );
		paperToolbar.setBorder( new EmptyBorder( 3, 8, 3, 8 ) );
		presetCombo = new JComboBox<>( presetSizes() );
		presetCombo.setPreferredSize( new Dimension( 118, 24 ) );
		presetCombo.setMaximumSize( new Dimension( 126, 24 ) );
		presetCombo.setToolTipText( config.getString( "ccFrame.presetTip" ) );
		// Both paper spinners share one change handler. Values set by code while loadingDocument
		// is true are ignored by applyPaperSizeFromSpinners.
		paperWidthSpinner = new JSpinner( new SpinnerNumberModel( paperWidthMm, 10.0, 300.0, 1.0 ) );
		paperHeightSpinner = new JSpinner( new SpinnerNumberModel( paperHeightMm, 10.0, 300.0, 1.0 ) );
		paperWidthSpinner.setPreferredSize( new Dimension( 54, 24 ) );
		paperHeightSpinner.setPreferredSize( new Dimension( 54, 24 ) );
		paperWidthSpinner.setMaximumSize( new Dimension( 58, 24 ) );
		paperHeightSpinner.setMaximumSize( new Dimension( 58, 24 ) );
		paperWidthSpinner.setToolTipText( config.getString( "ccFrame.paperWidthTip" ) );
		paperHeightSpinner.setToolTipText( config.getString( "ccFrame.paperHeightTip" ) );
		presetCombo.addActionListener( event -> applyPresetSelection() );
		paperWidthSpinner.addChangeListener( event -> applyPaperSizeFromSpinners() );
		paperHeightSpinner.addChangeListener( event -> applyPaperSizeFromSpinners() );
		JLabel timesLabel = new JLabel( "\u00d7" );
		timesLabel.setBorder( new EmptyBorder( 0, 3, 0, 3 ) );
		JLabel unitLabel = new JLabel( config.getString( "ccFrame.unitMm" ) );
		unitLabel.setForeground( secondaryTextColor() );
		unitLabel.setBorder( new EmptyBorder( 0, 3, 0, 0 ) );
		paperToolbar.add( presetCombo );
		paperToolbar.add( Box.createHorizontalStrut( 6 ) );
		paperToolbar.add( paperWidthSpinner );
		paperToolbar.add( timesLabel );
		paperToolbar.add( paperHeightSpinner );
		paperToolbar.add( unitLabel );
		addToolbarSeparator( paperToolbar, 22 );
		JButton zoomOutButton = createSmallButton( "images/zoom_out.png", "zoom_out", config.getString( "ccFrame.zoomOutTip" ) );
		// The zoom buttons step by 25 percentage points, and setZoom rounds and clamps the result.
		zoomOutButton.addActionListener( event -> setZoom( zoomScale - 0.25 ) );
		String[] zoomLevels = { "50%", "75%", "100%", "125%", "150%", "200%", "250%", "300%" };
		zoomCombo = new JComboBox<>( zoomLevels );
		// Editable, so a typed value such as 180% or 180 is accepted. applyZoomFromCombo removes
		// the percent sign before parsing.
		zoomCombo.setEditable( true );
		zoomCombo.setSelectedItem( "100%" );
		zoomCombo.setPreferredSize( new Dimension( 66, 24 ) );
		zoomCombo.setMaximumSize( new Dimension( 70, 24 ) );
		zoomCombo.setToolTipText( config.getString( "ccFrame.zoomComboTip" ) );
		zoomCombo.addActionListener( event -> applyZoomFromCombo() );
		JButton zoomInButton = createSmallButton( "images/zoom_in.png", "zoom_in", config.getString( "ccFrame.zoomInTip" ) );
		zoomInButton.addActionListener( event -> setZoom( zoomScale + 0.25 ) );
		JToggleButton gridButton = new JToggleButton( smallIcon( "images/grid.png", "grid" ), gridVisible );
		gridButton.setFocusable( false );
		gridButton.setToolTipText( config.getString( "ccFrame.toggleGridTip" ) );
		gridButton.setMargin( new Insets( 2, 6, 2, 6 ) );
		gridButton.setMaximumSize( new Dimension( 30, 24 ) );
		gridButton.addActionListener( event -> {
			gridVisible = gridButton.isSelected();
			canvas.repaint();
		} );
		paperToolbar.add( zoomOutButton );
		paperToolbar.add( Box.createHorizontalStrut( 3 ) );
		paperToolbar.add( zoomCombo );
		paperToolbar.add( Box.createHorizontalStrut( 3 ) );
		paperToolbar.add( zoomInButton );
		addToolbarSeparator( paperToolbar, 22 );
		paperToolbar.add( gridButton );
		paperToolbar.add( Box.createHorizontalGlue() );
		paperToolbar.setAlignmentX( 0.0F );
		toolbarPanel.add( mainToolbar );
		toolbarPanel.add( paperToolbar );
		add( toolbarPanel, BorderLayout.NORTH );

		// Canvas with rulers
		canvas = new LabelCanvas( this );
		columnHeader = new RulerPanel( this, true );
		rowHeader = new RulerPanel( this, false );
		canvasScrollPane = new JScrollPane( canvas );
		canvasScrollPane.setColumnHeaderView( columnHeader );
		canvasScrollPane.setRowHeaderView( rowHeader );
		JPanel cornerPanel = new JPanel( new BorderLayout() );
		cornerPanel.setBackground( panelBackgroundColor() );
		cornerPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 1, borderColor() ) );
		JLabel cornerLabel = new JLabel( config.getString( "ccFrame.unitMm" ), JLabel.CENTER );
		cornerLabel.setFont( new Font( "SansSerif", Font.PLAIN, 10 ) );
		cornerLabel.setForeground( secondaryTextColor() );
		cornerPanel.add( cornerLabel, BorderLayout.CENTER );
		canvasScrollPane.setCorner( JScrollPane.UPPER_LEFT_CORNER, cornerPanel );
		// Repaints both rulers on every viewport change so their marks follow scrolling.
		canvasScrollPane.getViewport().addChangeListener( event -> {
			columnHeader.repaint();
			rowHeader.repaint();
		} );

		// Data table
		JPanel dataPanel = new JPanel( new BorderLayout() );
		dataPanel.setMinimumSize( new Dimension( 0, 120 ) );
		JPanel dataHeaderPanel = new JPanel( new FlowLayout( FlowLayout.LEFT, 8, 4 ) );
		dataHeaderPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, borderColor() ) );
		dataStatusLabel = new JLabel( config.getString( "ccFrame.noDataLoaded" ) );
		dataStatusLabel.setFont( dataStatusLabel.getFont().deriveFont( Font.BOLD ) );
		JButton selectAllButton = new JButton( config.getString( "ccFrame.selectAll" ) );
		// The checked rows in the table decide what bound printing prints. These buttons check or
		// uncheck every row at once.
		selectAllButton.addActionListener( event -> tableModel.setAllSelected( true ) );
		JButton selectNoneButton = new JButton( config.getString( "ccFrame.selectNone" ) );
		selectNoneButton.addActionListener( event -> tableModel.setAllSelected( false ) );
		JButton sampleDataButton = new JButton( config.getString( "ccFrame.loadSampleData" ) );
		sampleDataButton.addActionListener( event -> loadSampleData() );
		dataHeaderPanel.add( dataStatusLabel );
		dataHeaderPanel.add( selectAllButton );
		dataHeaderPanel.add( selectNoneButton );
		JSeparator dataSeparator = new JSeparator( JSeparator.VERTICAL );
		dataSeparator.setPreferredSize( new Dimension( 2, 20 ) );
		dataSeparator.setForeground( borderColor() );
		dataHeaderPanel.add( Box.createHorizontalStrut( 4 ) );
		dataHeaderPanel.add( dataSeparator );
		dataHeaderPanel.add( Box.createHorizontalStrut( 4 ) );
		dataHeaderPanel.add( sampleDataButton );
		unloadDataButton = new JButton( config.getString( "ccFrame.unloadData" ) );
		unloadDataButton.setToolTipText( config.getString( "ccFrame.unloadDataTip" ) );
		unloadDataButton.setEnabled( false );
		unloadDataButton.addActionListener( event -> unloadData() );
		dataHeaderPanel.add( unloadDataButton );
		dataTable = new JTable( tableModel );
		dataTable.setRowHeight( 24 );
		dataTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		dataTable.getSelectionModel().addListSelectionListener( event -> onTableSelectionChanged( event ) );
		dataPanel.add( dataHeaderPanel, BorderLayout.NORTH );
		dataPanel.add( new JScrollPane( dataTable ), BorderLayout.CENTER );
		tablePanel = dataPanel;
		splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, canvasScrollPane, tablePanel );
		// The canvas takes 72% of any extra height when the window grows, and the table takes the
		// rest.
		splitPane.setResizeWeight( 0.72 );
		splitPane.setOneTouchExpandable( true );
		add( splitPane, BorderLayout.CENTER );

		// Properties panel
		JPanel propertiesPanel = new JPanel( new GridBagLayout() );
		propertiesPanel.setPreferredSize( new Dimension( 290, 0 ) );
		propertiesPanel.setBorder( new EmptyBorder( 12, 12, 12, 12 ) );
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets( 3, 4, 3, 4 );
		constraints.weightx = 1.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		JLabel titleLabel = new JLabel( config.getString( "ccFrame.propPanelTitle" ) );
		titleLabel.setFont( titleLabel.getFont().deriveFont( Font.BOLD, 14.0F ) );
		propertiesPanel.add( titleLabel, constraints );
		constraints.gridwidth = 1;
		elementXSpinner = createPositionSpinner();
		elementYSpinner = createPositionSpinner();
		elementWidthSpinner = createPositionSpinner();
		elementHeightSpinner = createPositionSpinner();
		// Editable, so a family that is not in the list can be typed. updateFontWarning flags
		// names that are not installed.
		fontFamilyCombo = new JComboBox<>( fontFamilyChoices() );
		fontFamilyCombo.setEditable( true );
		// Font size in points from 5 to 72, and stroke width in millimetres from 0.1 to 5 in 0.1
		// steps.
		fontSizeSpinner = new JSpinner( new SpinnerNumberModel( 10.0, 5.0, 72.0, 1.0 ) );
		strokeWidthSpinner = new JSpinner( new SpinnerNumberModel( 0.4, 0.1, 5.0, 0.1 ) );
		Dimension fontComboSize = new Dimension( 140, 24 );
		fontFamilyCombo.setPreferredSize( fontComboSize );
		fontFamilyCombo.setMinimumSize( new Dimension( 80, 24 ) );
		Dimension spinnerSize = new Dimension( 78, 24 );
		elementXSpinner.setPreferredSize( spinnerSize );
		elementYSpinner.setPreferredSize( spinnerSize );
		elementWidthSpinner.setPreferredSize( spinnerSize );
		elementHeightSpinner.setPreferredSize( spinnerSize );
		fontSizeSpinner.setPreferredSize( spinnerSize );
		strokeWidthSpinner.setPreferredSize( spinnerSize );
		barcodeTypeCombo = new JComboBox<>( BarcodeType.values() );
		showBarcodeTextBox = new JCheckBox( config.getString( "ccFrame.showBarcodeText" ), true );
		dataModeCombo = new JComboBox<>( DataMode.values() );
		dataModeCombo.setRenderer( new DataModeRenderer( this ) );
		propX = new LabeledControl( config.getString( "ccFrame.propX" ), elementXSpinner );
		propY = new LabeledControl( config.getString( "ccFrame.propY" ), elementYSpinner );
		propWidth = new LabeledControl( config.getString( "ccFrame.propWidth" ), elementWidthSpinner );
		propHeight = new LabeledControl( config.getString( "ccFrame.propHeight" ), elementHeightSpinner );
		propFontFamily = new LabeledControl( config.getString( "ccFrame.propFontFamily" ), fontFamilyCombo );
		propFontSize = new LabeledControl( config.getString( "ccFrame.propFontSize" ), fontSizeSpinner );
		propStroke = new LabeledControl( config.getString( "ccFrame.propStroke" ), strokeWidthSpinner );
		propBarcodeType = new LabeledControl( config.getString( "ccFrame.propBarcodeType" ), barcodeTypeCombo );
		propShowText = new LabeledControl( "", showBarcodeTextBox );
		propDataMode = new LabeledControl( config.getString( "ccFrame.propDataMode" ), dataModeCombo );
		// Grid rows 1 to 14 hold the properties. Row 6 holds the font warning, row 11 the barcode
		// warning, row 13 the value cards, and row 14 a glue that takes all spare height so the
		// rows stay at the top.
		addRow( propertiesPanel, constraints, 1, propX );
		addRow( propertiesPanel, constraints, 2, propY );
		addRow( propertiesPanel, constraints, 3, propWidth );
		addRow( propertiesPanel, constraints, 4, propHeight );
		addRow( propertiesPanel, constraints, 5, propFontFamily );
		fontWarningLabel = new JLabel( " " );
		fontWarningLabel.setFont( new Font( "SansSerif", Font.PLAIN, 11 ) );
		fontWarningLabel.setForeground( warningColor() );
		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.gridwidth = 2;
		propertiesPanel.add( fontWarningLabel, constraints );
		constraints.gridwidth = 1;
		addRow( propertiesPanel, constraints, 7, propFontSize );
		addRow( propertiesPanel, constraints, 8, propStroke );
		addRow( propertiesPanel, constraints, 9, propBarcodeType );
		addRow( propertiesPanel, constraints, 10, propShowText );
		barcodeWarningLabel = new JLabel( " " );
		barcodeWarningLabel.setFont( new Font( "SansSerif", Font.BOLD, 11 ) );
		barcodeWarningLabel.setForeground( warningColor() );
		constraints.gridx = 0;
		constraints.gridy = 11;
		constraints.gridwidth = 2;
		propertiesPanel.add( barcodeWarningLabel, constraints );
		constraints.gridwidth = 1;
		addRow( propertiesPanel, constraints, 12, propDataMode );
		// One card per data mode. Each card is named after its enum constant, which
		// updateValueCard passes to CardLayout.show, so a new mode needs a card with the same
		// name.
		valueCardPanel = new JPanel( new CardLayout() );

		// Card: fixed value
		JPanel fixedCard = new JPanel( new BorderLayout() );
		JPanel fixedFields = new JPanel( new GridBagLayout() );
		GridBagConstraints fixedConstraints = new GridBagConstraints();
		fixedConstraints.fill = GridBagConstraints.HORIZONTAL;
		fixedConstraints.insets = new Insets( 4, 0, 4, 0 );
		fixedValueField = new JTextField();
		addLabeledRow( fixedFields, fixedConstraints, 0, config.getString( "ccFrame.fixedValueLabel" ), fixedValueField );
		// Every keystroke calls applyProperties. The debounced snapshot there groups a burst of
		// typing into one undo step.
		onTextChange( fixedValueField, () -> applyProperties() );
		fixedCard.add( fixedFields, BorderLayout.NORTH );
		valueCardPanel.add( fixedCard, "FIXED" );

		// Card: column binding
		JPanel columnCard = new JPanel( new BorderLayout() );
		JPanel columnFields = new JPanel( new GridBagLayout() );
		GridBagConstraints columnConstraints = new GridBagConstraints();
		columnConstraints.fill = GridBagConstraints.HORIZONTAL;
		columnConstraints.insets = new Insets( 4, 0, 4, 0 );
		columnNameCombo = new JComboBox<>();
		// Editable, so a column can be named before any data is loaded. Until a row with that
		// column exists, resolveValue shows the name in braces.
		columnNameCombo.setEditable( true );
		addLabeledRow( columnFields, columnConstraints, 0, config.getString( "ccFrame.columnNameLabel" ), columnNameCombo );
		columnNameCombo.addActionListener( event -> applyProperties() );
		columnCard.add( columnFields, BorderLayout.NORTH );
		valueCardPanel.add( columnCard, "COLUMN_BINDING" );

		// Card: auto increment
		JPanel autoIncCard = new JPanel( new GridBagLayout() );
		autoIncCard.setBorder( BorderFactory.createTitledBorder( config.getString( "ccFrame.autoIncTitle" ) ) );
		GridBagConstraints autoIncConstraints = new GridBagConstraints();
		autoIncConstraints.fill = GridBagConstraints.HORIZONTAL;
		autoIncConstraints.insets = new Insets( 3, 4, 3, 4 );
		prefixField = new JTextField( "SN-" );
		suffixField = new JTextField( "" );
		// The start number uses a double-valued model from 0 to 999,999,999 in steps of 1.
		// applyProperties reads it back with longValue.
		startNumberSpinner = new JSpinner( new SpinnerNumberModel( 1.0, 0.0, 9.99999999E08, 1.0 ) );
		padDigitsCombo = new JComboBox<>( padOptions );
		stepSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 1000, 1 ) );
		JPanel startNumberPanel = new JPanel( new BorderLayout( 4, 0 ) );
		startNumberPanel.add( startNumberSpinner, BorderLayout.CENTER );
		JButton resetButton = new JButton( config.getString( "ccFrame.resetToOne" ) );
		resetButton.setMargin( new Insets( 1, 6, 1, 6 ) );
		resetButton.setToolTipText( config.getString( "ccFrame.resetToOneTip" ) );
		// Resets the start number to 1. The spinner's change listener then applies this like a
		// user edit.
		resetButton.addActionListener( event -> startNumberSpinner.setValue( 1L ) );
		startNumberPanel.add( resetButton, BorderLayout.EAST );
		addLabeledRow( autoIncCard, autoIncConstraints, 0, config.getString( "ccFrame.prefixLabel" ), prefixField );
		addLabeledRow( autoIncCard, autoIncConstraints, 1, config.getString( "ccFrame.startNumLabel" ), startNumberPanel );
		addLabeledRow( autoIncCard, autoIncConstraints, 2, config.getString( "ccFrame.padDigitsLabel" ), padDigitsCombo );
		addLabeledRow( autoIncCard, autoIncConstraints, 3, config.getString( "ccFrame.suffixLabel" ), suffixField );
		addLabeledRow( autoIncCard, autoIncConstraints, 4, config.getString( "ccFrame.stepLabel" ), stepSpinner );
		autoIncPreviewLabel = new JLabel();
		autoIncPreviewLabel.setFont( new Font( "Monospaced", Font.PLAIN, 11 ) );
		autoIncPreviewLabel.setForeground( accentColor() );
		autoIncConstraints.gridx = 0;
		autoIncConstraints.gridy = 5;
		autoIncConstraints.gridwidth = 2;
		autoIncConstraints.insets = new Insets( 6, 4, 2, 4 );
		autoIncCard.add( autoIncPreviewLabel, autoIncConstraints );
		onTextChange( prefixField, () -> applyProperties() );
		onTextChange( suffixField, () -> applyProperties() );
		startNumberSpinner.addChangeListener( event -> applyProperties() );
		padDigitsCombo.addActionListener( event -> applyProperties() );
		stepSpinner.addChangeListener( event -> applyProperties() );
		valueCardPanel.add( autoIncCard, "AUTO_INCREMENT" );

		dataModePanel = new JPanel( new BorderLayout() );
		dataModePanel.add( valueCardPanel, BorderLayout.NORTH );
		constraints.gridx = 0;
		constraints.gridy = 13;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.NORTH;
		propertiesPanel.add( dataModePanel, constraints );
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 0;
		constraints.gridy = 14;
		constraints.weighty = 1.0;
		// The vertical weight of the glue pushes all rows to the top of the panel.
		propertiesPanel.add( Box.createGlue(), constraints );
		elementXSpinner.addChangeListener( event -> applyProperties() );
		elementYSpinner.addChangeListener( event -> applyProperties() );
		elementWidthSpinner.addChangeListener( event -> applyProperties() );
		elementHeightSpinner.addChangeListener( event -> applyProperties() );
		fontFamilyCombo.addActionListener( event -> applyProperties() );
		fontSizeSpinner.addChangeListener( event -> applyProperties() );
		strokeWidthSpinner.addChangeListener( event -> applyProperties() );
		barcodeTypeCombo.addActionListener( event -> applyProperties() );
		showBarcodeTextBox.addActionListener( event -> applyProperties() );
		// Switches the visible card before applying, so the card shown matches the mode the
		// element is about to receive.
		dataModeCombo.addActionListener( event -> {
			updateValueCard();
			applyProperties();
		} );
		add( propertiesPanel, BorderLayout.EAST );

		// Only unregistered copies get the clickable status line at the bottom of the window.
		if ( !LicenseManager.isLicensed() ) {
			JPanel statusPanel = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			JLabel statusLabel = new JLabel( config.getString( "unregisteredBox.statusText" ) );
			Font statusFont = statusLabel.getFont();
			statusLabel.setFont( new Font( statusFont.getFontName(), Font.BOLD, 14 ) );
			statusLabel.setForeground( isDarkTheme() ? new Color( 255, 110, 110 ) : new Color( 162, 6, 6 ) );
			statusLabel.addMouseListener( new StatusBarMouseListener( this ) );
			statusPanel.add( statusLabel );
			add( statusPanel, BorderLayout.SOUTH );
		}

		// Open the given file, else the most recent one, else a sample label.
		if ( file != null && file.exists() && file.isFile() ) {
			try {
				String json = Files.readString( file.toPath(), StandardCharsets.UTF_8 );
				currentFile = file;
				loadDocument( json, true );
				resetUndoHistory();
				addRecentFile( file );
				rebuildRecentFilesMenu();
				updateTitle();
				return;
			} catch ( Exception ex ) {
				currentFile = null;
				showMessage( config.getString( "ccFrame.errorTitle" ),
						String.format( config.getString( "ccFrame.openFileFailed" ), ex.getMessage() ) );
			}
		}
		// Next the newest recent file is tried without any message. If it is missing or cannot be
		// loaded, an empty 50 by 30 mm label is set up instead of the sample layout.
		if ( !recentFiles.isEmpty() ) {
			File lastFile = new File( (String) recentFiles.get( 0 ) );
			if ( lastFile.exists() && lastFile.isFile() ) {
				try {
					String json = Files.readString( lastFile.toPath(), StandardCharsets.UTF_8 );
					currentFile = lastFile;
					loadDocument( json, true );
					resetUndoHistory();
					updateTitle();
					return;
				} catch ( Exception ex ) {
					// Fall back to an empty label.
				}
			}
			// The reset runs under loadingDocument so setting the spinners and the preset does not
			// record undo steps or reach the preset listener.
			loadingDocument = true;
			currentFile = null;
			elements.clear();
			paperWidthMm = 50.0;
			paperHeightMm = 30.0;
			offsetXMm = 0.0;
			offsetYMm = 0.0;
			copiesPerRow = 1;
			paperWidthSpinner.setValue( paperWidthMm );
			paperHeightSpinner.setValue( paperHeightMm );
			presetCombo.setSelectedIndex( 0 );
			clearData();
			loadingDocument = false;
			refreshCanvas();
			selectElement( null );
			resetUndoHistory();
			updateTitle();
			return;
		}
		// With no recent files at all, a sample layout is built whose bound elements use the
		// sample columns SKU, Product_Name and Price, and loadSampleData supplies the rows for
		// them.
		loadingDocument = true;
		elements.clear();
		paperWidthMm = 50.0;
		paperHeightMm = 30.0;
		offsetXMm = 0.0;
		offsetYMm = 0.0;
		copiesPerRow = 1;
		paperWidthSpinner.setValue( paperWidthMm );
		paperHeightSpinner.setValue( paperHeightMm );
		LabelElement nameText = new LabelElement( ElementType.TEXT, 3.0, 2.0, 44.0, 5.5, DataMode.COLUMN_BINDING, "Product_Name" );
		nameText.fontName = "SansSerif";
		elements.add( nameText );
		elements.add( new LabelElement( ElementType.H_LINE, 2.5, 8.0, 45.0, 1.0, DataMode.FIXED, "" ) );
		LabelElement skuBarcode = new LabelElement( ElementType.BARCODE, 3.5, 9.5, 43.0, 13.5, DataMode.COLUMN_BINDING, "SKU" );
		skuBarcode.barcodeType = BarcodeType.CODE_128;
		skuBarcode.showText = true;
		elements.add( skuBarcode );
		elements.add( new LabelElement( ElementType.TEXT, 3.0, 24.5, 19.0, 4.0, DataMode.COLUMN_BINDING, "Price" ) );
		// Serial-number element: auto-increment from 1, padded to 4 digits, with an empty suffix.
		LabelElement serialText = new LabelElement( ElementType.TEXT, 22.0, 24.5, 25.0, 4.0, DataMode.AUTO_INCREMENT, "SN-" );
		serialText.suffix = "";
		serialText.start = 1L;
		serialText.digits = 4;
		elements.add( serialText );
		loadingDocument = false;
		// Only the canvas size is updated here; selectElement then repaints the canvas.
		canvas.updatePreferredSize();
		selectElement( nameText );
		loadSampleData();
		resetUndoHistory();
		updateTitle();
	}

	/**
	 * Lists the five default families first, in their fixed order, followed by every other
	 * installed family sorted without regard to case. The LinkedHashSet keeps insertion order, and
	 * an installed family that matches a default exactly is not listed a second time.
	 */
	private static String[] fontFamilyChoices() {
		Set<String> choices = new LinkedHashSet<>();
		Collections.addAll( choices, defaultFontFamilies );
		List<String> others = new ArrayList<>();
		for ( String name : (Set<String>) systemFontNames ) {
			if ( !choices.contains( name ) ) {
				others.add( name );
			}
		}
		others.sort( String.CASE_INSENSITIVE_ORDER );
		choices.addAll( others );
		return choices.toArray( new String[0] );
	}

	/**
	 * Shows the warning only for a TEXT element whose trimmed family is not empty, is none of the
	 * three logical families (compared ignoring case), and is not an installed family name matched
	 * exactly; otherwise it hides the label. A null family counts as SansSerif. The null check on
	 * the label covers calls made before the properties panel exists.
	 */
	private void updateFontWarning() {
		if ( fontWarningLabel == null ) {
			return;
		}
		fontWarningLabel.setForeground( warningColor() );
		if ( selectedElement != null && selectedElement.type == ElementType.TEXT ) {
			String family = selectedElement.fontName != null ? selectedElement.fontName.trim() : "SansSerif";
			if ( !family.isEmpty() && !"SansSerif".equalsIgnoreCase( family ) && !"Serif".equalsIgnoreCase( family )
					&& !"Monospaced".equalsIgnoreCase( family ) && !systemFontNames.contains( family ) ) {
				fontWarningLabel.setText( String.format( config.getString( "ccFrame.fontMissingWarning" ), family ) );
				fontWarningLabel.setVisible( true );
				return;
			}
		}
		fontWarningLabel.setVisible( false );
	}

	/**
	 * Adds snapshot as a new undo step unless a load is running or it equals the newest entry, so
	 * repeated snapshots of an unchanged document collapse into one. Entries beyond 50 are dropped
	 * from the oldest end, the redo stack is cleared because a new edit starts a new branch of
	 * history, and the document is marked unsaved.
	 */
	private void pushUndo( String snapshot ) {
		if ( loadingDocument ) {
			return;
		}
		if ( !undoStack.isEmpty() && ( (String) undoStack.peek() ).equals( snapshot ) ) {
			return;
		}
		undoStack.push( snapshot );
		while ( undoStack.size() > 50 ) {
			undoStack.removeLast();
		}
		redoStack.clear();
		unsavedChanges = true;
		updateUndoRedoState();
		updateTitle();
	}

	/**
	 * Captures the state before the caller changes anything, so callers must call it first. Undo
	 * restores exactly the string pushed here.
	 */
	final void saveUndoSnapshot() {
		if ( loadingDocument ) {
			return;
		}
		pushUndo( serializeDocument() );
	}

	// Edits closer together than 800 ms share one undo step.
	final void saveUndoSnapshotDebounced() {
		if ( loadingDocument ) {
			return;
		}
		long now = System.currentTimeMillis();
		if ( now - lastEditTime > 800L ) {
			saveUndoSnapshot();
		} else {
			unsavedChanges = true;
			updateTitle();
		}
		lastEditTime = now;
	}

	/**
	 * Used after a document is opened or created: the history starts empty and the document counts
	 * as unchanged.
	 */
	private void resetUndoHistory() {
		undoStack.clear();
		redoStack.clear();
		unsavedChanges = false;
		updateUndoRedoState();
		updateTitle();
	}

	/**
	 * Pushes the current state onto the redo stack before restoring the newest undo snapshot, so
	 * redo can come back to it. Loading with false leaves the data link alone, so the loaded table
	 * rows stay. The document stays marked unsaved even when undo reaches the last saved state.
	 */
	private void undo() {
		if ( undoStack.isEmpty() ) {
			return;
		}
		String current = serializeDocument();
		redoStack.push( current );
		loadDocument( (String) undoStack.pop(), false );
		unsavedChanges = true;
		updateUndoRedoState();
		updateTitle();
	}

	/**
	 * Mirror of undo: the current state moves to the undo stack and the newest redo snapshot is
	 * loaded without its data link.
	 */
	final void redo() {
		if ( redoStack.isEmpty() ) {
			return;
		}
		String current = serializeDocument();
		undoStack.push( current );
		loadDocument( (String) redoStack.pop(), false );
		unsavedChanges = true;
		updateUndoRedoState();
		updateTitle();
	}

	/**
	 * The null checks let this run before the toolbar buttons and menu items have been built.
	 */
	private void updateUndoRedoState() {
		boolean canUndo = !undoStack.isEmpty();
		boolean canRedo = !redoStack.isEmpty();
		if ( undoButton != null ) {
			undoButton.setEnabled( canUndo );
		}
		if ( redoButton != null ) {
			redoButton.setEnabled( canRedo );
		}
		if ( undoMenuItem != null ) {
			undoMenuItem.setEnabled( canUndo );
		}
		if ( redoMenuItem != null ) {
			redoMenuItem.setEnabled( canRedo );
		}
	}

	/**
	 * The title is an asterisk when there are unsaved changes, then the file name or the localized
	 * untitled name, the program name and, for unregistered copies, a trial note.
	 */
	private void updateTitle() {
		String name = currentFile != null ? currentFile.getName() : config.getString( "ccFrame.untitledLabel" );
		String trialNote = LicenseManager.isLicensed() ? "" : " ***Trial Version***";
		setTitle( ( unsavedChanges ? "* " : "" ) + name + " - LabelOut" + trialNote );
	}

	/**
	 * Writes format version 4 as hand-built JSON: page size, offsets and copiesPerRow, a data link
	 * holding both the absolute path and the bare file name, and one flat object per element.
	 * Strings go through AppUtils.escapeJson, and numbers use Java's default text for double,
	 * float and long. Element objects must not contain nested objects, because loadDocument finds
	 * them with a brace-matching regex that skips quoted strings. The same text is the undo
	 * snapshot, so a field written here and read in loadDocument is also undoable.
	 */
	final String serializeDocument() {
		StringBuilder builder = new StringBuilder();
		builder.append( "{\n" );
		builder.append( "  \"formatVersion\": 4,\n" );
		builder.append( "  \"page\": {\n" );
		builder.append( "    \"widthMm\": " ).append( paperWidthMm ).append( ",\n" );
		builder.append( "    \"heightMm\": " ).append( paperHeightMm ).append( ",\n" );
		builder.append( "    \"offsetXMm\": " ).append( offsetXMm ).append( ",\n" );
		builder.append( "    \"offsetYMm\": " ).append( offsetYMm ).append( ",\n" );
		builder.append( "    \"copiesPerRow\": " ).append( copiesPerRow ).append( "\n" );
		builder.append( "  },\n" );
		// Only the file name is stored as the relative part; restoreDataLink looks for it beside
		// the label file when the absolute path no longer exists.
		String relativeName = "";
		if ( dataFilePath != null && !dataFilePath.isEmpty() ) {
			relativeName = new File( dataFilePath ).getName();
		}
		builder.append( "  \"dataLink\": {\n" );
		builder.append( "    \"filePath\": \"" ).append( AppUtils.escapeJson( dataFilePath ) ).append( "\",\n" );
		builder.append( "    \"relativeFileName\": \"" ).append( AppUtils.escapeJson( relativeName ) ).append( "\"\n" );
		builder.append( "  },\n" );
		builder.append( "  \"elements\": [\n" );
		for ( int i = 0; i < elements.size(); i++ ) {
			LabelElement element = (LabelElement) elements.get( i );
			builder.append( "    {\n" );
			builder.append( "      \"type\": \"" ).append( element.type.name() ).append( "\",\n" );
			builder.append( "      \"xMm\": " ).append( element.x ).append( ",\n" );
			builder.append( "      \"yMm\": " ).append( element.y ).append( ",\n" );
			builder.append( "      \"widthMm\": " ).append( element.w ).append( ",\n" );
			builder.append( "      \"heightMm\": " ).append( element.h ).append( ",\n" );
			builder.append( "      \"fontFamily\": \"" ).append( AppUtils.escapeJson( element.fontName ) ).append( "\",\n" );
			builder.append( "      \"fontSizePt\": " ).append( element.fontSize ).append( ",\n" );
			builder.append( "      \"strokeWidthMm\": " ).append( element.lineWidth ).append( ",\n" );
			builder.append( "      \"barcodeType\": \"" ).append( element.barcodeType.name() ).append( "\",\n" );
			builder.append( "      \"showBarcodeText\": " ).append( element.showText ).append( ",\n" );
			builder.append( "      \"dataMode\": \"" ).append( element.dataMode.name() ).append( "\",\n" );
			builder.append( "      \"value\": \"" ).append( AppUtils.escapeJson( element.text ) ).append( "\",\n" );
			builder.append( "      \"prefix\": \"" ).append( AppUtils.escapeJson( element.prefix ) ).append( "\",\n" );
			builder.append( "      \"suffix\": \"" ).append( AppUtils.escapeJson( element.suffix ) ).append( "\",\n" );
			builder.append( "      \"startNum\": " ).append( element.start ).append( ",\n" );
			builder.append( "      \"padDigits\": " ).append( element.digits ).append( ",\n" );
			builder.append( "      \"step\": " ).append( element.step ).append( "\n" );
			// A comma follows every element except the last, which keeps the array valid JSON.
			builder.append( "    }" ).append( i < elements.size() - 1 ? "," : "" ).append( "\n" );
		}
		builder.append( "  ]\n" );
		builder.append( "}\n" );
		return builder.toString();
	}

	/**
	 * Reads the text produced by serializeDocument without a JSON parser: page fields are looked
	 * up by key in the text before the "elements" key, and each element is the text between a pair
	 * of braces after it, outside quoted strings. Missing keys fall back to the defaults given, so
	 * older files without newer fields still load. loadingDocument covers the whole run and is
	 * cleared in finally, so the control updates below record no undo steps even if parsing throws.
	 */
	private void loadDocument( String json, boolean withDataLink ) {
		loadingDocument = true;
		try {
			int elementsStart = json.indexOf( "\"elements\"" );
			// Limiting the page lookups to the header stops element keys such as widthMm and
			// heightMm from being read as the page size.
			String header = elementsStart >= 0 ? json.substring( 0, elementsStart ) : json;
			// Elements are read into a list of their own first, so a file that fails to parse
			// leaves the open document as it was.
			List loaded = new ArrayList<>();
			if ( elementsStart >= 0 ) {
				String elementsJson = json.substring( elementsStart );
				// Each element is a flat object without nested objects; braces inside its quoted
				// strings are skipped.
				Matcher matcher = Pattern.compile( "\\{((?:\"(?:\\\\.|[^\"\\\\])*\"|[^{}\"])*)\\}" ).matcher( elementsJson );
				while ( matcher.find() ) {
					String item = matcher.group( 1 );
					// An unknown type or dataMode name makes valueOf throw, which ends the load
					// and reaches the caller's catch. Only barcodeType has its own fallback, to
					// CODE_128.
					ElementType type = ElementType.valueOf( AppUtils.getJsonString( item, "type", "TEXT" ) );
					double x = AppUtils.getJsonDouble( item, "xMm", 5.0 );
					double y = AppUtils.getJsonDouble( item, "yMm", 5.0 );
					double width = AppUtils.getJsonDouble( item, "widthMm", 20.0 );
					double height = AppUtils.getJsonDouble( item, "heightMm", 6.0 );
					String family = AppUtils.getJsonString( item, "fontFamily", "SansSerif" );
					float fontSize = (float) AppUtils.getJsonDouble( item, "fontSizePt", 10.0 );
					double strokeWidth = AppUtils.getJsonDouble( item, "strokeWidthMm", 0.4 );
					DataMode mode = DataMode.valueOf( AppUtils.getJsonString( item, "dataMode", "FIXED" ) );
					String value = AppUtils.getJsonString( item, "value", "" );
					LabelElement element = new LabelElement( type, x, y, width, height, mode, value );
					// A blank or missing family becomes SansSerif, and a stored family is trimmed.
					element.fontName = family != null && !family.trim().isEmpty() ? family.trim() : "SansSerif";
					element.fontSize = fontSize;
					element.lineWidth = strokeWidth;
					try {
						element.barcodeType = BarcodeType.valueOf( AppUtils.getJsonString( item, "barcodeType", "CODE_128" ) );
					} catch ( IllegalArgumentException ex ) {
						element.barcodeType = BarcodeType.CODE_128;
					}
					element.showText = AppUtils.getJsonBoolean( item, "showBarcodeText", true );
					// Without a stored prefix, an auto-increment element uses its value as the
					// prefix; other elements get SN-.
					element.prefix = AppUtils.getJsonString( item, "prefix", mode == DataMode.AUTO_INCREMENT ? value : "SN-" );
					element.suffix = AppUtils.getJsonString( item, "suffix", "" );
					// These numbers are read as doubles and truncated. Step is raised to at least
					// 1, while start and padDigits are taken as stored.
					element.start = (long) AppUtils.getJsonDouble( item, "startNum", 1.0 );
					element.digits = (int) AppUtils.getJsonDouble( item, "padDigits", 4.0 );
					element.step = Math.max( 1, (int) AppUtils.getJsonDouble( item, "step", 1.0 ) );
					loaded.add( element );
				}
			}
			paperWidthMm = AppUtils.getJsonDouble( header, "widthMm", 50.0 );
			paperHeightMm = AppUtils.getJsonDouble( header, "heightMm", 30.0 );
			offsetXMm = AppUtils.getJsonDouble( header, "offsetXMm", 0.0 );
			offsetYMm = AppUtils.getJsonDouble( header, "offsetYMm", 0.0 );
			// A missing or smaller value becomes 1. The double is truncated, so 2.9 is read as 2.
			copiesPerRow = Math.max( 1, (int) AppUtils.getJsonDouble( header, "copiesPerRow", 1.0 ) );
			paperWidthSpinner.setValue( paperWidthMm );
			paperHeightSpinner.setValue( paperHeightMm );
			// The preset combo always moves to the custom entry, even for a size that matches a
			// preset. loadingDocument keeps applyPresetSelection from acting on this change.
			presetCombo.setSelectedIndex( presetCombo.getItemCount() - 1 );
			elements.clear();
			elements.addAll( loaded );
			// Only opening a file drops the old data and restores the data link. Undo and redo
			// pass false, so the table they find stays loaded.
			if ( withDataLink ) {
				clearData();
				String path = AppUtils.getJsonString( header, "filePath", "" );
				if ( path.isEmpty() ) {
					// Older files stored the link as csvPath.
					path = AppUtils.getJsonString( header, "csvPath", "" );
				}
				restoreDataLink( path, AppUtils.getJsonString( header, "relativeFileName", "" ) );
			}
			canvas.updatePreferredSize();
			// The first element is selected after a load, or nothing when the document is empty.
			selectElement( elements.isEmpty() ? null : (LabelElement) elements.get( 0 ) );
			columnHeader.repaint();
			rowHeader.repaint();
		} finally {
			loadingDocument = false;
		}
	}

	// Tries the stored absolute path first, then the file name next to the label file.
	private void restoreDataLink( String path, String relativeName ) {
		if ( ( path == null || path.isEmpty() ) && ( relativeName == null || relativeName.isEmpty() ) ) {
			return;
		}
		File found = null;
		if ( path != null && !path.isEmpty() ) {
			File absoluteFile = new File( path );
			if ( absoluteFile.exists() && absoluteFile.isFile() ) {
				found = absoluteFile;
			}
		}
		if ( found == null && currentFile != null && relativeName != null && !relativeName.isEmpty() ) {
			// Resolved against the label file's folder. Every caller sets currentFile before
			// calling loadDocument, so the folder is that of the file being opened.
			File siblingFile = new File( currentFile.getParentFile(), relativeName );
			if ( siblingFile.exists() && siblingFile.isFile() ) {
				found = siblingFile;
			}
		}
		if ( found != null ) {
			importDataFile( found );
			return;
		}
		dataFilePath = path;
		dataStatusLabel.setText( String.format( config.getString( "ccFrame.dataLinkMissing" ), relativeName ) );
	}

	/**
	 * Returns true when the caller may drop the current document: there are no unsaved changes, or
	 * Save was chosen and succeeded, or the result was anything other than 0 or 2. Choice 0 saves
	 * first and returns the result of that save, and choice 2 cancels.
	 */
	private boolean confirmDiscardChanges() {
		if ( !unsavedChanges ) {
			return true;
		}
		int choice = new com.garsazo.labelout.app.AppUtils( this, config.getString( "ccFrame.unsavedConfirmMsg" ), config.getString( "ccFrame.unsavedConfirmTitle" ),
				config.getString( "ccFrame.save" ), null, config.getString( "ccFrame.dontSave" ), null, config.getString( "button.cancel" ), null ).showDialog();
		if ( choice == 2 ) {
			return false;
		}
		if ( choice == 0 ) {
			return saveDocument( false );
		}
		return true;
	}

	/**
	 * Reads the chosen file as UTF-8 and replaces the document together with its data link.
	 * currentFile is set before loading so restoreDataLink can look for the data file beside the
	 * new label file, and set back when the file cannot be read.
	 */
	private void openDocument() {
		if ( !confirmDiscardChanges() ) {
			return;
		}
		JFileChooser chooser = new JFileChooser( currentFile != null ? currentFile.getParentFile() : null );
		chooser.setFileFilter( new FileNameExtensionFilter( config.getString( "ccFrame.lblFileFilter" ), "lbo" ) );
		if ( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			File selectedFile = chooser.getSelectedFile();
			File openFile = currentFile;
			try {
				String json = Files.readString( selectedFile.toPath(), StandardCharsets.UTF_8 );
				currentFile = selectedFile;
				loadDocument( json, true );
				resetUndoHistory();
				addRecentFile( selectedFile );
				rebuildRecentFilesMenu();
			} catch ( Exception ex ) {
				currentFile = openFile;
				showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.openFileFailed" ), ex.getMessage() ) );
			}
		}
	}

	/**
	 * Writes to currentFile, or asks for a path when there is none or Save As was chosen, and
	 * returns whether the file was written. A missing .lbo extension is appended, compared
	 * ignoring case, so a name ending in .LBO is kept as it is. An existing file is overwritten
	 * without a prompt.
	 */
	private boolean saveDocument( boolean saveAs ) {
		File target = currentFile;
		if ( saveAs || target == null ) {
			JFileChooser chooser = new JFileChooser( currentFile != null ? currentFile.getParentFile() : null );
			chooser.setFileFilter( new FileNameExtensionFilter( config.getString( "ccFrame.lblSaveFilter" ), "lbo" ) );
			chooser.setSelectedFile( new File( currentFile != null ? currentFile.getName() : config.getString( "ccFrame.defaultSaveName" ) ) );
			if ( chooser.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION ) {
				return false;
			}
			target = chooser.getSelectedFile();
			if ( !target.getName().toLowerCase( Locale.ROOT ).endsWith( ".lbo" ) ) {
				target = new File( target.getParentFile(), target.getName() + ".lbo" );
			}
		}
		try {
			Files.writeString( target.toPath(), serializeDocument(), StandardCharsets.UTF_8 );
			currentFile = target;
			unsavedChanges = false;
			updateTitle();
			addRecentFile( target );
			rebuildRecentFilesMenu();
			return true;
		} catch ( Exception ex ) {
			showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.saveFileFailed" ), ex.getMessage() ) );
			return false;
		}
	}

	// HTML menu title; macOS menus show plain text.
	private static String menuTitle( String text, String color, boolean bold ) {
		if ( AppUtils.isMac() ) {
			return text;
		}
		String escaped = escapeHtml( text );
		String html = bold ? "<b>" + escaped + "</b>" : escaped;
		if ( color != null && !color.isEmpty() ) {
			html = "<font color='" + color + "'>" + html + "</font>";
		}
		return "<html>" + html + "</html>";
	}

	/**
	 * The ampersand is replaced first, so the entities added for the other characters are not
	 * escaped a second time. Null gives an empty string.
	 */
	private static String escapeHtml( String text ) {
		if ( text == null ) {
			return "";
		}
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
	}

	/**
	 * Six screen pixels per millimetre at 100% zoom; at 150% one millimetre is 9 pixels.
	 */
	final double pixelsPerMm() {
		return 6.0 * zoomScale;
	}

	/**
	 * Rounds to the nearest 5% and clamps to 50–350%, then updates the combo, the canvas size and
	 * the rulers. Example: 1.37 becomes round(27.4) / 20 = 1.35, and 4.0 becomes 3.5. A change
	 * below 0.001 returns early and skips the relayout.
	 */
	private void setZoom( double scale ) {
		double zoom = Math.max( 0.5, Math.min( 3.5, Math.round( scale * 20.0 ) / 20.0 ) );
		if ( Math.abs( zoom - zoomScale ) < 0.001 ) {
			return;
		}
		zoomScale = zoom;
		suppressZoomListener = true;
		// The combo is rewritten with the rounded value, so typing 137% leaves 135% showing.
		zoomCombo.setSelectedItem( (int) Math.round( zoomScale * 100.0 ) + "%" );
		suppressZoomListener = false;
		canvas.updatePreferredSize();
		columnHeader.revalidate();
		rowHeader.revalidate();
		canvas.repaint();
		columnHeader.repaint();
		rowHeader.repaint();
	}

	/**
	 * Gives the text an element shows for a label index and a data row: the fixed text, the
	 * auto-increment value for that index, or the bound column's value. A column missing from the
	 * row, or no row at all, yields the column name in braces as a placeholder, with a localized
	 * default name when the column is blank. A row that has the column with an empty value yields
	 * the empty string.
	 */
	private String resolveValue( LabelElement element, int index, LabelRow row ) {
		switch ( element.dataMode ) {
			case FIXED:
				return element.text;
			case AUTO_INCREMENT:
				return element.formatValue( index );
			case COLUMN_BINDING:
				if ( row != null && row.values.containsKey( element.text ) ) {
					return row.getValue( element.text );
				}
				return "{" + ( element.text.isEmpty() ? config.getString( "ccFrame.defaultColumnName" ) : element.text ) + "}";
			default:
				return "";
		}
	}

	/**
	 * Draws every element in list order, so later elements paint over earlier ones. scale converts
	 * millimetres into device units; printLabels passes points per millimetre. Each case restores
	 * the clip or stroke it changes so nothing leaks into the next element.
	 */
	final void paintElements( Graphics2D g, double scale, int index, LabelRow row ) {
		for ( LabelElement element : (List<LabelElement>) elements ) {
			double left = element.x * scale;
			double top = element.y * scale;
			double width = element.w * scale;
			double height = element.h * scale;
			switch ( element.type ) {
				case TEXT: {
					g.setColor( Color.BLACK );
					// Points to millimetres: 25.4 / 72.
					float fontPx = (float) ( element.fontSize * 0.35277777777777775 * scale );
					String family = element.fontName;
					String fontFamily;
					if ( family != null && !family.trim().isEmpty() ) {
						String trimmed = family.trim();
						// Logical families are used as typed. Any other family is used only when
						// an installed family has exactly that name; otherwise SansSerif is used.
						fontFamily = !"SansSerif".equalsIgnoreCase( trimmed ) && !"Serif".equalsIgnoreCase( trimmed )
								&& !"Monospaced".equalsIgnoreCase( trimmed ) ? ( systemFontNames.contains( trimmed ) ? trimmed : "SansSerif" ) : trimmed;
					} else {
						fontFamily = "SansSerif";
					}
					// Text is always bold and at least 6 units in size after rounding.
					g.setFont( new Font( fontFamily, Font.BOLD, Math.max( 6, Math.round( fontPx ) ) ) );
					FontMetrics metrics = g.getFontMetrics();
					Shape clip = g.getClip();
					// The clip cuts long text at the element's edge. The baseline sits one ascent
					// below the top, and the text starts 0.3 mm in from the left.
					g.clip( new Rectangle2D.Double( left, top, width, height ) );
					g.drawString( resolveValue( element, index, row ), (float) ( left + scale * 0.3 ), (float) ( top + metrics.getAscent() ) );
					g.setClip( clip );
					break;
				}
				case BARCODE: {
					String value = resolveValue( element, index, row );
					// A blank value cannot be encoded, so the box shows the localized
					// empty-barcode error instead.
					if ( value == null || value.trim().isEmpty() ) {
						drawError( g, config.getString( "ccFrame.emptyBarcodeError" ), left, top, width, height );
						break;
					}
					try {
						Symbol symbol = createSymbol( element.barcodeType, value.trim(), element.showText );
						int symbolWidth = symbol.getWidth();
						int symbolHeight = symbol.getHeight();
						if ( symbolWidth > 0 && symbolHeight > 0 ) {
							Graphics2D barcodeGraphics = (Graphics2D) g.create();
							// Antialiasing is off for shapes so bar edges stay sharp, while text
							// antialiasing stays on for the human-readable line. These hints apply
							// only to a copy of g, which is disposed afterwards.
							barcodeGraphics.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
							barcodeGraphics.setRenderingHint( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );
							barcodeGraphics.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
							if ( element.barcodeType == BarcodeType.QR_CODE ) {
								// QR codes keep their aspect ratio and are centred.
								double fit = Math.min( width / symbolWidth, height / symbolHeight );
								barcodeGraphics.translate( left + ( width - symbolWidth * fit ) / 2.0, top + ( height - symbolHeight * fit ) / 2.0 );
								barcodeGraphics.scale( fit, fit );
							} else {
								barcodeGraphics.translate( left, top );
								barcodeGraphics.scale( width / symbolWidth, height / symbolHeight );
							}
							// Rendered at magnification 1 because the transform above already maps
							// symbol units into the box.
							new Java2DRenderer( barcodeGraphics, 1.0, null, uk.org.okapibarcode.graphics.Color.BLACK ).render( symbol );
							barcodeGraphics.dispose();
						}
					} catch ( IllegalArgumentException ex ) {
						drawError( g, ex.getMessage(), left, top, width, height );
					} catch ( OkapiException ex ) {
						drawError( g, config.getString( "ccFrame.unsupportedCharError" ), left, top, width, height );
					}
					break;
				}
				case H_LINE:
				case V_LINE: {
					g.setColor( Color.BLACK );
					float strokeWidth = Math.max( 0.8F, (float) ( element.lineWidth * scale ) );
					Stroke stroke = g.getStroke();
					g.setStroke( new BasicStroke( strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER ) );
					if ( element.type == ElementType.H_LINE ) {
						g.draw( new Line2D.Double( left, top, left + width, top ) );
					} else {
						g.draw( new Line2D.Double( left, top, left, top + height ) );
					}
					g.setStroke( stroke );
					break;
				}
				case BOX: {
					g.setColor( Color.BLACK );
					float strokeWidth = Math.max( 0.8F, (float) ( element.lineWidth * scale ) );
					Stroke stroke = g.getStroke();
					g.setStroke( new BasicStroke( strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER ) );
					g.draw( new Rectangle2D.Double( left, top, width, height ) );
					g.setStroke( stroke );
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Builds the Okapi Barcode symbol for content; every type other than EAN_13 and QR_CODE is
	 * encoded as Code 128. Font size and bar height are in symbol units, because painting rescales
	 * the whole symbol to the element box.
	 */
	private Symbol createSymbol( BarcodeType type, String content, boolean showText ) {
		switch ( type ) {
			case EAN_13: {
				// Accepts exactly 12 or 13 digits. With 13 the last digit is dropped before
				// encoding, so 4891001000018 is encoded from 489100100001, and a wrong final digit
				// does not reach the symbol.
				if ( !content.matches( "\\d{12,13}" ) ) {
					throw new IllegalArgumentException( config.getString( "ccFrame.ean13DigitsError" ) );
				}
				// The check digit is computed by the encoder.
				String digits = content.length() == 13 ? content.substring( 0, 12 ) : content;
				Ean ean = new Ean();
				ean.setMode( Ean.Mode.EAN13 );
				ean.setFontName( "Monospaced" );
				ean.setFontSize( 9 );
				ean.setBarHeight( 45 );
				ean.setHumanReadableLocation( showText ? HumanReadableLocation.BOTTOM : HumanReadableLocation.NONE );
				ean.setContent( digits );
				return ean;
			}
			case QR_CODE: {
				QrCode code = new QrCode();
				// QR symbols use error-correction level M; their size follows from the content
				// length.
				code.setPreferredEccLevel( QrCode.EccLevel.M );
				code.setContent( content );
				return code;
			}
			default: {
				Code128 code = new Code128();
				code.unsetCc();
				code.setFontName( "Monospaced" );
				code.setFontSize( 9 );
				code.setBarHeight( 45 );
				code.setHumanReadableLocation( showText ? HumanReadableLocation.BOTTOM : HumanReadableLocation.NONE );
				code.setContent( content );
				return code;
			}
		}
	}

	/**
	 * Fills the element box pale red, draws a red outline and writes message roughly centred
	 * vertically and clipped to the box. All of this happens on a copy of g, so the caller's
	 * colour, font and clip are untouched.
	 */
	private static void drawError( Graphics2D g, String message, double left, double top, double width, double height ) {
		Graphics2D errorGraphics = (Graphics2D) g.create();
		errorGraphics.setColor( new Color( 255, 240, 240 ) );
		errorGraphics.fill( new Rectangle2D.Double( left, top, width, height ) );
		errorGraphics.setColor( new Color( 210, 50, 50 ) );
		errorGraphics.draw( new Rectangle2D.Double( left, top, width, height ) );
		errorGraphics.setFont( new Font( "SansSerif", Font.PLAIN, 10 ) );
		FontMetrics metrics = errorGraphics.getFontMetrics();
		Shape clip = errorGraphics.getClip();
		errorGraphics.clip( new Rectangle2D.Double( left, top, width, height ) );
		errorGraphics.drawString( message, (float) ( left + 4.0 ), (float) ( top + ( height + metrics.getAscent() ) / 2.0 - 2.0 ) );
		errorGraphics.setClip( clip );
		errorGraphics.dispose();
	}

	// Warns when a barcode module would be narrower than 0.125 mm.
	private void updateBarcodeWarning() {
		if ( barcodeWarningLabel == null ) {
			return;
		}
		barcodeWarningLabel.setForeground( warningColor() );
		if ( selectedElement != null && selectedElement.type == ElementType.BARCODE ) {
			String value = resolveValue( selectedElement, selectedRowIndex, tableModel.getRow( selectedRowIndex ) );
			if ( value != null && !value.trim().isEmpty() ) {
				try {
					Symbol symbol = createSymbol( selectedElement.barcodeType, value.trim(), selectedElement.showText );
					if ( symbol.getWidth() > 0 ) {
						double sizeMm = selectedElement.barcodeType == BarcodeType.QR_CODE ? Math.min( selectedElement.w, selectedElement.h ) : selectedElement.w;
						if ( sizeMm / symbol.getWidth() < 0.125 ) {
							barcodeWarningLabel.setText( config.getString( "ccFrame.barcodeDenseWarning" ) );
							barcodeWarningLabel.setVisible( true );
							return;
						}
					}
				} catch ( Exception ex ) {
					// An invalid barcode is shown on the canvas instead.
				}
			}
		}
		barcodeWarningLabel.setVisible( false );
	}

	/**
	 * Appends a marker character that differs between the shown and hidden table states.
	 */
	private String dataToggleText( boolean expanded ) {
		return config.getString( "ccFrame.tbDataTable" ) + ( expanded ? "\u25be" : "\u25b8" );
	}

	private JButton createToolbarButton( String text, String iconPath, String iconName, String tooltip ) {
		JButton button = new JButton( text, loadIcon( iconPath, iconName, 22 ) );
		styleToolbarButton( button, tooltip );
		return button;
	}

	/**
	 * Puts the text under the icon and sets a maximum size of 62 px high and the larger of 54 px
	 * or the preferred width plus 4, so buttons line up in the box-based toolbar without
	 * stretching.
	 */
	private static void styleToolbarButton( AbstractButton button, String tooltip ) {
		button.setFocusable( false );
		button.setToolTipText( tooltip );
		button.setHorizontalTextPosition( AbstractButton.CENTER );
		button.setVerticalTextPosition( AbstractButton.BOTTOM );
		button.setIconTextGap( 4 );
		button.setFont( button.getFont().deriveFont( 12.0F ) );
		button.setMargin( new Insets( 4, 10, 4, 10 ) );
		Dimension preferredSize = button.getPreferredSize();
		button.setMaximumSize( new Dimension( Math.max( 54, preferredSize.width + 4 ), 62 ) );
	}

	private JButton createSmallButton( String iconPath, String iconName, String tooltip ) {
		JButton button = new JButton( smallIcon( iconPath, iconName ) );
		button.setFocusable( false );
		button.setToolTipText( tooltip );
		button.setMargin( new Insets( 2, 6, 2, 6 ) );
		button.setMaximumSize( new Dimension( 30, 24 ) );
		return button;
	}

	/**
	 * A vertical rule of the given height with 6 px gaps on both sides. The maximum size stops the
	 * toolbar's layout from stretching it.
	 */
	private void addToolbarSeparator( JToolBar toolbar, int height ) {
		toolbar.add( Box.createHorizontalStrut( 6 ) );
		JSeparator separator = new JSeparator( JSeparator.VERTICAL );
		separator.setPreferredSize( new Dimension( 2, height ) );
		separator.setMaximumSize( new Dimension( 2, height ) );
		separator.setForeground( borderColor() );
		toolbar.add( separator );
		toolbar.add( Box.createHorizontalStrut( 6 ) );
	}

	private Icon smallIcon( String path, String name ) {
		return loadIcon( path, name, 16 );
	}

	// Falls back to a drawn icon when the image can't be loaded.
	private Icon loadIcon( String path, String name, int size ) {
		try {
			Icon icon = IconLoader.loadIcon( path );
			if ( icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0 ) {
				return icon;
			}
		} catch ( Exception ex ) {
			// Use the drawn icon.
		}
		return new PlaceholderIcon( this, size, name );
	}

	/**
	 * Recomputes the canvas size for the current paper and zoom, then repaints the canvas and both
	 * rulers.
	 */
	private void refreshCanvas() {
		canvas.updatePreferredSize();
		canvas.repaint();
		columnHeader.repaint();
		rowHeader.repaint();
	}

	/**
	 * Hiding only hides the table panel. Showing it also resets the divider to 68% of the split
	 * height and updates the toggle caption.
	 */
	private void setTableVisible( boolean visible ) {
		tablePanel.setVisible( visible );
		if ( visible ) {
			splitPane.setDividerLocation( 0.68 );
		}
		dataToggleButton.setText( dataToggleText( visible ) );
		splitPane.revalidate();
	}

	/**
	 * Drops the data link and all rows, moves the preview back to row 0 and empties the column
	 * choices. The combo is cleared under suppressListeners, because removing its items changes
	 * its selection and would otherwise write an empty column name into the selected element.
	 */
	private void clearData() {
		dataFilePath = "";
		tableModel.setData( Collections.emptyList(), Collections.emptyList() );
		selectedRowIndex = 0;
		dataStatusLabel.setText( config.getString( "ccFrame.noDataLoaded" ) );
		unloadDataButton.setEnabled( false );
		suppressListeners = true;
		if ( columnNameCombo != null ) {
			columnNameCombo.removeAllItems();
		}
		suppressListeners = false;
	}

	/**
	 * Loads four built-in rows under the columns the sample layout binds to. dataFilePath is
	 * cleared so a save does not link to any file.
	 */
	private void loadSampleData() {
		dataFilePath = "";
		List headers = Arrays.asList( new String[] { "SKU", "Product_Name", "Price" } );
		List rows = new ArrayList<>();
		rows.add( sampleRow( "4891001000018", "Wireless Mouse", "$ 19.90" ) );
		rows.add( sampleRow( "4891001000025", "USB-C Cable 1m", "$ 9.50" ) );
		rows.add( sampleRow( "4891001000032", "Stainless Mug 350ml", "$ 14.00" ) );
		rows.add( sampleRow( "4891001000049", "Notebook A5", "$ 6.80" ) );
		loadData( config.getString( "ccFrame.sampleDataName" ), headers, rows );
	}

	private static LabelRow sampleRow( String sku, String productName, String price ) {
		LabelRow row = new LabelRow();
		row.setValue( "SKU", sku );
		row.setValue( "Product_Name", productName );
		row.setValue( "Price", price );
		return row;
	}

	/**
	 * Chooses the reader by extension, compared ignoring case: .xlsx and .xls go through the
	 * workbook reader, and everything else is read as UTF-8 CSV. A file without a header row is
	 * rejected with a message and leaves the current data in place. On success the table is shown
	 * if it was hidden. Read errors are reported here and never thrown, so callers need no
	 * handling.
	 */
	private void importDataFile( File file ) {
		try {
			String name = file.getName().toLowerCase( Locale.ROOT );
			SheetData data;
			if ( !name.endsWith( ".xlsx" ) && !name.endsWith( ".xls" ) ) {
				data = readCsv( file );
			} else {
				data = readWorkbook( file );
			}
			if ( data.headers.isEmpty() ) {
				showMessage( config.getString( "ccFrame.errorTitle" ), config.getString( "ccFrame.noHeaderRowMsg" ) );
				return;
			}
			dataFilePath = file.getAbsolutePath();
			loadData( file.getName(), data.headers, data.rows );
			if ( tablePanel.isVisible() ) {
				return;
			}
			dataToggleButton.setSelected( true );
			setTableVisible( true );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.readSpreadsheetFailed" ), ex.getMessage() ) );
		}
	}

	// First sheet only; the first non-empty row holds the column names.
	private static SheetData readWorkbook( File file ) throws IOException {
		SheetData data = new SheetData();
		try ( Workbook workbook = WorkbookFactory.create( file, null, true ) ) {
			if ( workbook.getNumberOfSheets() == 0 ) {
				return data;
			}
			Sheet sheet = workbook.getSheetAt( 0 );
			DataFormatter formatter = new DataFormatter();
			FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			boolean headerRead = false;
			for ( Row row : sheet ) {
				short lastCellNum;
				// Rows with no cells, where getLastCellNum is -1 or 0, are skipped before the
				// header too, so leading blank rows are passed over.
				if ( row == null || ( lastCellNum = row.getLastCellNum() ) <= 0 ) {
					continue;
				}
				if ( !headerRead ) {
					for ( int column = 0; column < lastCellNum; column++ ) {
						String header = cellText( row.getCell( column ), formatter, evaluator );
						if ( header.isEmpty() ) {
							// Example: an empty third header cell becomes Column_3.
							header = "Column_" + ( column + 1 );
						}
						data.headers.add( header );
					}
					headerRead = true;
					continue;
				}
				LabelRow dataRow = new LabelRow();
				boolean hasValue = false;
				for ( int column = 0; column < data.headers.size(); column++ ) {
					String value = cellText( row.getCell( column ), formatter, evaluator );
					if ( !value.isEmpty() ) {
						hasValue = true;
					}
					dataRow.setValue( (String) data.headers.get( column ), value );
				}
				if ( hasValue ) {
					data.rows.add( dataRow );
				}
			}
		}
		return data;
	}

	/**
	 * Formats the cell as the sheet displays it, evaluating formulas. If evaluation throws, the
	 * formatter is used without an evaluator, which gives the formula text instead of its result.
	 * A missing cell gives an empty string.
	 */
	private static String cellText( Cell cell, DataFormatter formatter, FormulaEvaluator evaluator ) {
		if ( cell == null ) {
			return "";
		}
		try {
			return formatter.formatCellValue( cell, evaluator ).trim();
		} catch ( Exception ex ) {
			return formatter.formatCellValue( cell ).trim();
		}
	}

	/**
	 * The first line is the header. Blank lines are skipped, short rows are padded with empty
	 * strings, values beyond the header count are dropped, and rows whose values are all empty are
	 * skipped. An empty file gives no headers, which importDataFile rejects.
	 */
	private static SheetData readCsv( File file ) throws IOException {
		SheetData data = new SheetData();
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( new FileInputStream( file ), StandardCharsets.UTF_8 ) ) ) {
			String headerLine = reader.readLine();
			if ( headerLine == null ) {
				return data;
			}
			// Skip a UTF-8 byte order mark.
			if ( headerLine.startsWith( "\ufeff" ) ) {
				headerLine = headerLine.substring( 1 );
			}
			data.headers.addAll( parseCsvLine( headerLine ) );
			String line;
			while ( ( line = reader.readLine() ) != null ) {
				if ( line.trim().isEmpty() ) {
					continue;
				}
				List values = parseCsvLine( line );
				LabelRow dataRow = new LabelRow();
				boolean hasValue = false;
				for ( int column = 0; column < data.headers.size(); column++ ) {
					String value = column < values.size() ? (String) values.get( column ) : "";
					if ( !value.isEmpty() ) {
						hasValue = true;
					}
					dataRow.setValue( (String) data.headers.get( column ), value );
				}
				if ( hasValue ) {
					data.rows.add( dataRow );
				}
			}
		}
		return data;
	}

	/**
	 * Splits on commas outside double quotes; the quote characters themselves are dropped and
	 * every field is trimmed. Example: a,"b, c", d gives three fields, a, "b, c" without quotes,
	 * and d. A line with no commas gives one field.
	 */
	private static List parseCsvLine( String line ) {
		List values = new ArrayList<>();
		StringBuilder builder = new StringBuilder();
		boolean inQuotes = false;
		for ( int i = 0; i < line.length(); i++ ) {
			char ch = line.charAt( i );
			if ( ch == '"' ) {
				inQuotes = !inQuotes;
			} else if ( ch == ',' && !inQuotes ) {
				values.add( builder.toString().trim() );
				builder.setLength( 0 );
			} else {
				builder.append( ch );
			}
		}
		values.add( builder.toString().trim() );
		return values;
	}

	/**
	 * Replaces the table contents, limits the first table column to 55 px, selects the first row
	 * and refills the column combo under suppressListeners. updatePropertiesPanel then puts the
	 * selected element's column name back into the combo, and the unload button is enabled only
	 * when rows exist.
	 */
	private void loadData( String name, List headers, List rows ) {
		tableModel.setData( headers, rows );
		if ( dataTable.getColumnModel().getColumnCount() > 0 ) {
			dataTable.getColumnModel().getColumn( 0 ).setMaxWidth( 55 );
		}
		selectedRowIndex = 0;
		if ( !rows.isEmpty() ) {
			dataTable.setRowSelectionInterval( 0, 0 );
		}
		dataStatusLabel.setText( String.format( config.getString( "ccFrame.loadedDataStatus" ), name, rows.size() ) );
		suppressListeners = true;
		columnNameCombo.removeAllItems();
		for ( String header : (List<String>) headers ) {
			columnNameCombo.addItem( header );
		}
		suppressListeners = false;
		unloadDataButton.setEnabled( !rows.isEmpty() );
		updatePropertiesPanel();
		canvas.repaint();
	}

	/**
	 * Asks for copies and offsets, stores changed values as one undoable edit, prints, and then
	 * offers to advance serial numbers. Bound printing applies only when some element is bound to
	 * a column and at least one row is checked: the total is checked rows × copies per row.
	 * Otherwise the user enters a total and no row is used. Unregistered copies print at most five
	 * labels. Example: 3 checked rows with 4 copies print 12 labels, and the row changes every
	 * fourth page.
	 */
	private void showPrintDialog() {
		boolean trial = !LicenseManager.isLicensed();
		boolean hasBinding = elements.stream().anyMatch( element -> ( (LabelElement) element ).dataMode == DataMode.COLUMN_BINDING );
		List autoIncElements = new ArrayList<>();
		for ( LabelElement element : (List<LabelElement>) elements ) {
			// Shapes never count, whatever their data mode, because they print no value.
			if ( !element.isShape() && element.dataMode == DataMode.AUTO_INCREMENT ) {
				autoIncElements.add( element );
			}
		}
		List checkedRows = tableModel.getSelectedRows();
		boolean bindRows = hasBinding && !checkedRows.isEmpty();
		JSpinner copiesSpinner = new JSpinner( new SpinnerNumberModel( copiesPerRow, 1, 500, 1 ) );
		JSpinner totalSpinner = new JSpinner( new SpinnerNumberModel( 10, 1, 10000, 1 ) );
		JSpinner offsetXSpinner = new JSpinner( new SpinnerNumberModel( offsetXMm, -20.0, 20.0, 0.5 ) );
		JSpinner offsetYSpinner = new JSpinner( new SpinnerNumberModel( offsetYMm, -20.0, 20.0, 0.5 ) );
		// With a fixed printer configured, the dialog names it and offers a one-time switch to the
		// system print dialog.
		boolean hasPrinter = printerName != null && !printerName.trim().isEmpty();
		JCheckBox choosePrinterBox = new JCheckBox( config.getString( "ccFrame.choosePrinterThisTime" ) );
		JPanel panel = new JPanel( new GridLayout( 0, 2, 8, 8 ) );
		if ( hasPrinter ) {
			panel.add( new JLabel( config.getString( "ccFrame.targetPrinterLabel" ) ) );
			JLabel printerLabel = new JLabel( printerName.trim() );
			printerLabel.setFont( printerLabel.getFont().deriveFont( Font.BOLD ) );
			panel.add( printerLabel );
			panel.add( new JLabel( "" ) );
			panel.add( choosePrinterBox );
		}
		if ( bindRows ) {
			panel.add( new JLabel( config.getString( "ccFrame.checkedRowsLabel" ) ) );
			panel.add( new JLabel( String.format( config.getString( "ccFrame.rowsCount" ), checkedRows.size() ) ) );
			panel.add( new JLabel( config.getString( "ccFrame.copiesPerRowLabel" ) ) );
			panel.add( copiesSpinner );
		} else {
			panel.add( new JLabel( config.getString( "ccFrame.totalCopiesLabel" ) ) );
			panel.add( totalSpinner );
		}
		panel.add( new JLabel( config.getString( "ccFrame.offsetXLabel" ) ) );
		panel.add( offsetXSpinner );
		panel.add( new JLabel( config.getString( "ccFrame.offsetYLabel" ) ) );
		panel.add( offsetYSpinner );
		if ( trial ) {
			// The trial version prints at most five labels.
			JLabel limitLabel = new JLabel( String.format( config.getString( "ccFrame.trialPrintLimitHint" ), 5 ) );
			limitLabel.setForeground( warningColor() );
			limitLabel.setFont( limitLabel.getFont().deriveFont( Font.PLAIN, 11.0F ) );
			panel.add( limitLabel );
			panel.add( new JLabel( "" ) );
		}
		String title = String.format( config.getString( "ccFrame.printDialogTitle" ), paperWidthMm, paperHeightMm );
		if ( new com.garsazo.labelout.app.AppUtils( this, panel, title, config.getString( "button.ok" ), config.getString( "button.cancel" ), null, null ).showDialog() != 0 ) {
			return;
		}
		double newOffsetX = ( (Number) offsetXSpinner.getValue() ).doubleValue();
		double newOffsetY = ( (Number) offsetYSpinner.getValue() ).doubleValue();
		// Without bound rows copies is 1, and printLabels then gives every page no row.
		int copies = bindRows ? ( (Number) copiesSpinner.getValue() ).intValue() : 1;
		// Offsets count as changed only when they differ by more than 0.0001 mm; copies count only
		// when bound rows are used.
		boolean settingsChanged = Math.abs( newOffsetX - offsetXMm ) > 0.0001 || Math.abs( newOffsetY - offsetYMm ) > 0.0001
				|| bindRows && copies != copiesPerRow;
		if ( settingsChanged ) {
			saveUndoSnapshot();
			offsetXMm = newOffsetX;
			offsetYMm = newOffsetY;
			if ( bindRows ) {
				copiesPerRow = copies;
			}
		}
		int total = bindRows ? checkedRows.size() * copies : ( (Number) totalSpinner.getValue() ).intValue();
		int labelCount = trial ? Math.min( 5, total ) : total;
		boolean choosePrinter = hasPrinter && choosePrinterBox.isSelected();
		try {
			if ( !printLabels( labelCount, copies, bindRows, checkedRows, choosePrinter ) ) {
				return;
			}
			// Reached only when a job was obtained and print returned. A cancelled printer dialog
			// has already returned false by this point.
			promptSequenceUpdate( autoIncElements, labelCount );
		} catch ( PrinterException ex ) {
			showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.printFailed" ), ex.getMessage() ) );
		}
	}

	// One page per label; 2.834645669291339 is points per millimetre.
	private boolean printLabels( int labelCount, int copies, boolean bindRows, List rows, boolean choosePrinter ) throws PrinterException {
		String jobName = "LabelOut_" + (int) paperWidthMm + "x" + (int) paperHeightMm + "mm";
		PrinterJob job = createPrinterJob( jobName, choosePrinter );
		if ( job == null ) {
			return false;
		}
		double widthPt = paperWidthMm * 2.834645669291339;
		double heightPt = paperHeightMm * 2.834645669291339;
		Paper paper = new Paper();
		paper.setSize( widthPt, heightPt );
		paper.setImageableArea( 0.0, 0.0, widthPt, heightPt );
		PageFormat format = new PageFormat();
		format.setOrientation( PageFormat.PORTRAIT );
		format.setPaper( paper );
		Book book = new Book();
		book.append( ( graphics, pageFormat, pageIndex ) -> {
			// The Book also declares labelCount pages; any index past that ends the job.
			if ( pageIndex >= labelCount ) {
				return Printable.NO_SUCH_PAGE;
			}
			Graphics2D g = (Graphics2D) graphics.create();
			g.translate( offsetXMm * 2.834645669291339, offsetYMm * 2.834645669291339 );
			LabelRow row = null;
			if ( bindRows && rows != null && !rows.isEmpty() ) {
				row = (LabelRow) rows.get( Math.min( rows.size() - 1, pageIndex / Math.max( 1, copies ) ) );
			}
			// pageIndex is the label index, so auto-increment values keep counting across all
			// printed labels, including repeated copies of the same row.
			paintElements( g, 2.834645669291339, pageIndex, row );
			g.dispose();
			return Printable.PAGE_EXISTS;
		}, format, labelCount );
		job.setPageable( book );
		// The wait cursor is restored in finally, even when print throws.
		setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		try {
			job.print();
		} finally {
			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
		return true;
	}

	// Offers to advance the auto-increment start numbers past the printed labels.
	private void promptSequenceUpdate( List autoIncElements, int printed ) {
		if ( !autoIncElements.isEmpty() && printed > 0 ) {
			LabelElement first = (LabelElement) autoIncElements.get( 0 );
			String firstValue = first.formatValue( 0 );
			String lastValue = first.formatValue( printed - 1 );
			String nextValue = first.formatValue( printed );
			String message = String.format( config.getString( "ccFrame.updateSeqPromptMsg" ), printed, firstValue, lastValue, nextValue );
			int choice = new com.garsazo.labelout.app.AppUtils( this, message, config.getString( "ccFrame.updateSeqTitle" ),
					String.format( config.getString( "ccFrame.updateSeqYesOption" ), nextValue ), config.getString( "ccFrame.updateSeqKeepOption" ), null,
					null ).showDialog();
			if ( choice == 0 ) {
				saveUndoSnapshot();
				for ( LabelElement element : (List<LabelElement>) autoIncElements ) {
					element.start += (long) printed * element.step;
				}
				updatePropertiesPanel();
				canvas.repaint();
			}
			return;
		}
		showMessage( config.getString( "ccFrame.infoTitle" ), String.format( config.getString( "ccFrame.sentToPrinterMsg" ), printed ) );
	}

	/**
	 * Runs action for every insert, remove or change in the field's document.
	 */
	private void onTextChange( JTextField field, Runnable action ) {
		field.getDocument().addDocumentListener( new RunnableDocumentListener( this, action ) );
	}

	/**
	 * Shows the card named after the combo's current mode. With no selection or a shape selected,
	 * the card is left alone, since updatePropertiesPanel hides dataModePanel then.
	 */
	private void updateValueCard() {
		CardLayout layout = (CardLayout) valueCardPanel.getLayout();
		if ( selectedElement != null && !selectedElement.isShape() ) {
			DataMode mode = (DataMode) dataModeCombo.getSelectedItem();
			if ( mode != null ) {
				layout.show( valueCardPanel, mode.name() );
			}
		}
	}

	/**
	 * Previews the values for label indexes 0 and 1. For other modes the label is left as it is,
	 * since its card is hidden.
	 */
	private void updateAutoIncPreview( LabelElement element ) {
		if ( element != null && element.dataMode == DataMode.AUTO_INCREMENT ) {
			autoIncPreviewLabel.setForeground( accentColor() );
			autoIncPreviewLabel.setText( String.format( config.getString( "ccFrame.autoIncPreview" ), element.formatValue( 0 ), element.formatValue( 1 ) ) );
		}
	}

	/**
	 * Position and size spinners in millimetres, from −50 to 500 in 0.5 steps. applyProperties
	 * also raises sizes to at least 2 mm.
	 */
	private static JSpinner createPositionSpinner() {
		JSpinner spinner = new JSpinner( new SpinnerNumberModel( 0.0, -50.0, 500.0, 0.5 ) );
		spinner.setPreferredSize( new Dimension( 82, 24 ) );
		spinner.setMaximumSize( new Dimension( 90, 24 ) );
		return spinner;
	}

	/**
	 * Puts the caption in column 0 and the control in column 1 of row gridy, dividing extra width
	 * 48:52. It changes the shared constraints, so callers reset gridwidth, anchor and weights
	 * afterwards as needed.
	 */
	private static void addRow( JPanel panel, GridBagConstraints constraints, int gridy, LabeledControl control ) {
		constraints.gridx = 0;
		constraints.gridy = gridy;
		constraints.weightx = 0.48;
		panel.add( control.label, constraints );
		constraints.gridx = 1;
		constraints.weightx = 0.52;
		panel.add( control.control, constraints );
	}

	/**
	 * Same layout as addRow, but creates the caption label from text.
	 */
	private static void addLabeledRow( JPanel panel, GridBagConstraints constraints, int gridy, String label, Component component ) {
		constraints.gridx = 0;
		constraints.gridy = gridy;
		constraints.weightx = 0.48;
		panel.add( new JLabel( label ), constraints );
		constraints.gridx = 1;
		constraints.weightx = 0.52;
		panel.add( component, constraints );
	}

	/**
	 * The snapshot is taken before the list changes, so undo removes the new element.
	 */
	private void addElement( LabelElement element ) {
		saveUndoSnapshot();
		elements.add( element );
		selectElement( element );
	}

	/**
	 * Every selection change refills the properties panel and repaints the canvas highlight.
	 */
	final void selectElement( LabelElement element ) {
		selectedElement = element;
		updatePropertiesPanel();
		canvas.repaint();
	}

	/**
	 * Does nothing without a selection. The removal is undoable, and the panel is then emptied.
	 */
	final void removeElement() {
		if ( selectedElement != null ) {
			saveUndoSnapshot();
			elements.remove( selectedElement );
			selectElement( null );
		}
	}

	/**
	 * Copies the selected element into the controls and shows only the rows that apply to its
	 * type. Everything runs under suppressListeners so the setValue calls do not loop back through
	 * applyProperties. Lines get one size row captioned as a length: the width for H_LINE and the
	 * height for V_LINE. Show-text is hidden for QR codes, and the data mode with its card is
	 * hidden for shapes and when nothing is selected.
	 */
	final void updatePropertiesPanel() {
		suppressListeners = true;
		boolean hasSelection = selectedElement != null;
		ElementType type = hasSelection ? selectedElement.type : null;
		boolean isText = type == ElementType.TEXT;
		boolean isBarcode = type == ElementType.BARCODE;
		boolean isHLine = type == ElementType.H_LINE;
		boolean isVLine = type == ElementType.V_LINE;
		boolean isBox = type == ElementType.BOX;
		boolean isShape = isHLine || isVLine || isBox;
		propX.setVisible( hasSelection );
		propY.setVisible( hasSelection );
		propWidth.label.setText( config.getString( isHLine ? "ccFrame.propLength" : "ccFrame.propWidth" ) );
		propHeight.label.setText( config.getString( isVLine ? "ccFrame.propLength" : "ccFrame.propHeight" ) );
		propWidth.setVisible( hasSelection && !isVLine );
		propHeight.setVisible( hasSelection && !isHLine );
		propFontFamily.setVisible( isText );
		if ( hasSelection ) {
			fontFamilyCombo.setSelectedItem( selectedElement.fontName != null ? selectedElement.fontName : "SansSerif" );
		}
		updateFontWarning();
		propFontSize.setVisible( isText );
		propStroke.setVisible( isShape );
		propBarcodeType.setVisible( isBarcode );
		// isBarcode is checked first, so selectedElement is never null when barcodeType is read.
		propShowText.setVisible( isBarcode && selectedElement.barcodeType != BarcodeType.QR_CODE );
		if ( barcodeWarningLabel != null ) {
			barcodeWarningLabel.setVisible( isBarcode );
		}
		propDataMode.setVisible( hasSelection && !isShape );
		if ( dataModePanel != null ) {
			dataModePanel.setVisible( hasSelection && !isShape );
		}
		if ( hasSelection ) {
			elementXSpinner.setValue( selectedElement.x );
			elementYSpinner.setValue( selectedElement.y );
			elementWidthSpinner.setValue( selectedElement.w );
			elementHeightSpinner.setValue( selectedElement.h );
			fontFamilyCombo.setSelectedItem( selectedElement.fontName != null ? selectedElement.fontName : "SansSerif" );
			fontSizeSpinner.setValue( (double) selectedElement.fontSize );
			strokeWidthSpinner.setValue( selectedElement.lineWidth );
			barcodeTypeCombo.setSelectedItem( selectedElement.barcodeType );
			showBarcodeTextBox.setSelected( selectedElement.showText );
			dataModeCombo.setSelectedItem( selectedElement.dataMode );
			// Text fields are rewritten only when their text differs, which avoids replacing the
			// document and moving the caret while the user is typing in them.
			if ( !fixedValueField.getText().equals( selectedElement.text ) ) {
				fixedValueField.setText( selectedElement.text );
			}
			// The column combo receives the element's text whatever its mode, since text also
			// holds the column name for bound elements.
			columnNameCombo.setSelectedItem( selectedElement.text );
			if ( !prefixField.getText().equals( selectedElement.prefix ) ) {
				prefixField.setText( selectedElement.prefix );
			}
			if ( !suffixField.getText().equals( selectedElement.suffix ) ) {
				suffixField.setText( selectedElement.suffix );
			}
			startNumberSpinner.setValue( selectedElement.start );
			stepSpinner.setValue( selectedElement.step );
			selectPadDigits( selectedElement.digits );
			updateAutoIncPreview( selectedElement );
		}
		updateValueCard();
		updateBarcodeWarning();
		if ( propX.control.getParent() != null ) {
			propX.control.getParent().revalidate();
			propX.control.getParent().repaint();
		}
		// Cleared last, after all controls hold the selected element's values.
		suppressListeners = false;
	}

	/**
	 * Selects the option with the given digit count, or the first option (no padding) when none
	 * matches, for example 1 or 9 digits.
	 */
	private void selectPadDigits( int digits ) {
		for ( PadDigitsOption option : padOptions ) {
			if ( option.digits == digits ) {
				padDigitsCombo.setSelectedItem( option );
				return;
			}
		}
		if ( padDigitsCombo.getItemCount() > 0 ) {
			padDigitsCombo.setSelectedIndex( 0 );
		}
	}

	// Copies the property controls into the selected element.
	private void applyProperties() {
		if ( suppressListeners || loadingDocument || selectedElement == null ) {
			return;
		}
		saveUndoSnapshotDebounced();
		selectedElement.x = ( (Number) elementXSpinner.getValue() ).doubleValue();
		selectedElement.y = ( (Number) elementYSpinner.getValue() ).doubleValue();
		if ( selectedElement.type != ElementType.V_LINE ) {
			selectedElement.w = Math.max( 2.0, ( (Number) elementWidthSpinner.getValue() ).doubleValue() );
		}
		if ( selectedElement.type != ElementType.H_LINE ) {
			selectedElement.h = Math.max( 2.0, ( (Number) elementHeightSpinner.getValue() ).doubleValue() );
		}
		Object family = fontFamilyCombo.getSelectedItem();
		selectedElement.fontName = family != null && !family.toString().trim().isEmpty() ? family.toString().trim() : "SansSerif";
		updateFontWarning();
		selectedElement.fontSize = ( (Number) fontSizeSpinner.getValue() ).floatValue();
		selectedElement.lineWidth = ( (Number) strokeWidthSpinner.getValue() ).doubleValue();
		BarcodeType barcodeType = (BarcodeType) barcodeTypeCombo.getSelectedItem();
		if ( barcodeType != null ) {
			selectedElement.barcodeType = barcodeType;
		}
		selectedElement.showText = showBarcodeTextBox.isSelected();
		propShowText.setVisible( selectedElement.type == ElementType.BARCODE && selectedElement.barcodeType != BarcodeType.QR_CODE );
		selectedElement.dataMode = (DataMode) dataModeCombo.getSelectedItem();
		if ( selectedElement.dataMode == DataMode.FIXED ) {
			selectedElement.text = fixedValueField.getText();
		} else if ( selectedElement.dataMode == DataMode.COLUMN_BINDING ) {
			Object column = columnNameCombo.getSelectedItem();
			selectedElement.text = column != null ? column.toString() : "";
		} else if ( selectedElement.dataMode == DataMode.AUTO_INCREMENT ) {
			selectedElement.prefix = prefixField.getText();
			selectedElement.suffix = suffixField.getText();
			selectedElement.start = ( (Number) startNumberSpinner.getValue() ).longValue();
			selectedElement.step = ( (Number) stepSpinner.getValue() ).intValue();
			PadDigitsOption option = (PadDigitsOption) padDigitsCombo.getSelectedItem();
			// A missing selection means no padding.
			selectedElement.digits = option != null ? option.digits : 0;
			updateAutoIncPreview( selectedElement );
		}
		updateFontWarning();
		updateBarcodeWarning();
		canvas.repaint();
	}

	/**
	 * Ends the process after the unsaved-changes check; unregistered copies first see the reminder
	 * dialog. Returns false only when the user cancels or a requested save fails.
	 */
	public final boolean exitApplication() {
		if ( confirmDiscardChanges() ) {
			if ( !LicenseManager.isLicensed() ) {
				new UnregisteredDialog( this, config ).setVisible( true );
			}
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			dispose();
			System.exit( 0 );
			return true;
		}
		return false;
	}

	/**
	 * Asks the update service about a newer version when a license ID is stored, and returns
	 * silently when none is. The reply decides the path: a P2- prefix selects a second updater
	 * jar, CHARGEBACK empties the license file, EXPIRE_REGISTRATION shows the renewal offer, and
	 * any other reply is read as a version number. Any exception ends in the same up-to-date
	 * message.
	 */
	public final void checkForUpdate() {
		try {
			if ( com.garsazo.labelout.app.AppUtils.readLicenseProperty( "LICENSE_ID" ) == null || com.garsazo.labelout.app.AppUtils.readLicenseProperty( "LICENSE_ID" ).length() == 0 ) {
				return;
			}
			String updaterJar = "upgrade.jar";
			String productCode = "LAB";
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			HashMap params = new HashMap<>();
			params.put( "cmd", "CHECK" );
			params.put( "product", productCode );
			try {
				// The license ID is sent encrypted, with a flag marking that form. If encryption
				// fails, the stored value is sent instead.
				params.put( "LICENSE_ID", new AesEncryptor().encrypt( com.garsazo.labelout.app.AppUtils.readLicenseProperty( "LICENSE_ID" ) ) );
				params.put( "V2", "true" );
			} catch ( Exception ex ) {
				ex.printStackTrace();
				params.put( "LICENSE_ID", com.garsazo.labelout.app.AppUtils.readLicenseProperty( "LICENSE_ID" ) );
			}
			params.put( "ver", MacFormatter.implementationVersion );
			params.put( "reinstall", "support" );
			String response = com.garsazo.labelout.app.AppUtils.sendRequest( "www.vendor.example/upgrade/get.php", params, true );
			if ( response.toUpperCase().startsWith( "P2-" ) ) {
				updaterJar = "upgrade-2.0.1.jar";
				response = response.substring( 3 );
			}
			if ( response.equalsIgnoreCase( "CHARGEBACK" ) ) {
				try {
					// The license file is replaced by an empty one, and the check ends without a
					// message.
					File licenseFile = new File( AppConfig.dirPath( "license.properties" ) );
					if ( licenseFile.exists() ) {
						licenseFile.delete();
					}
					licenseFile.createNewFile();
				} catch ( IOException ex ) {
					ex.printStackTrace();
				}
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				return;
			}
			if ( response.startsWith( "EXPIRE_REGISTRATION" ) ) {
				try {
					HashMap dateParams = new HashMap<>();
					dateParams.put( "cmd", "UPDATE_DATE" );
					dateParams.put( "product", productCode );
					String latestDate = com.garsazo.labelout.app.AppUtils.sendRequest( "www.vendor.example/upgrade/get.php", dateParams, true );
					String language = config.getLanguage();
					String folder;
					String historyUrl;
					if ( !language.equalsIgnoreCase( "en" ) ) {
						if ( language.equalsIgnoreCase( "zh" ) ) {
							folder = "chi";
							historyUrl = "https://www.vendor.example/chi/labelout-history.php";
						} else if ( language.equalsIgnoreCase( "gb" ) ) {
							folder = "s_chi";
							historyUrl = "https://www.vendor.example/s_chi/labelout-history.php";
						} else {
							folder = "eng";
							historyUrl = "https://www.vendor.example/eng/labelout-history.php";
						}
					} else {
						folder = "eng";
						historyUrl = "https://www.vendor.example/eng/labelout-history.php";
					}
					String upgradeUrl = "https://www.vendor.example/" + folder + "/order-upgrade.php?id="
							+ new AesEncryptor().encrypt( com.garsazo.labelout.app.AppUtils.readLicenseProperty( "LICENSE_ID" ) );
					OpenLinkListener upgradeAction = new OpenLinkListener( this, upgradeUrl );
					OpenSecondLinkListener historyAction = new OpenSecondLinkListener( this, historyUrl );
					String newVersion = "";
					// The new version text is taken from the first v in the reply, if one follows
					// the first character.
					if ( response.indexOf( "v" ) > 0 ) {
						newVersion = response.substring( response.indexOf( "v" ) );
					}
					String[] lines = { config.formatText( "ccFrame.expireLicenseMesgUpdate1", new String[] { newVersion, MacFormatter.implementationVersion } ),
							config.getString( "ccFrame.expireLicenseMesgUpdate2" ) + latestDate + "\n" + config.getString( "ccFrame.expireLicenseMesgUpdate3" )
									+ AppUtils.formatDateString( AppUtils.replaceFirst( response, LicenseManager.STATUS_EXPIRE_REGISTRATION, "" ) )
									+ config.getString( "ccFrame.expireLicenseMesgUpdate4" ) };
					MessageDialogs.showMessageWithButtons( this, config.getString( "ccFrame.expireLicenseUpdate" ), config.getString( "ccFrame.expireLicenseUpdate" ), lines,
							null, config.getString( "ccFrame.purchaseUpgrade" ), IconLoader.loadIcon( "images/purchase_upgrade.png" ), upgradeAction,
							config.getString( "ccFrame.viewLatestChanges" ), IconLoader.loadIcon( "images/search16.png" ), historyAction );
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				return;
			}
			// Versions compare as numbers with the dots removed.
			int currentVersion = 0;
			String currentLabel = MacFormatter.implementationVersion;
			// A CONSOLE build compares as 0; otherwise the part before the first hyphen is used.
			// Example: a current 2.1.3-x gives 213, so a reply of 2.2.0, or 220, counts as newer.
			if ( !MacFormatter.implementationVersion.equalsIgnoreCase( "CONSOLE" ) ) {
				currentLabel = MacFormatter.implementationVersion.substring( 0, MacFormatter.implementationVersion.indexOf( "-" ) );
				currentVersion = Integer.parseInt( AppUtils.replaceAll( currentLabel, ".", "" ) );
			}
			if ( Integer.parseInt( AppUtils.replaceAll( response, ".", "" ) ) > currentVersion ) {
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				UpdateDialog dialog = new UpdateDialog( this, config, currentLabel, response );
				dialog.buildUi();
				if ( dialog.isConfirmed() ) {
					// The updater sets this preference to "init" once it has started.
					Preferences preferences = Preferences.userRoot();
					// The updater is launched with a fixed argument list that differs by platform.
					// After half a second the shared preference is checked; if the updater has not
					// marked it, the update is reported as failed and the editor stays open.
					// Otherwise the mark is reset and the editor exits.
					if ( !AppUtils.isMac() ) {
						new ProcessBuilder( "..\\runtime\\bin\\javaw.exe", "-jar", ".\\" + updaterJar, productCode, "LabelOut.exe", "U243107378303641364",
								MacFormatter.implementationTitle.substring( 0, 4 ) ).start();
					} else {
						new ProcessBuilder( "java", "-jar", AppConfig.getJavaDir() + File.separator + updaterJar, productCode, "LabelOut.cfg",
								"U243107378303641364", MacFormatter.implementationTitle.substring( 0, 4 ), AppConfig.getBundleRoot() ).start();
					}
					Thread.sleep( 500L );
					if ( !preferences.get( "U243107378303641364", "" ).equalsIgnoreCase( "init" ) ) {
						String[] lines = { config.getString( "ccFrame.updateCannotInit" ) };
						MessageDialogs.showMessage( this, config.getString( "updateFrame.update" ), config.getString( "ccFrame.updateFail" ), lines );
						setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
						return;
					}
					preferences.put( "U243107378303641364", "false" );
					Thread.sleep( 500L );
					setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
					dispose();
					System.exit( 0 );
				}
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				return;
			}
			String[] lines = { config.getString( "updateFrame.isLatest" ) };
			MessageDialogs.showMessage( this, config.getString( "updateFrame.update" ), config.getString( "updateFrame.update" ), lines );
			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		} catch ( Exception ex ) {
			ex.printStackTrace();
			String[] lines = { config.getString( "updateFrame.isLatest" ) };
			MessageDialogs.showMessage( this, config.getString( "updateFrame.update" ), config.getString( "updateFrame.update" ), lines );
			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
	}

	// Keeps the eight most recent files.
	private static void addRecentFile( File file ) {
		if ( file == null ) {
			return;
		}
		String path = file.getAbsolutePath();
		recentFiles.removeIf( (Predicate<String>) entry -> entry.equalsIgnoreCase( path ) );
		recentFiles.add( 0, path );
		while ( recentFiles.size() > 8 ) {
			recentFiles.remove( recentFiles.size() - 1 );
		}
		AppConfig.saveConfig();
	}

	/**
	 * Each numbered item shows the file name and its folder and keeps its own File, which
	 * openRecentFile receives.
	 */
	private void rebuildRecentFilesMenu() {
		if ( recentFilesMenu == null ) {
			return;
		}
		recentFilesMenu.removeAll();
		if ( recentFiles.isEmpty() ) {
			JMenuItem emptyItem = new JMenuItem( config.getString( "ccFrame.noRecentFiles" ) );
			emptyItem.setEnabled( false );
			recentFilesMenu.add( emptyItem );
			return;
		}
		int number = 1;
		for ( String path : (List<String>) recentFiles ) {
			File file = new File( path );
			String text = number + ". " + file.getName() + " (" + file.getParent() + ")";
			JMenuItem item = new JMenuItem( text );
			item.setToolTipText( path );
			item.addActionListener( event -> openRecentFile( file ) );
			recentFilesMenu.add( item );
			number++;
		}
	}

	/**
	 * Asks about unsaved changes first. A file that no longer exists is removed from the recent
	 * list, the settings are saved and the menu is rebuilt before the error appears.
	 */
	private void openRecentFile( File file ) {
		if ( !confirmDiscardChanges() ) {
			return;
		}
		if ( file.exists() && file.isFile() ) {
			File openFile = currentFile;
			try {
				String json = Files.readString( file.toPath(), StandardCharsets.UTF_8 );
				currentFile = file;
				loadDocument( json, true );
				resetUndoHistory();
				addRecentFile( file );
				rebuildRecentFilesMenu();
			} catch ( Exception ex ) {
				currentFile = openFile;
				showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.openFileFailed" ), ex.getMessage() ) );
			}
			return;
		}
		recentFiles.removeIf( (Predicate<String>) entry -> entry.equalsIgnoreCase( file.getAbsolutePath() ) );
		AppConfig.saveConfig();
		rebuildRecentFilesMenu();
		showMessage( config.getString( "ccFrame.errorTitle" ), String.format( config.getString( "ccFrame.recentFileNotFound" ), file.getAbsolutePath() ) );
	}

	// Uses the configured printer unless asked to choose; otherwise shows the print dialog.
	private static PrinterJob createPrinterJob( String jobName, boolean choosePrinter ) {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName( jobName != null ? jobName : "LabelOut Printing" );
		String printer = printerName != null ? printerName.trim() : "";
		boolean serviceSet = false;
		if ( !choosePrinter && !printer.isEmpty() ) {
			PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
			if ( defaultService != null && defaultService.getName().equalsIgnoreCase( printer ) ) {
				try {
					job.setPrintService( defaultService );
					serviceSet = true;
				} catch ( PrinterException ex ) {
					// Try the lookup below.
				}
			}
			if ( !serviceSet ) {
				// The printer lookup may hang; give up after two seconds.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				// The executor is shut down in finally, so a lookup thread that is still running
				// is interrupted and not kept.
				Future future = executor.submit( () -> AppUtils.findPrintService( printer ) );
				try {
					PrintService service = (PrintService) future.get( 2L, TimeUnit.SECONDS );
					if ( service != null ) {
						job.setPrintService( service );
						serviceSet = true;
					}
				} catch ( TimeoutException ex ) {
					future.cancel( true );
				} catch ( Exception ex ) {
					ex.printStackTrace();
				} finally {
					executor.shutdownNow();
				}
			}
		}
		if ( serviceSet ) {
			return job;
		}
		if ( job.printDialog() ) {
			return job;
		}
		return null;
	}

	/**
	 * Opens a file from outside the frame through openRecentFile, sharing its confirmation and its
	 * handling of missing files.
	 */
	public final void openFile( File file ) {
		if ( file == null ) {
			return;
		}
		openRecentFile( file );
	}

	/**
	 * Asks for a size, preselecting the preset that matches the current paper within 0.01 mm or
	 * else the custom entry, and whether to keep the loaded data. Confirming clears elements,
	 * offsets and the file and starts a fresh history. Data is kept only when a data file is
	 * linked and the box stays checked; sample data has no path, so it is always cleared.
	 */
	private void newLabel() {
		if ( !confirmDiscardChanges() ) {
			return;
		}
		ComboItem[] presets = presetSizes();
		JComboBox presetBox = new JComboBox<>( presets );
		JSpinner widthSpinner = new JSpinner( new SpinnerNumberModel( paperWidthMm, 10.0, 300.0, 1.0 ) );
		JSpinner heightSpinner = new JSpinner( new SpinnerNumberModel( paperHeightMm, 10.0, 300.0, 1.0 ) );
		boolean matched = false;
		// Only the six real presets are compared; the custom entry is the fallback.
		for ( int i = 0; i < 6; i++ ) {
			if ( Math.abs( presets[i].widthMm - paperWidthMm ) < 0.01 && Math.abs( presets[i].heightMm - paperHeightMm ) < 0.01 ) {
				presetBox.setSelectedIndex( i );
				matched = true;
				break;
			}
		}
		if ( !matched ) {
			presetBox.setSelectedIndex( 6 );
		}
		presetBox.addActionListener( event -> {
			ComboItem preset = (ComboItem) presetBox.getSelectedItem();
			// The custom entry, width −1, leaves the spinners unchanged.
			if ( preset != null && preset.widthMm > 0.0 ) {
				widthSpinner.setValue( preset.widthMm );
				heightSpinner.setValue( preset.heightMm );
			}
		} );
		boolean hasData = dataFilePath != null && !dataFilePath.isEmpty();
		JCheckBox keepDataBox = new JCheckBox( config.getString( "ccFrame.keepCurrentData" ), true );
		JPanel panel = new JPanel( new GridLayout( 0, 2, 8, 8 ) );
		panel.add( new JLabel( config.getString( "ccFrame.presetTip" ) ) );
		panel.add( presetBox );
		panel.add( new JLabel( config.getString( "ccFrame.propWidth" ) + " (mm):" ) );
		panel.add( widthSpinner );
		panel.add( new JLabel( config.getString( "ccFrame.propHeight" ) + " (mm):" ) );
		panel.add( heightSpinner );
		if ( hasData ) {
			panel.add( new JLabel( "" ) );
			panel.add( keepDataBox );
		}
		if ( new com.garsazo.labelout.app.AppUtils( this, panel, config.getString( "ccFrame.newLabel" ), config.getString( "button.ok" ), config.getString( "button.cancel" ), null,
				null ).showDialog() == 0 ) {
			loadingDocument = true;
			currentFile = null;
			elements.clear();
			paperWidthMm = ( (Number) widthSpinner.getValue() ).doubleValue();
			paperHeightMm = ( (Number) heightSpinner.getValue() ).doubleValue();
			offsetXMm = 0.0;
			offsetYMm = 0.0;
			copiesPerRow = 1;
			paperWidthSpinner.setValue( paperWidthMm );
			paperHeightSpinner.setValue( paperHeightMm );
			// Set while loadingDocument is true, so applyPresetSelection ignores the change.
			presetCombo.setSelectedIndex( presetBox.getSelectedIndex() );
			if ( !hasData || !keepDataBox.isSelected() ) {
				clearData();
			}
			loadingDocument = false;
			refreshCanvas();
			selectElement( null );
			resetUndoHistory();
		}
	}

	/**
	 * Runs registration and maps a failed result to its message: connection failure, double
	 * registration, an invalid license, or an expired license with a renewal link. A cancelled or
	 * unknown result ends without a message. Success sets the static registered flag and confirms.
	 */
	private void register() {
		LicenseManager registration = new LicenseManager( this, config );
		if ( !registration.register() ) {
			if ( registration.getStatus().equalsIgnoreCase( LicenseManager.STATUS_CONNECTION_ERROR ) ) {
				String[] lines = { config.getString( "ccFrame.connectionFailMesg1" ), config.getString( "ccFrame.connectionFailMesg2" ) };
				MessageDialogs.showMessage( this, config.getString( "ccFrame.connectionFail" ), config.getString( "ccFrame.connectionFail" ), lines );
				return;
			}
			if ( registration.getStatus().equalsIgnoreCase( LicenseManager.STATUS_DOUBLE_REGISTRATION ) ) {
				String[] lines = { config.getString( "ccFrame.doubleRegistrationFailMesg1" ), config.getString( "ccFrame.doubleRegistrationFailMesg2" ) };
				MessageDialogs.showMessage( this, config.getString( "ccFrame.doubleRegistrationFail" ), config.getString( "ccFrame.doubleRegistrationFail" ), lines );
				return;
			}
			if ( registration.getStatus().equalsIgnoreCase( LicenseManager.STATUS_FAKE_REGISTRATION ) ) {
				String[] lines = { config.getString( "ccFrame.invalidLicenseMesg1" ) };
				MessageDialogs.showMessage( this, config.getString( "ccFrame.invalidLicense" ), config.getString( "ccFrame.invalidLicense" ), lines );
				return;
			}
			if ( registration.getStatus().startsWith( LicenseManager.STATUS_EXPIRE_REGISTRATION ) ) {
				try {
					String language = config.getLanguage();
					String folder;
					if ( !language.equalsIgnoreCase( "en" ) ) {
						if ( language.equalsIgnoreCase( "zh" ) ) {
							folder = "chi";
						} else if ( language.equalsIgnoreCase( "gb" ) ) {
							folder = "s_chi";
						} else {
							folder = "eng";
						}
					} else {
						folder = "eng";
					}
					String upgradeUrl = "https://www.vendor.example/" + folder + "/order-upgrade.php?id="
							+ new AesEncryptor().encrypt( registration.getExpireLicenseId() );
					OpenThirdLinkListener renewAction = new OpenThirdLinkListener( this, upgradeUrl );
					String[] lines = { config.getString( "ccFrame.expireLicenseMesg1" ),
							config.getString( "ccFrame.expireLicenseMesg2" ) + AppUtils.formatDateString( MacFormatter.implementationTitle ) + "\n"
									+ config.getString( "ccFrame.expireLicenseMesg3" )
									+ AppUtils.formatDateString( AppUtils.replaceFirst( registration.getStatus(), LicenseManager.STATUS_EXPIRE_REGISTRATION, "" ) )
									+ config.getString( "ccFrame.expireLicenseMesg4" ) };
					String title = config.getString( "ccFrame.expireLicense" );
					String header = config.getString( "ccFrame.expireLicense" );
					String purchaseText = config.getString( "ccFrame.purchaseUpgrade" );
					ImageIcon purchaseIcon = IconLoader.loadIcon( "images/purchase_upgrade.png" );
					MessageDialogs.showMessageWithButtons( this, title, header, lines, null, purchaseText, purchaseIcon, renewAction, null, null, null );
				} catch ( Exception ex ) {
					// The expiry message is skipped.
				}
				return;
			}
			if ( !registration.getStatus().equalsIgnoreCase( LicenseManager.STATUS_CANCEL ) ) {
				return;
			}
		} else {
			MainLauncher.registered = true;
			String[] lines = { config.getString( "ccFrame.registrationCompleteMesg1" ) };
			MessageDialogs.showMessage( this, config.getString( "ccFrame.registrationComplete" ), config.getString( "ccFrame.registrationComplete" ), lines );
		}
	}

	/**
	 * Starts in the folder of the current data file. The document is marked unsaved afterwards
	 * because the data link is saved with it; no undo step is recorded.
	 */
	private void importData() {
		JFileChooser chooser = new JFileChooser( dataFilePath != null && !dataFilePath.isEmpty() ? new File( dataFilePath ).getParentFile() : null );
		chooser.setFileFilter( new FileNameExtensionFilter( config.getString( "ccFrame.spreadsheetFilter" ), "xlsx", "xls", "csv" ) );
		if ( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
			importDataFile( chooser.getSelectedFile() );
			unsavedChanges = true;
			updateTitle();
		}
	}

	/**
	 * Applies a real preset as an undoable change; the custom entry, width −1, does nothing.
	 * loadingDocument is set while the spinners change so their listener does not record a second
	 * step.
	 */
	private void applyPresetSelection() {
		if ( loadingDocument ) {
			return;
		}
		ComboItem preset = (ComboItem) presetCombo.getSelectedItem();
		if ( preset != null && preset.widthMm > 0.0 ) {
			saveUndoSnapshot();
			loadingDocument = true;
			paperWidthSpinner.setValue( preset.widthMm );
			paperHeightSpinner.setValue( preset.heightMm );
			paperWidthMm = preset.widthMm;
			paperHeightMm = preset.heightMm;
			loadingDocument = false;
			refreshCanvas();
		}
	}

	/**
	 * Debounced because spinner arrows fire many changes. Equal values return early, which also
	 * ignores values set by code that match the model.
	 */
	private void applyPaperSizeFromSpinners() {
		if ( loadingDocument ) {
			return;
		}
		double width = ( (Number) paperWidthSpinner.getValue() ).doubleValue();
		double height = ( (Number) paperHeightSpinner.getValue() ).doubleValue();
		if ( width == paperWidthMm && height == paperHeightMm ) {
			return;
		}
		saveUndoSnapshotDebounced();
		paperWidthMm = width;
		paperHeightMm = height;
		refreshCanvas();
	}

	/**
	 * Accepts 150%, 150 or 150.5. Text that does not parse is ignored and stays in the combo.
	 */
	private void applyZoomFromCombo() {
		if ( suppressZoomListener ) {
			return;
		}
		Object selected = zoomCombo.getSelectedItem();
		if ( selected != null ) {
			try {
				setZoom( Double.parseDouble( selected.toString().replace( "%", "" ).trim() ) / 100.0 );
			} catch ( NumberFormatException ex ) {
				// Ignore text that isn't a percentage.
			}
		}
	}

	/**
	 * Asks for confirmation only when a data file is linked, and records an undo snapshot in that
	 * case. Sample data is cleared at once.
	 */
	private void unloadData() {
		if ( dataFilePath != null && !dataFilePath.isEmpty() ) {
			String name = new File( dataFilePath ).getName();
			if ( new com.garsazo.labelout.app.AppUtils( this, String.format( config.getString( "ccFrame.unloadDataConfirmMsg" ), name ), config.getString( "ccFrame.unloadData" ),
					config.getString( "ccFrame.unloadData" ), config.getString( "button.cancel" ), null, null ).showDialog() != 0 ) {
				return;
			}
			saveUndoSnapshot();
		}
		clearData();
		canvas.repaint();
	}

	/**
	 * Waits until the selection settles and ignores a cleared selection. The chosen row then
	 * drives the preview values and the barcode density warning.
	 */
	private void onTableSelectionChanged( ListSelectionEvent event ) {
		if ( !event.getValueIsAdjusting() && dataTable.getSelectedRow() >= 0 ) {
			selectedRowIndex = dataTable.getSelectedRow();
			updateBarcodeWarning();
			canvas.repaint();
		}
	}
}
