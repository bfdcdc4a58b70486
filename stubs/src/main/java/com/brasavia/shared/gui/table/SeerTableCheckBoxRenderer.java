/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the renderer of SeerTableCheckBox cells.
 */
package com.brasavia.shared.gui.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a SeerTableCheckBox cell with the check box itself, aligned as its column asks.
 */
public class SeerTableCheckBoxRenderer implements TableCellRenderer {

    private final List<SeerColumn> _columns;

    /**
     * @param columns column specifications of the table, in model order
     */
    public SeerTableCheckBoxRenderer(List<SeerColumn> columns) {
        _columns = columns;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        SeerTableCheckBox box = (SeerTableCheckBox)value;
        box.setHorizontalAlignment(_columns.get(table.convertColumnIndexToModel(column)).isCenterContent() ? SwingConstants.CENTER : SwingConstants.LEADING);
        box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return box;
    }
}
