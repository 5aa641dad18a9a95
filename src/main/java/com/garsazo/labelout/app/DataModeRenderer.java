/*
 * List cell renderer that shows DataMode values by their localized names from the frame's
 * config instead of their enum constant names.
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
        // remains for any value that is not a DataMode, such as null.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof DataMode) {
            switch ((DataMode)value) {
                case FIXED: {
                    setText(frame.config.getString("ccFrame.dataModeFixed"));
                } break;
                case AUTO_INCREMENT: {
                    setText(frame.config.getString("ccFrame.dataModeAutoIncrement"));
                } break;
                case COLUMN_BINDING: {
                    setText(frame.config.getString("ccFrame.dataModeColumnBinding"));
                } break;
            }
        }
        // DefaultListCellRenderer is itself a JLabel, and this one instance is returned for every
        // cell.
        return this;
    }
    private LabelEditorFrame frame;
}
