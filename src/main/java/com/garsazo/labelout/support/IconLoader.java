/*
 * Loads an ImageIcon from a classpath path relative to the support package, so "images/info32.png"
 * resolves under /com/garsazo/labelout/support/. It returns null when the resource is absent.
 */
package com.garsazo.labelout.support;

import java.net.URL;

import javax.swing.ImageIcon;

public class IconLoader {

    // load an icon image from the classpath resource directory
    public static ImageIcon loadIcon(String name) {

        ImageIcon icon = null;

        URL iconURL;

        if ((iconURL = IconLoader.class.getResource("/com/garsazo/labelout/support/" + name)) != null) {

            icon = new ImageIcon(iconURL);

        }

        return icon;

    }

}
