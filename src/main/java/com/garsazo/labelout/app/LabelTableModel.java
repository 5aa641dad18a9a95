/*
 * Presents LabelRow objects to a JTable. Column 0 is an editable Boolean print flag backed by each
 * row's selected field, and each later column shows the row value stored under the matching name
 * from the columns list. setData replaces both lists and rebuilds the table structure;
 * getSelectedRows returns the rows whose flag is set.
 */
package com.garsazo.labelout.app;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

// table model for label rows (print checkbox column followed by one column per data column)
final class LabelTableModel extends AbstractTableModel {

    LabelTableModel(LabelEditorFrame labelEditorFrame) {

        frame = labelEditorFrame;

    }

    final void setData(List cols, List r) {

        // Copies both lists, so later changes to the caller's lists do not reach the model without
        // another setData call.
        columns = new ArrayList(cols);
        rows = new ArrayList(r);

        fireTableStructureChanged();

    }

    final void setAllSelected(boolean selected) {

        for (Object obj : rows) {

            ((LabelRow) obj).selected = selected;

        }

        fireTableDataChanged();

    }

    final LabelRow getRow(int row) {

        // Returns null rather than throwing for an index outside the rows.
        return (row >= 0 && row < rows.size()) ? (LabelRow) rows.get(row) : null;

    }

    final List getSelectedRows() {

        List selected = new ArrayList();

        for (Object o : rows) {

            LabelRow r = (LabelRow) o;

            if (r.selected) {

                selected.add(r);

            }

        }

        return selected;

    }

    @Override
    public final int getRowCount() {

        return rows.size();

    }

    @Override
    public final int getColumnCount() {

        // With no data columns the print column is hidden too, so an empty model shows no columns
        // at all.
        if (columns.isEmpty()) {

            return 0;

        }

        return 1 + columns.size();

    }

    @Override
    public final String getColumnName(int column) {

        if (column == 0) {

            return frame.config.getString("ccFrame.colPrint");

        }

        // Data columns are offset by one: column 2 reads columns.get(1).
        return (String) columns.get(column - 1);

    }

    @Override
    public final Class getColumnClass(int column) {

        if (column == 0) {

            // Boolean makes JTable render column 0 as a checkbox.
            return Boolean.class;

        }

        return String.class;

    }

    @Override
    public final boolean isCellEditable(int row, int column) {

        if (column == 0) {

            return true;

        }

        return false;

    }

    @Override
    public final Object getValueAt(int row, int column) {
        if (column == 0) {

            return ((LabelRow) rows.get(row)).selected;

        }

        return ((LabelRow) rows.get(row)).getValue((String) columns.get(column - 1));
    }

    @Override
    public final void setValueAt(Object value, int row, int column) {

        // Anything other than Boolean.TRUE, including null, clears the flag.
        if (column == 0) {

            ((LabelRow) rows.get(row)).selected = Boolean.TRUE.equals(value);

        } else {

            ((LabelRow) rows.get(row)).setValue((String) columns.get(column - 1), String.valueOf(value));

        }

        fireTableCellUpdated(row, column);

    }

    private List columns = new ArrayList();
    private List rows = new ArrayList();
    private LabelEditorFrame frame;

}
