/*
 * Kinds of label element; H_LINE, V_LINE and BOX count as shapes in LabelElement.isShape.
 */
package com.garsazo.labelout.app;

// element types for the visual label editor
enum ElementType {

    TEXT, BARCODE, H_LINE, V_LINE, BOX

}
