/*
 * Holds one element's position, size, styling and serial-numbering settings as mutable package
 * fields. formatValue builds the element's numbered value from prefix, counter and suffix.
 */
package com.garsazo.labelout.app;

// a single element on the label
final class LabelElement {

    LabelElement(ElementType type, double x, double y, double width, double height, DataMode mode, String value) {

        this.type = type;
        this.x = x;
        this.y = y;
        this.w = width;
        this.h = height;

        dataMode = mode;

        // With AUTO_INCREMENT the value becomes the prefix and text stays ""; other modes keep the
        // default prefix "SN-".
        if (mode == DataMode.AUTO_INCREMENT) {

            prefix = value;

        } else {

            text = value;

        }

    }

    // whether this element is a graphic primitive (line/box) vs content (text/barcode)
    final boolean isShape() {

        return (type == ElementType.H_LINE || type == ElementType.V_LINE || type == ElementType.BOX);

    }

    // builds the serial value for a given index: prefix, counter (zero-padded when digits >= 2) and suffix
    final String formatValue(int index) {

        String value;

        // The long cast keeps index times step from overflowing int before start is added.
        long num = start + (long) index * step;

        // For example start 1, step 1, index 4, digits 4: num 5 becomes "0005" and the result is
        // "SN-0005"; digits below 2 give a plain "5".
        value = digits >= 2 ? String.format("%0" + digits + "d", num) : String.valueOf(num);

        return (prefix != null ? prefix : "") + value + (suffix != null ? suffix : "");

    }

    ElementType type;

    double x, y, w, h;

    String fontName = "SansSerif";
    float fontSize = 10.0F;

    double lineWidth = 0.4;

    BarcodeType barcodeType = BarcodeType.CODE_128;

    boolean showText = true;

    // value source and serial numbering
    DataMode dataMode = DataMode.FIXED;
    String text = "";
    String prefix = "SN-";
    String suffix = "";
    long start = 1;
    int digits = 4;
    int step = 1;

}
