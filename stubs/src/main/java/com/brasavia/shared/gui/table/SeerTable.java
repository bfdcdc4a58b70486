/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: a JTable built from SeerColumn specifications.
 */
package com.brasavia.shared.gui.table;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A table whose columns (header, content class, editability, width, visibility) come from SeerColumn
 * specifications. Hidden columns stay in the model.
 */
public class SeerTable extends JTable {

    private static final long serialVersionUID = 1L;

    /**
     * The model of a SeerTable: column classes and editability come from the column specifications.
     */
    public static class SeerTableModel extends DefaultTableModel {

        private static final long serialVersionUID = 1L;

        private final List<SeerColumn> _columns;

        SeerTableModel(List<SeerColumn> columns, Vector<Vector<Object>> data) {
            _columns = columns;
            Vector<String> headers = new Vector<>();
            for (SeerColumn column : columns)
                headers.add(column.getHeader());
            setDataVector(data, headers);
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return _columns.get(columnIndex).getContentType();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return _columns.get(column).isEditable();
        }

        /**
         * Removes every row.
         */
        public void removeAllRows() {
            setRowCount(0);
        }
    }

    /**
     * The meaning of the three flags is not visible from the callers; they are accepted and not used.
     * @param columns column specifications, in model order
     * @param data rows, one value per column
     * @param flag1 unused
     * @param flag2 unused
     * @param flag3 unused
     * @param listener unused: the caller installs the check-box editor that notifies it
     */
    public SeerTable(List<SeerColumn> columns, Vector<Vector<Object>> data, boolean flag1, boolean flag2, boolean flag3, SeerCellListener listener) {
        super(new SeerTableModel(columns, data));
        getTableHeader().setReorderingAllowed(false);
        for (int i = columns.size() - 1; i >= 0; i--) {
            TableColumn column = getColumnModel().getColumn(i);
            SeerColumn spec = columns.get(i);
            if (!spec.isVisible())
                getColumnModel().removeColumn(column);
            else if (spec.getWidth() == SeerColumn.SeerColumnWidthType.FIXED) {
                column.setMinWidth(spec.getFixedSize());
                column.setMaxWidth(spec.getFixedSize());
                column.setPreferredWidth(spec.getFixedSize());
            }
        }
    }

    /**
     * The rows of this stand-in are never tinted, so there is nothing to turn on or off.
     * @param alternateRowColors whether every other row gets a tinted background
     */
    public void setAlternateRowColors(boolean alternateRowColors) {
    }

    /**
     * @param viewRow row in the view (after sorting and filtering)
     * @param modelColumn column in the model (hidden columns included)
     * @return the value of that cell
     */
    public Object fetchValue(int viewRow, int modelColumn) {
        return getModel().getValueAt(convertRowIndexToModel(viewRow), modelColumn);
    }
}
