/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the text renderer with overridable color hooks.
 */
package com.brasavia.shared.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a cell as text (null as blank) in the colors the two hooks compute.
 */
public class SeerTableStringRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setBackground(computeBackgroundColor(table, value, isSelected, hasFocus, row, column));
        setForeground(computeForegroundColor(table, value, isSelected, hasFocus, row, column));
        return this;
    }

    /**
     * @return the background of the cell: the selection color, else the table's
     */
    protected Color computeBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        return isSelected ? table.getSelectionBackground() : table.getBackground();
    }

    /**
     * @return the foreground of the cell: the selection color, else the table's
     */
    protected Color computeForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        return isSelected ? table.getSelectionForeground() : table.getForeground();
    }
}
