/*
 * Lists the barcode symbologies an element can use; LabelElement defaults to CODE_128.
 */
package com.garsazo.labelout.app;

enum BarcodeType {
    CODE_128, EAN_13, QR_CODE
}
