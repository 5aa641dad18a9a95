/*
 * Holds one data row as column-name-to-text pairs plus a selected flag that starts true, and reads
 * missing columns as empty strings.
 */
package com.garsazo.labelout.app;

import java.util.LinkedHashMap;
import java.util.Map;

// one data row with a print flag (LinkedHashMap preserves column order)
final class LabelRow {

    boolean selected = true;

    final Map values = new LinkedHashMap();

    final String getValue(String key) {

        return (String) values.getOrDefault(key, "");

    }

    final void setValue(String key, String val) {

        values.put(key, val);

    }

}
