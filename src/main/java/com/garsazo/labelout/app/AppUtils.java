/*
 * Builds modal option dialogs that report the chosen button as an index, and holds static helpers
 * for Swing layout, look and feel, file copying and appending, a reversible text cipher, reading
 * one license property and fetching an HTTPS response body. Each instance wraps one JOptionPane. A
 * constructor stores the frame, message and title and makes buttons that set the pane's value to
 * themselves. Keys are bound through ButtonAction to do the same, and showDialog then maps the
 * chosen button to 0, 1 or 2. encryptText and decryptText pick a hex or Base64 DES path by
 * platform, so text must be decrypted on the same kind of platform that encrypted it.
 */
package com.garsazo.labelout.app;

import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.FormatException;
import com.garsazo.labelout.support.IconLoader;

public class AppUtils {

	private JFrame frame;
	private String title;
	private String message;
	/**
	 * Package-private so ButtonAction can set its value. bindKey reads it at once, so every
	 * constructor builds the pane before binding keys.
	 */
	JOptionPane optionPane;
	
	/**
	 * showDialog identifies the choice by comparing the pane's value against these references;
	 * slots a constructor does not fill stay null.
	 */
	private JButton primaryButton;
	private JButton secondaryButton;
	private JButton tertiaryButton;
  
  private boolean dismissed = false;
  
  public AppUtils(JFrame frame, String message, String title, String primaryLabel, ImageIcon primaryIcon, String secondaryLabel, ImageIcon secondaryIcon, String tertiaryLabel, ImageIcon tertiaryIcon) {

    init(frame, message, title);
    
    primaryButton 	= createButton(primaryLabel, null);
    secondaryButton = createButton(secondaryLabel, null);
    tertiaryButton 	= createButton(tertiaryLabel, null);
        

    Object[] options = new Object[] { primaryButton, secondaryButton, tertiaryButton };
    // The info icon replaces the default one for the message type, and the three buttons replace
    // the option set implied by DEFAULT_OPTION.
    optionPane = new JOptionPane(this.message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, IconLoader.loadIcon("images/info32.png"), options, null);
    // Escape chooses the third button, so closing by key makes showDialog return 2.
    bindKey(KeyEvent.VK_ESCAPE, "escape", tertiaryButton);
  }

  /**
   * Single-button dialog. Escape, Enter and the button all choose the same button, and showDialog
   * returns 0 for it.
   */
  public AppUtils(JFrame parentComponent, String message, String dialogTitle, String okLabel, ImageIcon okLabelIcon) {

      init(parentComponent, message, dialogTitle);
      primaryButton	= createButton(okLabel, null);
      // The message is wrapped in an array, which JOptionPane lays out as one row per element.
      optionPane 		= new JOptionPane(new Object[] { this.message }, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, IconLoader.loadIcon("images/info32.png"), new JButton[] { primaryButton }, null);
      // Both keys share the name close and map to one action on the same button.
      bindKey(KeyEvent.VK_ESCAPE, "close", primaryButton);
      bindKey(KeyEvent.VK_ENTER, "close", primaryButton);
    }

  /**
   * Two-button question dialog. Y or a click on the first button gives 0; N, Escape or a click on
   * the second gives 1.
   */
  public AppUtils(JFrame owner, String message, String dialogTitle, String yesLabel, String noLabel, ImageIcon okLabelIcon, ImageIcon cancelLabelIcon) {

    	init(owner, message, dialogTitle);
      primaryButton = createButton(yesLabel, null);
      secondaryButton = createButton(noLabel, null);


			// The type is ERROR_MESSAGE, but the help icon passed here is shown instead of that
			// type's default icon.
			optionPane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
					IconLoader.loadIcon("images/help32.png"), new JButton[] { primaryButton, secondaryButton }, null);


      bindKey(KeyEvent.VK_ESCAPE, "escape", secondaryButton);
      // Bound without modifiers under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so a plain Y or N fires
      // while focus is anywhere inside the pane.
      bindKey(KeyEvent.VK_Y, "yes", primaryButton);
      bindKey(KeyEvent.VK_N, "no", secondaryButton);
    }

  /**
   * Shows a caller-built panel, such as one from createMessagePanel, instead of text; message is
   * stored as null and the first button is the initial value.
   */
  public AppUtils(JFrame frame, JPanel messagePanel, String title, String option1, String option2, ImageIcon option1Icon, ImageIcon option2Icon) {

      init(frame, null, title);
      
      primaryButton 	= createButton(option1, null);
      secondaryButton = createButton(option2, null);
      
      Object[] buttonOptions = {primaryButton, secondaryButton};
      // A null icon with PLAIN_MESSAGE shows no icon, and the explicit button array takes the
      // place of the OK and Cancel buttons.
      optionPane = new JOptionPane(messagePanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, buttonOptions, primaryButton);
      
      bindKey(KeyEvent.VK_ESCAPE, "escape", secondaryButton);
    }
  
  /**
   * Stores the values only; each constructor must build optionPane after this call.
   */
  private void init(JFrame frame, String message, String title) {

    this.frame = frame;
    this.message = message;
    this.title = title;
  }

  private JButton createButton(String label, ActionListener action) {

  	JButton button = new JButton(label);
    // optionPane is read when the button is clicked, not now, so buttons can be created before the
    // pane exists. Setting the value closes the dialog made by createDialog.
    button.addActionListener(e -> optionPane.setValue(button));
    enforceMinimumButtonSize(button);
    return button;
  }

  /**
   * Only ever grows the preferred size, to at least 80 by 26 pixels. A 60x22 button becomes 80x26,
   * while a 120x30 one stays 120x30.
   */
  private static void enforceMinimumButtonSize(JButton button) {

  	Dimension d = button.getPreferredSize();
    int width = Math.max(d.width, 80);
    int height = Math.max(d.height, 26);

    button.setPreferredSize(new Dimension(width, height));
  }


  /**
   * Putting a KeyStroke under a name, and the name under a ButtonAction, makes the key act like a
   * click. Binding a name again replaces the action stored under it.
   */
  private void bindKey(int keyEvent, String actionName, JButton button) {

  	InputMap map = optionPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  	ActionMap actions = optionPane.getActionMap();
  	map.put(KeyStroke.getKeyStroke(keyEvent, 0), actionName);
  	actions.put(actionName, new ButtonAction(this, button));
  }


  /**
   * createDialog returns a modal dialog, so setVisible blocks until a button or bound key sets the
   * pane's value. With DO_NOTHING_ON_CLOSE the window's close control does nothing. Each call
   * builds a new dialog from the same pane.
   */
  public final int showDialog() {

    JDialog dialog = optionPane.createDialog(frame, title);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.setVisible(true);

    int buttonCommand = 0;
    // The value is the button object itself, so == is enough. Any value other than the three
    // buttons keeps the default 0.
    Object selectedValue = optionPane.getValue();

  	if (selectedValue == primaryButton) {
  			buttonCommand = 0;
  	} else if (selectedValue == secondaryButton) {
  			buttonCommand = 1;
  	} else if (selectedValue == tertiaryButton) {
  			buttonCommand = 2;
  	}

    return buttonCommand;
  }


  /**
   * Looks the message up as an AppConfig key and uses the key text itself when the lookup is empty
   * or only whitespace. Newlines become <br> inside an html label, so each line shows as its own
   * row.
   */
  public static JPanel createMessagePanel(String message, String[] data) {

  	AppConfig config = new AppConfig();

  	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
  	// Leaves 20 pixels of empty space below the label.
  	panel.setBorder(new EmptyBorder(0, 0, 20, 0));

  	String text = config.getString(message);

  	if (text.trim().length() == 0) {

  			text = message;
  	}

  	JLabel label = new JLabel("<html>" + com.garsazo.labelout.support.AppUtils.replaceAll(text, "\n", "<br>") + "</html>");

    panel.add(label);

    return panel;
  }
  
  /**
   * Tries the system browser first. A string that is not a valid URI, such as C:\My Files\a.txt
   * with its backslashes and space, is opened as a local file instead. IO failures are swallowed,
   * and nothing happens where Desktop is unsupported.
   */
  public static void openUrl(String url) {
  	
  	
		Desktop desktop = null;

		if (Desktop.isDesktopSupported()) {

			try {

				desktop = Desktop.getDesktop();

				desktop.browse(new URI(url));

			} catch (IOException ex) {

			} catch (URISyntaxException ex) {
				
				// not a valid URI, so treat it as a local file
				try {
				
					// desktop is already assigned here, because getDesktop runs before the URI is
					// parsed.
					desktop.open(new File(url));
					
				} catch (IOException ex2) {

				}
			}

		}
		    
  }
  
	/**
	 * On Mac the result is an uppercase hex string; elsewhere it is Base64. Every crypto failure
	 * is wrapped in FormatException.
	 */
	public static String encryptText(String unencryptedString)  throws FormatException {

	if (com.garsazo.labelout.support.AppUtils.isMac()) {
	  
		return encryptHex(unencryptedString);
	  
	} else {

		return encryptDes(unencryptedString);
	}
	}
	
	public static String decryptText(String encryptedString) throws FormatException {

	if (com.garsazo.labelout.support.AppUtils.isMac()) {
	  
		return decryptHex(encryptedString);
	  
	} else {

		return decryptDes(encryptedString);
	}
	}

	/**
	 * Seeds SHA1PRNG with a fixed value before KeyGenerator.init, and decryptDes repeats the same
	 * steps to get its key. Uses ECB mode with PKCS5 padding and Base64-encodes the cipher bytes.
	 */
	private static String encryptDes(String unencryptedString) throws FormatException {
		
		try {
			
		    // Puts the Bouncy Castle providers at top priority on every call.
		    // Security.insertProviderAt returns -1 and changes nothing when a provider of that
		    // name is already installed.
		    Security.insertProviderAt(new BouncyCastleProvider(), 1);
		    Security.insertProviderAt(new BouncyCastleJsseProvider(), 1);
		    
			KeyGenerator key = KeyGenerator.getInstance("DES");
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG"); 
			rand.setSeed(534210);
			key.init(rand); 
			SecretKey secretKey = key.generateKey();
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// getBytes uses the platform default charset, and decryptDes rebuilds the string with
			// the same default, so non-ASCII text needs both runs to share that charset.
			byte[] encrypted = cipher.doFinal(unencryptedString.getBytes());
			return Base64.encodeBase64String(encrypted);

		} catch (InvalidKeyException e) {
			
			throw new FormatException(e);

		} catch (IllegalBlockSizeException e) {
			
			throw new FormatException(e);
			
		} catch (BadPaddingException e) {
			
			throw new FormatException(e);
			
		} catch (NoSuchAlgorithmException e) {
			
			throw new FormatException(e);
			
		} catch (NoSuchPaddingException e) {
			
			throw new FormatException(e);
		}
	}

	/**
	 * Reverses encryptDes: Base64-decodes, then decrypts with a key made by the same steps. Input
	 * not produced that way typically fails on padding or block size and comes back as
	 * FormatException.
	 */
	private static String decryptDes(String encryptedString) throws FormatException {
		
		try {

		   Security.insertProviderAt(new BouncyCastleProvider(), 1);
		   Security.insertProviderAt(new BouncyCastleJsseProvider(), 1);
		   	
			KeyGenerator key = KeyGenerator.getInstance("DES");
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG"); 
			rand.setSeed(534210);
			key.init(rand); 
			SecretKey secretKey = key.generateKey();
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] original = cipher.doFinal(Base64.decodeBase64(encryptedString));
			return new String(original);

		} catch (InvalidKeyException e) {
			
			throw new FormatException(e);

		} catch (IllegalBlockSizeException e) {
			
			throw new FormatException(e);
			
		} catch (BadPaddingException e) {
			
			throw new FormatException(e);
			
		} catch (NoSuchAlgorithmException e) {
			
			throw new FormatException(e);
			
		} catch (NoSuchPaddingException e) {
			
			throw new FormatException(e);
		}
	}

	/**
	 * Uses the same key steps as encryptDes but without installing Bouncy Castle, and asks for the
	 * provider's default transformation for DES. It writes two uppercase hex digits per cipher
	 * byte.
	 */
	private static String encryptHex(String unencryptedString) throws FormatException {

		try {
		
			KeyGenerator key = KeyGenerator.getInstance("DES");
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG"); 
			rand.setSeed(534210);
			key.init(rand); 
			SecretKey secretKey = key.generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encrypted = cipher.doFinal(unencryptedString.getBytes());
			StringBuffer buf = new StringBuffer();
			int value = 0;
	
			for (int i = 0; i < encrypted.length; ++i) {
				
				// The mask stops negative bytes from sign-extending: byte -1 becomes 255 and
				// prints as FF. Byte 10 becomes a, is padded to 0a, then uppercased to 0A.
				value = encrypted[i] & 0xff;
				
				String hexString = Integer.toHexString(value);
				
				if (hexString.length() == 1) {
						
					hexString = "0" + hexString;
				}
		
				buf.append(hexString.toUpperCase());
			}
		
			return buf.toString();
		
		} catch (InvalidKeyException e) {
		
			throw new FormatException(e);
			
		} catch (IllegalBlockSizeException e) {
		
			throw new FormatException(e);
			
		} catch (BadPaddingException e) {
		
			throw new FormatException(e);
			
		} catch (NoSuchAlgorithmException e) {
		
			throw new FormatException(e);
			
		} catch (NoSuchPaddingException e) {
		
			throw new FormatException(e);
		}
	}

	/**
	 * Turns each pair of hex digits back into one byte, then decrypts with a key made the same way
	 * as in encryptHex. Non-hex characters raise NumberFormatException, which is not among the
	 * caught types and passes to the caller.
	 */
	private static String decryptHex(String encryptedString) throws FormatException {
		
		try {
		
			KeyGenerator key = KeyGenerator.getInstance("DES");
			SecureRandom rand = SecureRandom.getInstance("SHA1PRNG"); 
			rand.setSeed(534210);
			key.init(rand); 
			
			SecretKey secretKey = key.generateKey();
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] miEnc = null;
			
			if (encryptedString.length() > 0) {
				
				miEnc = new byte[encryptedString.length() / 2];
				
				// The loop runs length/2 times, so an odd-length input leaves its last character
				// unread.
				for (int i = 0; i < encryptedString.length() / 2; i++) {
						
					// For the pair 3F, high is 3 shifted left by 4, giving 48, and low is 15, so
					// the byte is 63.
					int high = Integer.parseInt(encryptedString.substring(i << 1, (i << 1) + 1), 16) << 4;
					int low = Integer.parseInt(encryptedString.substring((i << 1) + 1, (i << 1) + 2), 16);
					// high+low lies in 0..255. The byte cast maps values above 127 to negatives,
					// for example 255 to -1, which undoes the mask in encryptHex.
					miEnc[i] = (byte) (high + low);
				}
			}
			
			byte[] original = cipher.doFinal(miEnc);
			return new String(original);
		
		} catch (InvalidKeyException e) {
		
			throw new FormatException(e);
			
		} catch (IllegalBlockSizeException e) {
		
			throw new FormatException(e);
			
		} catch (BadPaddingException e) {
		
			throw new FormatException(e);
			
		} catch (NoSuchAlgorithmException e) {
		
			throw new FormatException(e);
			
		} catch (NoSuchPaddingException e) {
		
			throw new FormatException(e);
		}
	
	}


  /**
   * Copies recursively. For a directory it creates the target directory if missing and copies each
   * entry under the same name. For a file it uses FileChannel.transferTo, skipping the copy when
   * both absolute paths match; otherwise opening the output would truncate the source before it is
   * read.
   */
  public static void copyFile(File in, File out) throws IOException {

  	if (in.isDirectory()) {
  		
  		if (!out.exists()) {

  			out.mkdir();
  		}
  	
	    String[] names = in.list();
	
			for(int i=0;i<names.length;i++) {
				
				copyFile(	new File(in, names[i]),new File(out, names[i]));
			}
			
  	} else if (!in.getAbsolutePath().equals(out.getAbsolutePath())) {
	
			try (FileInputStream fis  = new FileInputStream(in);
			     FileOutputStream fos = new FileOutputStream(out)) {
				FileChannel inChannel = fis.getChannel();
				FileChannel outChannel = fos.getChannel();
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
  	}
  }
	
	/**
	 * Overwrites the file with the string's bytes in the default charset. FileNotFoundException,
	 * for an unwritable path or missing parent, is rethrown as a plain IOException that carries
	 * only its message.
	 */
	public static void writeFile(File file, String streamContent) throws IOException {

		
		try (FileOutputStream outputStream = new FileOutputStream(file)) {
		  outputStream.write(streamContent.getBytes());
		  outputStream.flush();
			
		} catch (FileNotFoundException e) {
			
			throw new IOException(e.getMessage());
		}

	}

  /**
   * Mode rw creates the file if absent, and seeking to its length keeps earlier content.
   * writeBytes keeps only the low eight bits of each char, so text must be single-byte. Errors are
   * printed, not thrown.
   */
  public static void appendLine(File file, String line) {
		try (RandomAccessFile rfile = new RandomAccessFile(file, "rw")) {
			rfile.seek(rfile.length());
			rfile.writeBytes(line + "\n");
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
  }
  
  /**
   * Same as appendLine, but ends the line with CR LF.
   */
  public static void appendLineCrlf(File file, String line) {
		try (RandomAccessFile rfile = new RandomAccessFile(file, "rw")) {
			rfile.seek(rfile.length());
			rfile.writeBytes(line + "\r\n");
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
  }  
	
	/**
	 * Pads the component by 10 pixels above and below and 15 at the sides, and drops the scroll
	 * pane's own border so only that padding frames it.
	 */
	public static JScrollPane createScrollPane(JComponent component) {
	  	
  	JScrollPane scrollPane = new JScrollPane(wrapComponent(component, false));
  	
  	scrollPane.setBorder(null);
  	return scrollPane;
	}  
	
	public static JPanel createButtonPanel(JButton button) {
  	return createButtonBar(button, null, null);
	}	  
	
	public static JPanel createButtonPanel(JButton buttonOne, JButton buttonTwo) {
  	return createButtonBar(buttonOne, buttonTwo, null);
	}	

	/**
	 * Lays out the non-null buttons in one equal-width grid row, right-aligned. On Mac the order
	 * is reversed, so createButtonPanel(ok, cancel) gives ok, cancel elsewhere and cancel, ok on
	 * Mac. With no buttons the column count is kept at 1.
	 */
	private static JPanel createButtonBar(JButton button1, JButton button2, JButton button3) {

    resetButton(button1);
    resetButton(button2);
    resetButton(button3);

    List<JButton> buttons = new ArrayList<JButton>(3);
    if (com.garsazo.labelout.support.AppUtils.isMac()) {
     
    	if (button3 != null) {
    			buttons.add(button3);
      }

    	if (button2 != null) {
    		buttons.add(button2);
      }

    	if (button1 != null) {
    		buttons.add(button1);
      }

    } else {

    	if (button1 != null) {
    		buttons.add(button1);
      }

    	if (button2 != null) {
    		buttons.add(button2);
      }

    	if (button3 != null) {
    		buttons.add(button3);
      }
  	}

  	int columns = Math.max(1, buttons.size());
  	JPanel panel = new JPanel(new GridLayout(1, columns, 5, 5));
  	for (JButton button : buttons) {
  			
  		panel.add(button);
  	}

  	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.add(panel);
    return wrapComponent(buttonPanel, false);
  }
	

  /**
   * Accepts null so createButtonBar can pass empty slots unchecked; otherwise it clears the icon
   * and applies the 80x26 minimum.
   */
  private static void resetButton(JButton button) {
  	
  	if (button == null) {
  		return;
    }

    button.setIcon(null);
    enforceButtonMinimumSize(button);
  }

  private static void enforceButtonMinimumSize(JButton button) {
  	
  	Dimension d = button.getPreferredSize();
  	
    int width = Math.max(d.width, 80);
    int height = Math.max(d.height, 26);

    button.setPreferredSize(new Dimension(width, height));
  }

  /**
   * The padded panel sits at NORTH of the outer BorderLayout, so it keeps its preferred height
   * instead of stretching to fill the space.
   */
  private static JPanel wrapComponent(JComponent component, boolean withBorder) {

  	JPanel panel = new JPanel(new BorderLayout());
    
    panel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

    panel.add(component, BorderLayout.CENTER);

    JPanel containerPanel = new JPanel(new BorderLayout());
    containerPanel.add(panel, BorderLayout.NORTH);
    return containerPanel;
  }  

	
	/**
	 * Reads one key from license.properties in the AppConfig directory. It returns an empty string
	 * when the file cannot be opened or read, and null when the file loads but the key is absent.
	 */
	public static String readLicenseProperty(String key) {
		
		String value = ""; 
		java.util.Properties prop = new java.util.Properties();
		java.io.FileInputStream in = null;	

		
		try {			
			
			in = new FileInputStream(AppConfig.dirPath("license.properties"));

			prop.load(in);
			in.close();
			value = prop.getProperty(key);
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (IOException e) {

			e.printStackTrace();
		}	
		
		return value;
	}
	
public static String sendRequest(String host, HashMap params, boolean validateCert) {
		
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
		Security.insertProviderAt(new BouncyCastleJsseProvider(), 1);

		String url;
		InputStream is = null;
		java.net.URL u = null;
	  DataInputStream dis;
	  String s;
	  
		// The response is read in 10240-byte chunks into a memory buffer, so the whole body is
		// held in memory.
		byte[] bbuf = new byte[10240];
	  String output = "";
		
		try {
				
				StringBuffer pairs = new StringBuffer();

				Iterator iter1 = params.keySet().iterator();

				while ( iter1.hasNext() ) {
					
					Object o = iter1.next();
					String name = (String) o;
					String value = (String) params.get(name);
					pairs.append(name + "=" +  value + "&");
				}

		    StringBuilder sbUrl = new StringBuilder();
		    sbUrl.append("https://" + host + "?" + pairs.toString());

		    url = com.garsazo.labelout.support.AppUtils.replaceAll(sbUrl.toString(), " ", "%20");
				  
			  u = new java.net.URL(url);
					    
	      is = u.openStream();
	      dis = new DataInputStream(new BufferedInputStream(is));

	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      int n = 0;
	        
	    	BufferedOutputStream	os = new BufferedOutputStream(baos, 10240);

	      while ( (n = dis.read(bbuf, 0, 10240)) != -1 ) {
	    	  
	      	os.write(bbuf, 0, n);
	      }
	        	
	        os.flush();
	        os.close();
	        
	        s = baos.toString();
	      
	        output = s;
	      
	      dis.close();
	      
    
		} catch ( java.net.MalformedURLException e ) {
		  
			
		  e.printStackTrace();
		  
		} catch ( java.io.IOException e ) {
		  
			e.printStackTrace();
		  
		} finally {
			
			// Closes the raw stream again here so it is released when reading fails partway
			// through; a failure to close is ignored.
			try {
				
	    	if (is != null) {
	    		
	    		is.close();
	    	}
	    	
    	} catch (java.io.IOException e) {
    	
      }
		}

		
  	return output;
	}
	
/**
 * Picks FlatDarkLaf when LabelEditorFrame.themeName equals DARK, ignoring case, and FlatLightLaf
 * otherwise. On Mac it first sets the screen menu bar and application name properties, which take
 * effect only if set before AWT windows exist. Any failure is printed and leaves the current look
 * and feel in place.
 */
public static void setLookAndFeel() {
	
      try {
      
        if (com.garsazo.labelout.support.AppUtils.isMac()) {
          System.setProperty("apple.laf.useScreenMenuBar", "true");
          System.setProperty("com.apple.mrj.application.apple.menu.about.name", "LabelOut");
            
          if (LabelEditorFrame.themeName.equalsIgnoreCase("DARK")) {
       	  	
          	UIManager.setLookAndFeel(new FlatDarkLaf());
          	
          } else {
            
          	UIManager.setLookAndFeel(new FlatLightLaf());
          }
                
        } else {
        
          if (LabelEditorFrame.themeName.equalsIgnoreCase("DARK")) {
      	  	
        	UIManager.setLookAndFeel(new FlatDarkLaf());
        	
        } else {
          
        	UIManager.setLookAndFeel(new FlatLightLaf());
      }
        		
                
        }

      	// Runs after the look and feel is installed, because installing one replaces the UI
      	// defaults and would discard earlier font changes.
      	overrideFontDefaults(new FontUIResource("Dialog", java.awt.Font.PLAIN, 12));

      } catch (Exception e) {
      
        System.out.println("Error setting plastic LAF: " + e);
    	}
  }
  /**
   * Only values that are FontUIResource are replaced, and every such key gets the same shared
   * instance. Other entries stay as the look and feel set them.
   */
  private static void overrideFontDefaults(FontUIResource fontResource) {
  
      // iterate through UIManager defaults and make all Fonts
      // the specified fontResource
      UIDefaults defaults = UIManager.getDefaults();
      Enumeration keys    = defaults.keys();
      
      while (keys.hasMoreElements()) {
          Object key   = keys.nextElement();
          Object value = UIManager.get(key);
        
          if (value != null 	&& value instanceof FontUIResource) {
        	
          	UIManager.put(key, fontResource);
          }
      }
  	}	
}
