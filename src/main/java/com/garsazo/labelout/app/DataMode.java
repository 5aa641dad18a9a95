/*
 * Selects how a LabelElement's value is produced; AUTO_INCREMENT makes its constructor store the
 * value as the prefix.
 */
package com.garsazo.labelout.app;

// numbering mode for serialized elements
enum DataMode {
    FIXED, AUTO_INCREMENT, COLUMN_BINDING
}
