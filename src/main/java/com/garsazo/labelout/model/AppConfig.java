/*
 * Resolves where the application's folders and files live, reads and writes the user settings
 * file, and looks up localized strings. saveConfig and loadConfig move the language, theme,
 * printer and recent-file state between the static fields of LabelEditorFrame and a small JSON
 * file under dirPath("db"). recentFilesJson writes the array part of that file and
 * parseRecentFiles reads it back. The macOS bundle helpers derive every path from the canonical
 * working directory. An instance captures the language code when it is created and uses it for
 * getString, formatText and getFontFamily.
 */
package com.garsazo.labelout.model;

import com.garsazo.labelout.app.LabelEditorFrame;
import com.garsazo.labelout.app.MainLauncher;
import com.garsazo.labelout.support.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Centralized application configuration.
 *
 * <p>
 * This class provides:
 * <ul>
 *   <li>Filesystem path helpers</li>
 *   <li>macOS bundle path discovery</li>
 *   <li>User config (JSON) persistence</li>
 *   <li>Recent files management</li>
 *   <li>Localization resource access</li>
 * </ul>
 *
 * <p>
 * No UI components are constructed here.
 * </p>
 */

public class AppConfig {

    /** Current application locale code. */
    private String locale = LabelEditorFrame.languageCode;

    /**
     * Resolves the path for the given name below the working directory or the data root.
     *
     * @param name {@code logging}, {@code db}, {@code license.properties}, {@code APP_PATH} or another folder name
     * @return absolute path; directory paths end with a separator
     */
    public static String dirPath(String name) {

        // Names are matched ignoring case and checked in order, so on macOS logging goes under the
        // data root before any other rule applies. Example: dirPath("images") gives the working
        // directory plus /images/. A null name throws NullPointerException at the first
        // equalsIgnoreCase it reaches.
        String workingDir = System.getProperty("user.dir");

        if (AppUtils.isMac() && name.equalsIgnoreCase("logging")) {
            return MainLauncher.dataRoot + File.separator + name + File.separator;
        }

        if (name.equalsIgnoreCase("APP_PATH")) {
            return workingDir + File.separator;
        } else if (name.equalsIgnoreCase("license.properties")) {
            // Only this case returns a file path, so it has no trailing separator.
            return MainLauncher.dataRoot + File.separator + name;
        } else if (name.equalsIgnoreCase("db")) {
            return MainLauncher.dataRoot + File.separator + name + File.separator;
        } else {
            // Any name not matched above, including logging off macOS, becomes a folder under the
            // working directory.
            return workingDir + File.separator + name + File.separator;
        }
    }

    /**
     * Resolves the base macOS .app bundle root directory.
     *
     * @return absolute path to the .app bundle directory, or null when not on macOS
     */
    private static String resolveBundleRoot() {
        // Starts empty, so if the canonical lookup fails on macOS the method returns an empty
        // string rather than null.
        String baseDir = "";

        if (AppUtils.isMac()) {
            try {
                baseDir = new File(".").getCanonicalPath();
                // Inside a bundle the process runs from .app/Contents/Java, so the Contents/Java
                // segment is handed to AppUtils.replaceFirst with an empty replacement to reach
                // the bundle root.
                baseDir = AppUtils.replaceFirst(baseDir, "/Contents/Java", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baseDir;
        } else {
            // Callers off macOS get null.
            return null;
        }
    }

    /**
     * @return absolute path to the .app bundle root
     */
    public static String getBundleRoot() {
        return resolveBundleRoot();
    }

    /**
     * @return absolute path to {@code .app/Contents/Java}
     */
    public static String getJavaDir() {
        // Off macOS the root is null and string concatenation turns it into the text null, so this
        // method and getResourcesDir are only meaningful on macOS, as AboutDialog's isMac check
        // respects.
        return resolveBundleRoot() + File.separator + "Contents" + File.separator + "Java";
    }

    /**
     * @return absolute path to {@code .app/Contents/Resources}
     */
    public static String getResourcesDir() {
        return resolveBundleRoot() + File.separator + "Contents" + File.separator + "Resources";
    }

    /**
     * Saves application configuration (language, theme, printer, recent files)
     * to {@code labelout.cfg} in the db directory.
     */
    public static void saveConfig() {
        // Uses the same db folder and file name as loadConfig, so the two must change together.
        File file = new File(dirPath("db"), "labelout.cfg");
        Path path = Path.of(file.getAbsolutePath());
        // The JSON is assembled by hand, so every string value goes through AppUtils.escapeJson,
        // and the recentFiles member is appended as a ready-made key and value after the last
        // comma.
        String json = String.format(
            "{\"language\": \"%s\",\"theme\":\"%s\",\"printer\":\"%s\",%s}",
            AppUtils.escapeJson(LabelEditorFrame.languageCode),
            AppUtils.escapeJson(LabelEditorFrame.themeName),
            AppUtils.escapeJson(LabelEditorFrame.printerName),
            recentFilesJson(LabelEditorFrame.recentFiles)
        );

        try {
            // Creates the db folder if needed, so a first save does not fail on a missing
            // directory.
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }
            // Files.writeString replaces any existing content, and write errors are only printed,
            // so the caller never learns that a save failed.
            Files.writeString(path, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads application configuration from JSON.
     *
     * <p>
     * Expected keys:
     * <ul>
     *   <li>{@code language}</li>
     *   <li>{@code theme}</li>
     *   <li>{@code printer}</li>
     *   <li>{@code recentFiles}</li>
     * </ul>
     * </p>
     *
     * <p>
     * Missing keys fall back to safe defaults.
     * </p>
     */
    public static void loadConfig() {
        File file = new File(dirPath("db"),"labelout.cfg");
        Path path = Path.of(file.getAbsolutePath());

        // Without a saved file only the recent list is reset; language, theme and printer keep
        // their current values.
        if (!Files.exists(path)) {
            LabelEditorFrame.recentFiles.clear();
            return;
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            // Each missing key falls back to its default: EN, LIGHT, or an empty printer name.
            LabelEditorFrame.languageCode = AppUtils.getJsonString(json,"language","EN");
            LabelEditorFrame.themeName = AppUtils.getJsonString(json,"theme","LIGHT");
            LabelEditorFrame.printerName = AppUtils.getJsonString(json,"printer","");

            // The list is cleared only after a successful read, so a read failure keeps the old
            // list intact.
            LabelEditorFrame.recentFiles.clear();
            LabelEditorFrame.recentFiles.addAll(parseRecentFiles(json));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String recentFilesJson(List<String> files) {

        StringBuilder sb = new StringBuilder();
        sb.append("\"recentFiles\":[");

        // At most eight entries are written. For a list of ten, only the first eight are written,
        // and an empty list yields an empty array.
        int limit = Math.min(files.size(), 8);

        for (int i = 0; i < limit; i++) {

            // The comma goes before every element except the first.
            if (i > 0) {
                sb.append(",");
            }

            sb.append("\"")
              .append(AppUtils.escapeJson(files.get(i)))
              .append("\"");
        }

        sb.append("]");
        return sb.toString();
    }

    private static List<String> parseRecentFiles(String json) {

        List<String> out = new ArrayList<>();
        // Null or empty text yields an empty list, and so does text with no recentFiles array.
        if (json == null || json.isEmpty()) {
            return out;
        }

        // The array may span several lines, and quoted items are stepped over, so the match stops
        // at the first closing bracket outside them.
        Matcher arrMatcher = Pattern.compile("\"recentFiles\"\\s*:\\s*\\[((?:\"(?:\\\\.|[^\"\\\\])*\"|[^\\]\"])*)\\]", Pattern.DOTALL).matcher(json);
        if (!arrMatcher.find()) {
            return out;
        }

        String body = arrMatcher.group(1);
        // Each item is a double-quoted string whose content may hold backslash escapes, so an
        // escaped quote does not end the item.
        Matcher itemMatcher = Pattern.compile("\"((?:\\\\.|[^\"\\\\])*)\"").matcher(body);

        while (itemMatcher.find()) {

            String value = AppUtils.unescapeJson(itemMatcher.group(1)).trim();

            // Entries are trimmed, blank ones are dropped, and duplicates are compared ignoring
            // case while the first spelling is kept. Example: ["a.lbl","A.LBL"," b "] gives a.lbl
            // and b.
            if (!value.isEmpty() && out.stream().noneMatch(existing -> existing.equalsIgnoreCase(value))) {

                out.add(value);

                // Reading applies the same cap of eight as recentFilesJson.
                if (out.size() >= 8) {
                    break;
                }
            }
        }

        return out;
    }

    /**
     * Resolves a localized text key for the current locale.
     *
     * <ul>
     *   <li>Attempts English fallback</li>
     * </ul>
     *
     * @param keyword resource key
     * @return resolved message string
     */
    public String getString(String keyword) {

        ResourceBundle bundle;
        String msg = "";

        // Uses the locale captured when this instance was built, not the current
        // LabelEditorFrame.languageCode.
        try {
            // load resource bundle according to locale
            bundle = ResourceBundle.getBundle("com.garsazo.labelout.support.resources.Resources",
                new Locale(locale));
            msg = bundle.getString(keyword);
        } catch (MissingResourceException e) {
            // A missing bundle or key triggers one retry against English; if that also fails, the
            // result stays empty.
            System.out.println("Missing: " + keyword);

            try {
                bundle = ResourceBundle.getBundle("com.garsazo.labelout.support.resources.Resources",
                    new Locale("en"));
                msg = bundle.getString(keyword);
            } catch (Exception e2) {
            }
        }

        return msg;
    }

    /**
     * Resolves a localized text key and formats placeholders.
     *
     * This method calls getString(String keyword) and substitutes placeholders
     * (e.g., {1}, {2}) with provided values.
     *
     * @param keyword resource key
     * @param values  array of values replacing {1}, {2}, etc.
     * @return formatted message string
     */
    public String formatText(String keyword, String[] values) {

        // Placeholders are 1-based and only the first occurrence of each is replaced, one index at
        // a time. With values {"3","a.lbl"}, "{1} of {2}" becomes "3 of a.lbl". A value inserted
        // for {1} that itself contains {2} is replaced again in the next pass.
        String format = getString(keyword);

        // A null values array throws NullPointerException here.
        for (int i = 0; i < values.length; i+=1) {
            String find = "{" + (i+1) + "}";
            format = AppUtils.replaceFirst(format,find,values[i]);
        }

        return format;
    }

    /**
     * @return current application locale code
     */
    public String getLanguage() {
        return locale;
    }

    /**
     * @return font family suitable for current locale
     */
    public String getFontFamily() {

        // Only English gets a named font family; every other locale returns an empty string.
        if (locale.equalsIgnoreCase("en")) {
            return "Arial";
        } else {
            return "";
        }
    }
}
