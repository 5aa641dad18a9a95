/*
 * Pairs a digit count with a label; toString returns the label, which a JComboBox shows as the item
 * text.
 */
package com.garsazo.labelout.app;

// combo box item with display text and its zero-padding digit count
final class PadDigitsOption {

    PadDigitsOption(int value, String label) {

        this.digits = value;
        this.label = label;

    }

    @Override
    public final String toString() {

        return label;

    }

    int digits;

    private String label;

}
