/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the text renderer with overridable color hooks.
 */
package com.brasavia.shared.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a cell as text (null as blank), aligned as its SeerColumn asks, in the colors the two hooks
 * compute.
 */
public class SeerTableStringRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Color _ALTERNATE_ROW_COLOR = new Color(240, 244, 250);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        boolean center = table instanceof SeerTable && ((SeerTable)table).getSeerColumn(column).isCenterContent();
        setHorizontalAlignment(center ? SwingConstants.CENTER : SwingConstants.LEADING);
        setBackground(computeBackgroundColor(table, value, isSelected, hasFocus, row, column));
        setForeground(computeForegroundColor(table, value, isSelected, hasFocus, row, column));
        return this;
    }

    /**
     * @return the background of the cell: the selection color, else the row color
     */
    protected Color computeBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        return isSelected ? table.getSelectionBackground() : rowBackground(table, row);
    }

    /**
     * @return the foreground of the cell: the selection color, else the table's, grey when disabled
     */
    protected Color computeForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        if (!table.isEnabled())
            return Color.GRAY;
        return isSelected ? table.getSelectionForeground() : table.getForeground();
    }

    static Color rowBackground(JTable table, int row) {
        if (table instanceof SeerTable && ((SeerTable)table).isAlternateRowColors() && row % 2 == 1)
            return _ALTERNATE_ROW_COLOR;
        return table.getBackground();
    }
}
