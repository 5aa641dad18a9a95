/*
 * Turns a MAC address string into a derived code. The six parts are reordered, joined without
 * separators, passed to AppUtils.encryptText and upper-cased, and every character outside 0-9, A-Z
 * and a-z is then replaced by a position-dependent digit or dash. Returns null when the input has
 * neither ':' nor '-', or when encryptText throws FormatException.
 */
package com.garsazo.labelout.support;

import com.garsazo.labelout.app.AppUtils;

public class MacFormatter {

    // derives a code from a MAC address: reorders its parts, encrypts them and maps non-alphanumeric characters
    public static String formatMac(String mac) {

        String[] bytes = null;

        if (mac.indexOf(":") >= 0) {

            bytes = mac.split(":");

        } else if (mac.indexOf("-") >= 0) {

            bytes = mac.split("-");

        }

        if (bytes == null) {

            return null;

        }

        // reorder bytes with fixed transposition pattern
        String[] join = new String[bytes.length];

        for (int i = 0; i < bytes.length && i < 6; i++) {

            // Part i moves to slot order[i], so A-B-C-D-E-F becomes D, B, E, C, F, A. Exactly six
            // parts are expected; with fewer, order[i] can exceed the array and throw
            // ArrayIndexOutOfBoundsException.
            join[order[i]] = bytes[i];

        }

        StringBuffer joinBuf = new StringBuffer();

        for (int i = 0; i < join.length; i++) {

            joinBuf.append(join[i]);

            if (i != join.length - 1) {

                joinBuf.append(":");

            }

        }

        // The colons added here are removed again before encryption, so only the reordered
        // concatenation matters.
        mac = joinBuf.toString();

        char[] out = null;

        try {

            // encrypt the reordered address without separators
            out = (AppUtils.encryptText(com.garsazo.labelout.support.AppUtils.replaceAll(mac, ":", ""))).toUpperCase().toCharArray();

            // replace non-alphanumeric chars by position (0, -, 1)
            for (int i = 0; i < out.length; i++) {

                if (out[i] < '0' || out[i] > 'z' || (((out[i] > '9') && (out[i] < 'A')) || ((out[i] > 'Z') && (out[i] < 'a')))) {

                    // For example, a '+' at index 4 gives 4 % 3 = 1 and becomes '-'.
                    if (i % 3 == 0) {

                        out[i] = '0';

                    } else if (i % 3 == 1) {

                        out[i] = '-';

                    } else if (i % 3 == 2) {

                        out[i] = '1';

                    }

                }

            }

        } catch (FormatException fe) {

            fe.printStackTrace();

        }

        return (out == null) ? null : new String(out);

    }

    public static final int[] order = {5, 1, 3, 0, 2, 4};

    /**
     * Read from the jar manifest; null when the package carries no such entry.
     */
    public static String implementationTitle = MacFormatter.class.getPackage().getImplementationTitle();

    public static String implementationVersion = MacFormatter.class.getPackage().getImplementationVersion();

}
