package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Modifies the header cell renderer. Mainly used to add sort glyphs.
 */
public class HeaderCellRenderer extends JPanel implements TableCellRenderer {

    private TableCellRenderer render; // the regular table cell renderer
    private JLabel title; // the title of the column
    private JLabel glyph; // the glyph showing the sort order
    private Icon asc; // the ascending sort icon
    private Icon desc; // the descending sort icon
    /**
     * The disabled variants are shown while the table is disabled.
     */
    private Icon ascDis;
    private Icon descDis;
    private Border border; // the rendered border

    /**
     * Construct the renderer.
     * @param r Regular renderer of the table.
     */
    public HeaderCellRenderer( TableCellRenderer r ) {
        initialize(r);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        // The gradient is painted over the background set during rendering and runs from white at
        // the top to a light gray-blue at the bottom.
        GradientPaint gp = new GradientPaint(0, 0, Color.WHITE, 0, getHeight(), new Color(234, 237, 241));
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Initialize and create the components required for rendering.
     *
     * @param r the regular default renderer.
     */
    private void initialize(TableCellRenderer r) {
        render = r;
        border = BorderFactory.createMatteBorder(0, 0, 1, 1, GuiConstants.COLOR_GRAY_192);
        // This adds 4 px of top padding inside the matte lines on the bottom and right.
        border = BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(4, 0, 0, 1));
        title = new JLabel();

        asc = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_ASC);
        desc = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_DESC);
        ascDis = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_ASC_DISABLED);
        descDis = SeerGuiUtils.createIcon(GuiConstants.ICON_SORT_GLYPH_DESC_DISABLED);

        glyph = new JLabel();

        setLayout(new BorderLayout());
        add(title, BorderLayout.CENTER);
        add(glyph, BorderLayout.EAST);
    }

    /**
     * Get the table renderer for the header.
     *
     * @param table      the table to which the header belongs.
     * @param value      the value for the header.
     * @param isSelected indicates selection.
     * @param hasFocus   indicates focus.
     * @param row        the row to render.
     * @param column     the column to render.
     * @return A component that draws itself as a header.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The delegate's component is not returned. It is called only so its focusability can be
        // switched off.
        JComponent result = (JComponent)render.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        result.setFocusable(false);
        // One panel renders every header cell, so the glyph is cleared first and set below only
        // for a sorted column.
        glyph.setIcon(null);
        if (table.getRowSorter() != null) {

            // Only the first sort key gets a glyph, so the secondary keys the sorter adds stay
            // unmarked.
            if (!table.getRowSorter().getSortKeys().isEmpty()) {
                // Get the sort column and order.
                int sort = table.getRowSorter().getSortKeys().get(0).getColumn();
                SortOrder order = table.getRowSorter().getSortKeys().get(0).getSortOrder();

                // Set the respective icon to the update; the sort key holds a model index
                if (table.convertColumnIndexToModel(column) == sort) {
                    if (order == SortOrder.ASCENDING)
                        glyph.setIcon(table.isEnabled() ? asc : ascDis);
                    else if (order == SortOrder.DESCENDING)
                        glyph.setIcon(table.isEnabled() ? desc : descDis);
                }

            }
        }

        // Set the title text and the component background details.
        title.setText(value != null ? value.toString() : "");
        setBackground(GuiConstants.COLOR_GRAY_244);
        // The border is rebuilt on each call, adding 4 px at the sides and 2 px at the bottom
        // inside the shared border.
        setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(0, 4, 2, 4)));

        title.setFont(GuiConstants.FONT_PRIMARY);
        title.setForeground(table.isEnabled() ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL);

        // Return the rendered component.
        return this;
    }

}
