/*
 * List cell renderer that shows SerialMode values by their localized names from the frame's
 * appConfig instead of their enum constant names.
 */
package com.garsazo.labelout.app;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

final class DataModeRenderer extends DefaultListCellRenderer {

    DataModeRenderer(LabelEditorFrame labelEditorFrame) {
        frame = labelEditorFrame;
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets the colours, border and default text from the value; that text
        // remains for any value that is not a SerialMode, such as null.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof SerialMode) {
            switch ((SerialMode)value) {
                case FIXED: {
                    setText(frame.appConfig.getText("ccFrame.dataModeFixed"));
                } break;
                case AUTO_INCREMENT: {
                    setText(frame.appConfig.getText("ccFrame.dataModeAutoIncrement"));
                } break;
                case COLUMN_BINDING: {
                    setText(frame.appConfig.getText("ccFrame.dataModeColumnBinding"));
                } break;
            }
        }
        // DefaultListCellRenderer is itself a JLabel, and this one instance is returned for every
        // cell.
        return this;
    }
    private LabelEditorFrame frame;
}
