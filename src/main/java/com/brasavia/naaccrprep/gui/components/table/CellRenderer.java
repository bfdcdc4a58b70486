package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Default cell renderer of every Table: it wraps the table's own renderer and draws the selection,
 * the disabled look and the cell lines, since the table draws no grid.
 */
public class CellRenderer implements TableCellRenderer {

    private final TableCellRenderer _render;

    /**
     * @param render the table's regular renderer, which supplies the component.
     */
    public CellRenderer(TableCellRenderer render) {
        _render = render;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent result = (JComponent)_render.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        result.setFocusable(false);

        // Highlighting follows the table's selected rows, like CheckBoxCellRenderer.
        List<Integer> selectedRows = Arrays.stream(table.getSelectedRows()).boxed().toList();

        if (selectedRows.contains(row)) {
            result.setBackground(table.isEnabled() ? GuiConstants.COLOR_HIGHLIGHT : GuiConstants.COLOR_DISABLED_BACKGROUND);
            result.setForeground(table.isEnabled() ? Color.WHITE : GuiConstants.COLOR_DISABLED_TEXT);
        }
        else {
            result.setBackground(table.isEnabled() ? Color.WHITE : GuiConstants.COLOR_DISABLED_BACKGROUND);
            result.setForeground(table.isEnabled() ? Color.BLACK : GuiConstants.COLOR_DISABLED_TEXT);
        }

        // Every cell gets a right and a bottom line, and 4 px of padding on the left.
        Border bottom = BorderFactory.createMatteBorder(0, 0, 1, 0, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border right = BorderFactory.createMatteBorder(0, 0, 0, 1, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border b = BorderFactory.createCompoundBorder(bottom, BorderFactory.createEmptyBorder(0, 4, 0, 0));
        result.setBorder(BorderFactory.createCompoundBorder(right, b));

        return result;
    }
}
