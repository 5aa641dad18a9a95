/*
 * Decides whether this installation is licensed and runs registration. isLicensed compares the
 * stored BUILD_ID with each current formatted MAC, with the decrypted HKEY, with a MAC cached in
 * user Preferences and finally with an encrypted list of hardware identifiers. register shows
 * LicenseDialog and accepts either an offline disk id equal to the formatted primary MAC or a
 * success reply from a web service. On success it appends the license lines, writes build.txt and
 * stores the hardware list, and getStatus and getExpireLicenseId report the outcome afterwards.
 * The Preferences keys validationKey, dbIdKey and LAST_HW_UPDATE_TS are shared by these static
 * paths.
 */
package com.garsazo.labelout.app;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

import oshi.SystemInfo;
import oshi.hardware.HWDiskStore;
import oshi.hardware.HardwareAbstractionLayer;

import com.garsazo.labelout.model.AppConfig;
import com.garsazo.labelout.support.AesEncryptor;
import com.garsazo.labelout.support.AsyncTask;
import com.garsazo.labelout.support.FormatException;
import com.garsazo.labelout.support.MacFormatter;

public final class LicenseManager
{
    /** Local storage key for validation tokens. */
    private static String validationKey = "EvsLabValidation";
    /** Local storage key for hardware identifiers. */
    private static String dbIdKey = "EvsLabDbId";
    // status messages
    /** The user clicked on cancel button.  */
    protected static String STATUS_CANCEL = "CANCEL";
    /** Something went wrong during connection to the web service.  */
    protected static String STATUS_CONNECTION_ERROR = "CONNECTION_ERROR";
    /** The registration was rejected as fake.  */
    protected static String STATUS_FAKE_REGISTRATION = "FAKE_REGISTRATION";
    /** The license is already registered.  */
    protected static String STATUS_DOUBLE_REGISTRATION = "DOUBLE_REGISTRATION";
    /** The license has expired.  */
    protected static String STATUS_EXPIRE_REGISTRATION = "EXPIRE_REGISTRATION";
    /** Registration is successful.  */
    private static String STATUS_SUCCESS_REGISTRATION = "SUCCESS_REGISTRATION";
    /**
     * Set only when the server answers with an expiry status, so the caller can read it through
     * getExpireLicenseId; otherwise it stays null.
     */
    private String licenseId;
    // Main Application Frame
    private JFrame parentFrame;
    // Language Resources
    private AppConfig resources;
    // status
    private String status = "";

    /**
     * Constructs a new instance.
     *
     * @param p Application frame
     * @param r Language resources
     */
    protected LicenseManager(JFrame p, AppConfig r)
    {
        this.parentFrame = p;
        this.resources = r;
    }

    /**
     * Static method to check if the user is licensed or not.
     *  
     * @return True if a valid user is licensed 
     */
    protected static boolean isLicensed()
    {
        // BUILD_ID is written by register as the formatted MAC or the matching disk id; when it is
        // absent or blank none of the checks below are tried.
        String licenseId = AppUtils.readLicenseProperty("BUILD_ID");

        if (licenseId == null || licenseId.trim().isEmpty()) {
            return false;
        }

        String decryptedKey = null;

        // An undecryptable HKEY only prints its error, and decryptedKey stays null so that check
        // is skipped further down.
        try {
            String encryptedKey = AppUtils.readLicenseProperty("HKEY");
            if (encryptedKey != null && !encryptedKey.isEmpty()) {
                decryptedKey = AppUtils.decryptText(encryptedKey);
            }
        } catch (FormatException e) {
            e.printStackTrace();
        }

        Preferences prefs = Preferences.userRoot();
        List<String> macs = AsyncTask.allMacs();

        // Match build against the current hardware or known license key
        for (String mac : macs) {
            // First check: any current MAC, formatted, equal to BUILD_ID ignoring case. On a match
            // the hardware list is stored if it never was, which is when the timestamp reads 0.
            // The matching MAC is also cached under validationKey if nothing is cached yet, and
            // the recovery-token check below compares against that cached MAC.
            if (licenseId.equalsIgnoreCase(MacFormatter.formatMac(mac))) {
                if (prefs.getLong("LAST_HW_UPDATE_TS", 0) == 0) {
                    refreshHardwareIfStale();
                }
                String token = prefs.get(validationKey, "");
                if (token.isEmpty()) {
                    try {
                        prefs.put(validationKey, mac);
                        // A failed Preferences write is swallowed; the method still returns true.
                        prefs.flush();
                    } catch (Exception e) {}
                }
                return true;
            }
        }

        // Second check: the MAC that register saved encrypted as HKEY.
        if (decryptedKey != null && !decryptedKey.isEmpty()) {
            if (licenseId.equalsIgnoreCase(MacFormatter.formatMac(decryptedKey))) {
                return true;
            }
        }

        // Third check: the MAC cached under validationKey, which register also writes on every
        // call.
        String recoveryToken = prefs.get(validationKey, "");
        if (recoveryToken != null && !recoveryToken.isEmpty()) {
            if (licenseId.equalsIgnoreCase(MacFormatter.formatMac(recoveryToken))) {
                return true;
            }
        }

        // Last check: any current hardware UUID, baseboard serial, processor id or disk serial
        // found in the stored list. On success the first current MAC becomes the cached token, and
        // the list is re-stored if it is at least a month old.
        if (hasStoredHardwareMatch()) {
            if (!macs.isEmpty()) {
                try {
                    prefs.put(validationKey, macs.get(0));
                    prefs.flush();
                } catch (Exception e) {}
            }
            refreshHardwareIfStale();
            return true;
        }

        return false;
    }

    /**
     * Method to register the application. This method displays a {@link LicenseDialog}
     * and verifies the license offline with the disk id or else online.
     *
     * @return True, if the registration process is complete.
     */
    protected final boolean register()
    {
        boolean registered = true;
        // A null BUILD_ID means the license file has no entry yet, which is the only case in which
        // the dialog is shown.
        String licenseId = AppUtils.readLicenseProperty("BUILD_ID");

        String macAddress;
        String buildId;
        String decryptedKey = "";
        try {
            if (AppUtils.readLicenseProperty("HKEY") != null) {
                decryptedKey = AppUtils.decryptText(AppUtils.readLicenseProperty("HKEY"));
            }
        } catch (FormatException e) {
            e.printStackTrace();
        }

        // buildId is the formatted primary MAC. If reading the MAC fails, the decrypted HKEY is
        // formatted instead, or the fixed fallback address string when HKEY gave null. macAddress
        // takes that fixed string in either failure.
        try {
            macAddress = AsyncTask.primaryMac();
            buildId = MacFormatter.formatMac(macAddress);
        } catch (IOException e) {
            if (decryptedKey != null) {
                buildId = MacFormatter.formatMac(decryptedKey);
            } else {
                buildId = MacFormatter.formatMac("41-95-D3-63-F1-85");
            }
            macAddress = "41-95-D3-63-F1-85";
        }

        // An empty formatted result also falls back to the fixed address string.
        if (buildId == null || buildId.trim().length() == 0) {
            buildId = MacFormatter.formatMac("41-95-D3-63-F1-85");
            macAddress = "41-95-D3-63-F1-85";
        }
        Preferences prefs = Preferences.userRoot();
        // The MAC is cached under validationKey on every call, before the dialog and whatever its
        // outcome.
        prefs.put(validationKey, macAddress);

        if (licenseId == null) {
            HashMap<String, String> parameter = new HashMap<String, String>();
            LicenseDialog dialog = new LicenseDialog(this.parentFrame, this.resources);
            dialog.buildUi();
            
            // Cancel, Escape or closing without valid input leaves registered false, and the
            // result is reported as CANCEL.
            if (!dialog.isRegistered()) {
                status = STATUS_CANCEL;
                return false;
            }

            String license = dialog.licenseIdField.getText().trim();
            String owner = dialog.ownerField.getText().trim();
            String diskId = dialog.diskIdField.getText().trim();

            // offline verification
            if (diskId.trim().length() > 0) {
                try {
                    if (buildId.equals(diskId)) {
                        // The license id, the owner, the disk id as BUILD_ID and the encrypted MAC
                        // as HKEY are appended to license.properties; isLicensed later reads
                        // BUILD_ID and HKEY from there.
                        AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "LICENSE_ID=" + license);
                        AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "OWNER=" + owner);
                        AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "BUILD_ID=" + diskId);
                        AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "HKEY=" + AppUtils.encryptText(macAddress));
                        status = STATUS_SUCCESS_REGISTRATION;

                        // build.txt and the hardware list are written only after the license lines
                        // succeed.
                        writeBuildRecord(license);
                        storeHardwareIds();
                    } else {
                        registered = false;
                        status = STATUS_FAKE_REGISTRATION;
                    }
                } catch (FormatException e) {
                    e.printStackTrace();
                }
            } else {
                // Online path: license id and owner are AES-encrypted and flagged with V2. If
                // encryption throws, both are sent in plain form without V2. The owner has its
                // ampersands escaped either way.
                try {
                    parameter.put("LICENSE_ID", new AesEncryptor().encrypt(license));
                    parameter.put("OWNER", new AesEncryptor().encrypt(com.garsazo.labelout.support.AppUtils.escapeAmpersand(owner)));
                    parameter.put("V2", "true");
                } catch (Exception e) {
                    e.printStackTrace();
                    parameter.put("LICENSE_ID", license);
                    parameter.put("OWNER", com.garsazo.labelout.support.AppUtils.escapeAmpersand(owner));
                }
                // The server also gets buildId, the implementation title and the operating system
                // name.
                parameter.put("BUILD_ID", buildId);
                parameter.put("REL_DATE", MacFormatter.implementationTitle);
                parameter.put("OS", System.getProperty("os.name"));

                try {

                    ProgressDialog pw = new ProgressDialog(this.parentFrame, this.resources.getString("ccFrame.registration"),
                            this.resources.getString("ccFrame.connection"), 10000);
                    pw.buildAndShow();

                    String url = "www.vendor.example/labelout/verification.php";
                    // A first request with no parameters must answer 1 before the registration
                    // request is sent; any other reply becomes an exception and is reported as a
                    // connection error.
                    String reply = AppUtils.sendRequest(url, new HashMap<String, String>(), true);

                    if (reply.equalsIgnoreCase("1")) {
                        url = "www.vendor.example/labelout/registration.php";
                        reply = AppUtils.sendRequest(url, parameter, true);
                        
                        // The reply is compared ignoring case with the status names. An expiry
                        // reply only needs the EXPIRE_REGISTRATION prefix and is kept whole as the
                        // status, with the license id saved for getExpireLicenseId. Any other
                        // reply counts as a connection error.
                        if (reply.equalsIgnoreCase(STATUS_SUCCESS_REGISTRATION)) {
                            registered = true;
                            // Unlike the offline path, BUILD_ID here is the formatted primary MAC
                            // sent to the server.
                            AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "LICENSE_ID=" + license);
                            AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "OWNER=" + owner);
                            AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "BUILD_ID=" + buildId);
                            AppUtils.appendLine(new File(AppConfig.dirPath("license.properties")), "HKEY=" + AppUtils.encryptText(macAddress));
                            status = STATUS_SUCCESS_REGISTRATION;

                            writeBuildRecord(license);
                            storeHardwareIds();
                        } else if (reply.equalsIgnoreCase(STATUS_FAKE_REGISTRATION)) {
                            registered = false;
                            status = STATUS_FAKE_REGISTRATION;
                        } else if (reply.equalsIgnoreCase(STATUS_DOUBLE_REGISTRATION)) {
                            registered = false;
                            status = STATUS_DOUBLE_REGISTRATION;
                        } else if (reply.equalsIgnoreCase(STATUS_CONNECTION_ERROR)) {
                            registered = false;
                            status = STATUS_CONNECTION_ERROR;
                        } else if (reply.startsWith(STATUS_EXPIRE_REGISTRATION)) {
                            this.licenseId = license;
                            registered = false;
                            status = reply;
                        } else {
                            registered = false;
                            status = STATUS_CONNECTION_ERROR;
                        }
                    } else {
                        throw new Exception("Connection error");
                    }
                } catch (Exception e) {
                    registered = false;
                    this.status = STATUS_CONNECTION_ERROR;
                }
            }
        } else if (licenseId.equalsIgnoreCase(buildId)) {
            registered = true;
            this.status = STATUS_SUCCESS_REGISTRATION;
        } else {
            this.status = STATUS_FAKE_REGISTRATION;
            registered = false;
        }

        return registered;
    }

    /**
     * Method to return the status of the registration.
     * 
     * @return The status, which is one of: 
     * STATUS_CANCEL, STATUS_CONNECTION_ERROR, STATUS_FAKE_REGISTRATION,
     * STATUS_DOUBLE_REGISTRATION, STATUS_SUCCESS_REGISTRATION
     * or a server reply starting with STATUS_EXPIRE_REGISTRATION
     */
    public final String getStatus()
    {
        return this.status;
    }

    /**
     * Opens the order page in the browser.
     *
     * @param string Location the order was started from
     */
    public static void openOrderPage(String string)
    {
        // The UI language picks a site folder: zh gives chi, gb gives s_chi, and every other
        // language, en included, gives eng.
        AppConfig res = new AppConfig();
        String locale = res.getLanguage();
        String localestring;

        if (!locale.equalsIgnoreCase("en")) {
            if (locale.equalsIgnoreCase("zh")) {
                localestring = "chi";
            } else if (locale.equalsIgnoreCase("gb")) {
                localestring = "s_chi";
            } else {
                localestring = "eng";
            }
        } else {
            localestring = "eng";
        }

        String version = MacFormatter.implementationVersion;
        // Everything from the first dash on is dropped, so 2.1-beta is sent as 2.1; a dash at
        // index 0 is kept, because indexOf must be greater than 0.
        if (version.indexOf("-") > 0) {
            int index = version.indexOf("-");
            version = MacFormatter.implementationVersion.substring(0, index);
        }

        String url = "https://www.vendor.example/" + localestring + "/order-labelout.php"
                + "?app_source=software&app_ver=" + version + "&app_location=" + string;

        AppUtils.openUrl(url);
    }

    /**
     * Runs only when the preference stored under that key parses as true; Boolean.valueOf treats
     * anything other than true, in any case, as false. It then rebuilds license.properties with
     * CRLF line ends. LICENSE_ID and OWNER are kept, while BUILD_ID and HKEY are taken from the
     * current primary MAC or the fixed fallback string.
     */
    protected static void updateLicenseKey()
    {
        Preferences pref = Preferences.userRoot();
        String pro = pref.get("U243107378303641364", "");
        boolean isPro = Boolean.valueOf(pro);
        if (isPro) {
            String licenseId = AppUtils.readLicenseProperty("LICENSE_ID");
            String owner = AppUtils.readLicenseProperty("OWNER");
            // Both entries must already exist and be non-empty, because they are copied into the
            // rebuilt file.
            if (licenseId == null || owner == null || 0 >= licenseId.length() || 0 >= owner.length()) {
                return;
            }
            
            String macAddress;
            String buildId;
            try {
                macAddress = AsyncTask.primaryMac();
                buildId = MacFormatter.formatMac(macAddress);
            } catch (IOException e) {
                macAddress = "41-95-D3-63-F1-85";
                buildId = MacFormatter.formatMac("41-95-D3-63-F1-85");
            }
            pref.put(validationKey, macAddress);

            try {
                File licenseFile = new File(AppConfig.dirPath("license.properties"));
                // The file is deleted first, so the four lines written next make up the whole file
                // instead of following the old entries.
                licenseFile.delete();
                AppUtils.appendLineCrlf(licenseFile, "LICENSE_ID=" + licenseId);
                AppUtils.appendLineCrlf(licenseFile, "OWNER=" + owner);
                AppUtils.appendLineCrlf(licenseFile, "BUILD_ID=" + buildId);
                AppUtils.appendLineCrlf(licenseFile, "HKEY=" + AppUtils.encryptText(macAddress));
                System.out.println("Key Update");
            } catch (FormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes build.txt in the APP_PATH directory: the last six digits of the current millisecond
     * time, followed directly by the AES-encrypted license key with no separator. For example, a
     * time ending in 123456 gives the prefix 123456. Any error is printed and ignored.
     */
    private static void writeBuildRecord(String licenseKey)
    {
        try {
            String time = System.currentTimeMillis() + "";
            time = time.substring(time.length() - 6);
            AesEncryptor ae = new AesEncryptor();
            String mid = ae.encrypt(licenseKey);
            String str = time + mid;
            File buildFile = new File(AppConfig.dirPath("APP_PATH"), "build.txt");
            AppUtils.writeFile(buildFile, str);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null unless register received an expiry reply.
     */
    public final String getExpireLicenseId()
    {
        return this.licenseId;
    }
    
    /**
     * Builds a string of the form :_:_:id:_:_:id:_:_: from the hardware UUID, the baseboard
     * serial, the processor id and the serials of non-removable disks. Placeholder values and any
     * source that throws are skipped. The separators on both sides let matchesHardwareId test for
     * a whole id with contains. If no id was gathered, nothing is stored and the timestamp stays
     * unchanged, so refreshHardwareIfStale will try again. Otherwise the encrypted string and the
     * current time are saved and flushed.
     */
    private static void storeHardwareIds()
    {
        try {
            SystemInfo systemInfo = new SystemInfo();
            HardwareAbstractionLayer hardware = systemInfo.getHardware();
            StringBuilder sb = new StringBuilder(":_:_:");
            int count = 0;
            
            try {
                String uuid = hardware.getComputerSystem().getHardwareUUID();
                if (isValidHardwareId(uuid)) {
                    sb.append(uuid.trim()).append(":_:_:");
                    count++;
                }
            } catch (Throwable t) {
                // Ignore and continue with other identifiers
            }

            try {
                String serial = hardware.getComputerSystem().getBaseboard().getSerialNumber();
                if (isValidHardwareId(serial)) {
                    sb.append(serial.trim()).append(":_:_:");
                    count++;
                }
            } catch (Throwable t) {
                // Ignore and continue with other identifiers
            }

            try {
                String cpuId = hardware.getProcessor().getProcessorIdentifier().getProcessorID();
                if (isValidHardwareId(cpuId)) {
                    sb.append(cpuId.trim()).append(":_:_:");
                    count++;
                }
            } catch (Throwable t) {
                // Ignore and continue with other identifiers
            }

            try {
                for (HWDiskStore disk : hardware.getDiskStores()) {
                    if (disk == null) {
                        continue;
                    }
                    String model = disk.getModel() != null ? disk.getModel() : "";
                    String name = disk.getName() != null ? disk.getName() : "";
                    String info = (model + " " + name).toLowerCase();
                    // Disks whose lower-cased model or name mentions usb, mass storage, flash
                    // drive, card reader or removable are left out of the list, although
                    // hasStoredHardwareMatch compares every disk.
                    boolean isUsb = info.contains("usb") || info.contains("mass storage")
                            || info.contains("flash drive") || info.contains("card reader")
                            || info.contains("removable");
                    if (isUsb) {
                        continue;
                    }
                    String diskSerial = disk.getSerial();
                    if (isValidHardwareId(diskSerial)) {
                        sb.append(diskSerial.trim()).append(":_:_:");
                        count++;
                    }
                }
            } catch (Throwable t) {
                // Ignore
            }

            // With no usable identifier, storing would leave a list that could never match, so
            // nothing is written.
            if (count <= 0) {
                return;
            }

            String encData = AppUtils.encryptText(sb.toString());
            Preferences prefs = Preferences.userRoot();
            prefs.put(dbIdKey, encData);
            prefs.putLong("LAST_HW_UPDATE_TS", System.currentTimeMillis());
            prefs.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        
    }

    /**
     * Decrypts the stored list and returns true at the first current identifier found in it,
     * checking UUID, baseboard serial, processor id, then every disk serial in turn. Each source
     * sits in its own try block, so one that throws does not stop the others. A missing, empty or
     * undecryptable list gives false.
     */
    private static boolean hasStoredHardwareMatch()
    {
        Preferences prefs = Preferences.userRoot();
        String storedData = prefs.get(dbIdKey, "");
        if (storedData == null || storedData.isEmpty()) {
            return false;
        }

        try {
            String decrypted = AppUtils.decryptText(storedData);
            if (decrypted == null || decrypted.isEmpty()) {
                return false;
            }

            SystemInfo systemInfo = new SystemInfo();
            HardwareAbstractionLayer hardware = systemInfo.getHardware();

            try {
                if (matchesHardwareId(decrypted, hardware.getComputerSystem().getHardwareUUID())) {
                    return true;
                }
            } catch (Throwable t) {}
            try {
                if (matchesHardwareId(decrypted, hardware.getComputerSystem().getBaseboard().getSerialNumber())) {
                    return true;
                }
            } catch (Throwable t) {}
            try {
                if (matchesHardwareId(decrypted, hardware.getProcessor().getProcessorIdentifier().getProcessorID())) {
                    return true;
                }
            } catch (Throwable t) {}
            try {
                for (HWDiskStore disk : hardware.getDiskStores()) {
                    String diskSerial = disk.getSerial();
                    if (matchesHardwareId(decrypted, diskSerial)) {
                        return true;
                    }
                }
            } catch (Throwable t) {}
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Matches only a whole trimmed value between separators, so ABC does not match a stored XABC;
     * placeholder values never match.
     */
    private static boolean matchesHardwareId(String stored, String value)
    {
        if (!isValidHardwareId(value)) {
            return false;
        }
        return stored.contains(":_:_:" + value.trim() + ":_:_:");
    }

    /**
     * Rejects null, blank and common firmware placeholder strings, compared trimmed and
     * lower-cased, so such values are neither stored nor used for a match.
     */
    private static boolean isValidHardwareId(String value)
    {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim().toLowerCase();
        if (trimmed.isEmpty()
                || trimmed.equals("unknown")
                || trimmed.equals("none")
                || trimmed.equals("n/a")
                || trimmed.equals("default string")
                || trimmed.equals("to be filled by o.e.m.")
                || trimmed.equals("system serial number")
                || trimmed.equals("00000000")
                || trimmed.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        return true;
    }

    /**
     * Re-stores the hardware list when it was never stored or when the last store is at least 30
     * days old (30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms).
     */
    private static void refreshHardwareIfStale()
    {
        try {
            Preferences prefs = Preferences.userRoot();
            long lastUpdate = prefs.getLong("LAST_HW_UPDATE_TS", 0);
            long now = System.currentTimeMillis();
            long oneMonthMs = 30L * 24L * 60L * 60L * 1000L;
            if (lastUpdate == 0 || (now - lastUpdate) >= oneMonthMs) {
                storeHardwareIds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
