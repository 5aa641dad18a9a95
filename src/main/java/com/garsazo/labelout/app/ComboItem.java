/*
 * Pairs an int value with a label; toString returns the label, which a JComboBox shows as the item
 * text.
 */
package com.garsazo.labelout.app;

// combo box item with display text and associated value
final class ComboItem {

    ComboItem(int value, String label) {

        this.value = value;
        this.label = label;

    }

    @Override
    public final String toString() {

        return label;

    }

    int value;

    private String label;

}
