/*
 * Renders a table cell as a centered check box on a panel whose background follows row selection
 * and the table's enabled state, with thin grid borders on the right and, except on the last row,
 * on the bottom. One instance is reused for every cell, so each call resets background, border and
 * check state.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class CheckBoxCellRenderer extends JPanel implements TableCellRenderer {

    private final JCheckBox _checkBox;

    public CheckBoxCellRenderer() {
        _checkBox = new JCheckBox();

        // Transparent so the panel's background colour shows through behind the box.
        _checkBox.setOpaque(false);
        _checkBox.setHorizontalAlignment(SwingConstants.CENTER);

        setLayout(new BorderLayout());
        add(_checkBox, BorderLayout.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Selection is read from the table's selected rows rather than the isSelected argument, so
        // any cell in a selected row is highlighted.
        List<Integer> selectedRows = Arrays.stream( table.getSelectedRows() ).boxed().toList();

        if (selectedRows.contains(row)) {
            if (table.isEnabled())
                setBackground(GuiConstants.COLOR_HIGHLIGHT);
            else
                setBackground(GuiConstants.COLOR_DISABLED_BACKGROUND);
        }
        else
            setBackground(table.isEnabled() ? Color.WHITE : GuiConstants.COLOR_DISABLED_BACKGROUND);

        // Add borders as needed
        Border bottom = BorderFactory.createMatteBorder(0, 0, 1, 0, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border right = BorderFactory.createMatteBorder(0, 0, 0, 1, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border b = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        if (row < table.getRowCount() - 1)
            b = BorderFactory.createCompoundBorder(bottom, b);
        b = BorderFactory.createCompoundBorder(right, b);
        setBorder(b);

        // A null value shows unchecked; any other value is cast to Boolean.
        _checkBox.setSelected(value != null && (Boolean)value);

        return this;
    }

}
