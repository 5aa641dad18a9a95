/*
 * Static helpers for the application: printer lookup by name, a small regex-based reader for flat
 * JSON values, date and timestamp formatting, hex colour parsing, literal string substitution, and
 * OS detection that installs macOS desktop handlers. The JSON readers search raw text for a
 * pattern anchored on the quoted key rather than parsing it. They therefore take the first
 * occurrence of that key anywhere, including inside nested objects. isWindows and isMac share one
 * cached field for the detected platform.
 */
package com.garsazo.labelout.support;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.print.PrinterJob;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

import com.garsazo.labelout.model.AppConfig;

public final class AppUtils
{
    /**
     * Stays empty until a check recognises the platform. On systems that are neither Windows nor
     * Mac it never fills, so every call reads the os.name property again.
     */
    private static String osName = "";

    /**
     * Compares names case-insensitively and returns the first match, or null when no print service
     * has that name.
     */
    public static PrintService findPrintService(String printerName)
    {
        PrintService[] services = PrinterJob.lookupPrintServices();

        for (PrintService service : services)
        {
        	if (service.getName().equalsIgnoreCase(printerName))
        	{
        		return service;
        	}
        }

        return null;
    }

	/**
	 * Backslashes are doubled first, so the backslashes added later for quotes and control
	 * characters are not doubled again. A null input gives an empty string.
	 */
	public static String escapeJson(String text)
	{
	    return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")
	        .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
	
	/**
	 * Reverses escapeJson one escape at a time: a backslash consumes the next character, n, r and
	 * t become control characters, and any other escaped character is kept without its backslash.
	 * For example, backslash, backslash, n becomes a literal backslash followed by n. A lone
	 * trailing backslash is kept, and text must not be null.
	 */
	public static String unescapeJson(String text)
	{
	    StringBuilder result = new StringBuilder();
	
	    for (int i = 0; i < text.length(); i++)
	    {
	    	char ch = text.charAt(i);
	
	        if (ch == '\\' && i + 1 < text.length())
	        {
	            ch = text.charAt(++i);
	
	            switch (ch)
	            {
	              case 'n':
	                result.append('\n');
	                break;
	
	              case 'r':
	                result.append('\r');
	                break;
	
	              case 't':
	                result.append('\t');
	                break;
	
	              case '"':
	                result.append('"');
	                break;
	
	              case '\\':
	                result.append('\\');
	                break;
	
	              default:
	                result.append(ch);
	            }
	        }
	        else
	        {
	            result.append(ch);
	        }
	    }
	
	    return result.toString();
	}

	public static double getJsonDouble(String json, String key, double defaultValue)
	{
		double result;
	    // Pattern.quote makes regex metacharacters in the key match literally. The value may hold
	    // only digits, dots and a leading minus, so an exponent ends the match early: 1e5 reads as
	    // 1.
	    Pattern pattern = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(-?[0-9.]+)");
	    Matcher matcher = pattern.matcher(json);
	    
	    if (matcher.find())
	    {
	        try 
	        {
	            // Text that matches the pattern but is not a number, such as 1.2.3 or a lone dot,
	            // falls back to the default.
	            result = Double.parseDouble(matcher.group(1));
	        }
	        catch (NumberFormatException nfe)
	        {
				result = defaultValue;
			}
	    }
	    else
	    {
	    	result = defaultValue;
	    }
	
	    return result;
	}

	public static boolean getJsonBoolean(String json, String key, boolean defaultValue)
	{
		boolean result;
	    // Only unquoted lowercase true or false match. A quoted "true" or any other value gives
	    // the default.
	    Pattern pattern = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(true|false)");
	    Matcher matcher = pattern.matcher(json);
	    
	    if (matcher.find())
	    {
	    	result = Boolean.parseBoolean(matcher.group(1));
	    }
	    else
	    {
	    	result = defaultValue;
	    }
	
	    return result;
	}

	public static String getJsonString(String json, String key, String defaultValue)
	{
		String result;
	    // Captures the text between the quotes and steps over backslash pairs, so an escaped quote
	    // does not end the value. The value a\"b is captured as a\"b and then unescaped to a"b.
	    Pattern pattern = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"");
	    Matcher matcher = pattern.matcher(json);
	    
	    if (matcher.find())
	    {
	        result = AppUtils.unescapeJson(matcher.group(1));
	    }
	    else
	    {
	        result = defaultValue;
	    }
	    
	    return result;
	}

	public static ArrayList loadIconImages()
	{
		ArrayList iconImages = new ArrayList();
		ImageIcon icon16 = IconLoader.loadIcon("images/icon_16x16.png");
		iconImages.add(icon16.getImage());
		ImageIcon icon32 = IconLoader.loadIcon("images/icon_32x32.png");
		iconImages.add(icon32.getImage());
		ImageIcon icon128 = IconLoader.loadIcon("images/icon_128x128.png");
		iconImages.add(icon128.getImage());
		
		return iconImages;
	}

	/**
	 * Expects at least eight characters in year-month-day order and inserts dashes, so 12345678
	 * becomes 1234-56-78. Shorter input throws StringIndexOutOfBoundsException.
	 */
	public static String formatDateString(String dateString)
	{
		return dateString.substring(0, 4) + "-" + dateString.substring(4, 6) + "-" + dateString.substring(6, 8);
	}

	/**
	 * Replaces the first Y, M, D, h, m and s in the format with the
	 * zero-padded date and time parts of the timestamp.
	 */
	public static String formatTimestamp(Timestamp timestamp, String format)
	{
		// A zero epoch value is treated as no timestamp.
		if (timestamp.getTime() == 0) {
			
			return "";
		}
		
		// Calendar.getInstance uses the JVM's default time zone, so the fields are local time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp.getTime());

		String tempTimestamp = format;
		String tempYear = calendar.get(Calendar.YEAR) + "";
		String tempMonth;
		String tempDay;
		String tempHour;
		String tempMinute;
		String tempSecond;

		// Calendar months start at zero, hence the +1. Each part is padded to two digits, so the
		// third month gives 03.
		if (calendar.get(Calendar.MONTH)+1 < 10)
			tempMonth = "0" + (calendar.get(Calendar.MONTH) + 1);
		else
			tempMonth = (calendar.get(Calendar.MONTH) + 1) + "";

		if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
			tempDay = "0" + calendar.get(Calendar.DAY_OF_MONTH);
		else
			tempDay = calendar.get(Calendar.DAY_OF_MONTH) + "";

		if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
			tempHour = "0" + calendar.get(Calendar.HOUR_OF_DAY);
		else
			tempHour = calendar.get(Calendar.HOUR_OF_DAY) + "";

		if (calendar.get(Calendar.MINUTE) < 10)
			tempMinute = "0" + calendar.get(Calendar.MINUTE);
		else
			tempMinute = calendar.get(Calendar.MINUTE) + "";

		if (calendar.get(Calendar.SECOND) < 10)
			tempSecond = "0" + calendar.get(Calendar.SECOND);
		else
			tempSecond = calendar.get(Calendar.SECOND) + "";

		// Tokens are case-sensitive, which keeps month M apart from minute m. Each token is
		// replaced only at its first occurrence, so a literal letter earlier in the format is
		// consumed and later repeats stay. The inserted values are digits, so they never create
		// new tokens.
		tempTimestamp = replaceFirst(tempTimestamp, "Y", tempYear);
		tempTimestamp = replaceFirst(tempTimestamp, "M", tempMonth);
		tempTimestamp = replaceFirst(tempTimestamp, "D", tempDay);
		tempTimestamp = replaceFirst(tempTimestamp, "h", tempHour);
		tempTimestamp = replaceFirst(tempTimestamp, "m", tempMinute);
		tempTimestamp = replaceFirst(tempTimestamp, "s", tempSecond);

		return tempTimestamp;
	}

	/**
	 * Reads six hex digits after an optional #, two per channel. For #1A2B3C: red 1*16+10=26,
	 * green 2*16+11=43, blue 3*16+12=60.
	 */
	public static Color parseHexColor(String color)
	{
		int red;
		int green;
		int blue;
        String tempColor = color;
		String tempDigit1;
		String tempDigit2;

		if (tempColor.startsWith("#"))
        	tempColor = tempColor.substring(1);

		tempDigit1 = tempColor.substring(0, 1);
		tempDigit2 = tempColor.substring(1, 2);
		
		red = parseHexDigit(tempDigit1) * 16 + parseHexDigit(tempDigit2);

		tempDigit1 = tempColor.substring(2, 3);
		tempDigit2 = tempColor.substring(3, 4);
		
		green = parseHexDigit(tempDigit1) * 16 + parseHexDigit(tempDigit2);

		tempDigit1 = tempColor.substring(4, 5);
		// substring(5) takes everything after the fifth digit. Input longer than six digits hands
		// several characters to parseHexDigit, which then throws NumberFormatException.
		tempDigit2 = tempColor.substring(5);
		
		blue = parseHexDigit(tempDigit1) * 16 + parseHexDigit(tempDigit2);
		
		return new Color(red, green, blue);
	}
	
	/**
	 * Maps A to F, in either case, to 10 to 15 and leaves anything else to Integer.parseInt, which
	 * throws on non-decimal text.
	 */
	private static int parseHexDigit(String digit)
	{
		int result;
		
		if (digit.equalsIgnoreCase("A"))
		{
			result = 10;
		}
		else if (digit.equalsIgnoreCase("B"))
		{
			result = 11;
		}
		else if (digit.equalsIgnoreCase("C"))
		{
			result = 12;
		}
		else if (digit.equalsIgnoreCase("D"))
		{
			result = 13;
		}
		else if (digit.equalsIgnoreCase("E"))
		{
			result = 14;
		}
		else if (digit.equalsIgnoreCase("F"))
		{
			result = 15;
		}
		else
		{
			result = Integer.parseInt(digit);
		}
		
		return result;
	}

	/**
	 * Returns text unchanged when any argument is null or the token is absent. Otherwise it
	 * splices newString in place of the first occurrence only. An empty token matches at index 0,
	 * so newString is prepended.
	 */
	public static String replaceFirst(String text, String token, String newString)
	{
		String tempString;

		if (text == null || token == null || newString == null)
			tempString = text;
		else 
		{
			if (text.indexOf(token) == -1)
				tempString = text;
			else
				tempString = text.substring(0, text.indexOf(token)) + newString +
							text.substring(text.indexOf(token) + token.length());
		}

		return tempString;
	}

	/**
	 * The search restarts from the beginning after every splice. Token must therefore be non-empty
	 * and must not appear inside newString, or the loop never ends.
	 */
	public static String replaceAll (String text, String token, String newString)
	{
		String tempString = text;

		if (text != null)
		{
			while (tempString.indexOf(token) != -1)
			{
				tempString = tempString.substring(0, tempString.indexOf(token)) + newString +
							tempString.substring(tempString.indexOf(token) + token.length());
			}
		}

		return tempString;
	}

	public static String escapeAmpersand(String text)
	{
		// String.replaceAll takes a regex, hence the escaped ampersand. Every & becomes the fixed
		// :_:_: marker.
		return text.replaceAll("\\&", ":_:_:");
	}

	public static boolean isWindows()
	{
		String tempOs;

		// Only a Windows match is stored here. A Mac or other name leaves the field empty, so
		// isMac can still detect its own platform later.
		if (osName.length() == 0)
		{
			tempOs = System.getProperty("os.name").toLowerCase();

			if (tempOs.indexOf("win") >= 0)
				osName = "WINDOWS";
		}

		return osName.equals("WINDOWS");
	}

	public static boolean isMac()
	{
		String tempOs;

		if (osName.length() == 0)
		{
			tempOs = System.getProperty("os.name").toLowerCase();

			if (tempOs.indexOf("mac") >= 0)
				osName = "MAC";
		}

		return osName.equals("MAC");
	}

	public static String getArchSuffix()
	{
	    String arch = System.getProperty("os.arch");

	    // aarch64 and arm64 give -arm64, x86_64 and amd64 give -x86_64, and any other architecture
	    // gives an empty suffix.
	    return "aarch64".equals(arch) || "arm64".equals(arch) ? "-arm64" : ("x86_64".equals(arch) || "amd64".equals(arch) ? "-x86_64" : "");
	}

	public static void installMacHandlers(JFrame frame, AppConfig model)
	{
	    if (!isMac())
	    {
	    	return;
	    }
	    
	    try 
	    {
	        // getDesktop and the handler setters throw where the desktop or the action is
	        // unsupported. The catch swallows this, and the application runs without the handlers.
	        Desktop desktop = Desktop.getDesktop();
	        desktop.setQuitHandler(new AppQuitHandler(frame));
	        desktop.setAboutHandler(new AppAboutHandler(frame, model));
	    }
	    catch (Exception e)
	    {
	        // Ignore if not supported
	    }
	}

}
