/*
 * A JTable whose Left/Right and Tab/Shift-Tab keys move the row selection instead of the column.
 * Tab leaves the table at either end, and Page Up/Down are throttled. initialize, called from the
 * constructor, installs the renderers, key bindings and listeners. Only column 0 is editable, and
 * only after enableCheckBox.
 */
package com.brasavia.naaccrprep.gui.components.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class Table extends JTable {

    /**
     * Set by enableCheckBox and read by isCellEditable on each call, so it can be switched on
     * after construction.
     */
    private boolean _hasCheckBox = false;

    public Table(int numRows, int numColumns) {
        super(numRows, numColumns);
        initialize();
    }

    public void enableCheckBox() {
        _hasCheckBox = true;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // With rows present, the table fills the viewport only while its preferred width is
        // smaller than the parent's width. Wider content keeps its width, which lets an enclosing
        // scroll pane show a horizontal scrollbar. The table must have a parent here.
        return getRowCount() == 0 ? super.getScrollableTracksViewportWidth() : getPreferredSize().width < getParent().getWidth();
    }

    protected void initialize() {
        // set a default header renderer
        JTableHeader h = getTableHeader();
        h.setDefaultRenderer(new HeaderCellRenderer(getDefaultRenderer(Object.class)));
        setTableHeader(h);

        setRowHeight(19);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // JTable client property that ends any open edit when the table loses focus.
        putClientProperty("terminateEditOnFocusLost", true);
        // Zero spacing together with white grid lines removes visible gaps between cells.
        setIntercellSpacing(new Dimension(0, 0));
        setGridColor(Color.WHITE);
        TableCellRenderer renderer = new CellRenderer(getDefaultRenderer(Object.class));
        setDefaultRenderer(Object.class, renderer);

        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(true);

        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Ends any open edit when the header is clicked, so an edited value is not left
                // behind in a cell whose row may move.
                if (isEditing())
                    getCellEditor().stopCellEditing();
            }
        });

        // Right arrow is rebound from next column to next row; the row is clamped to the table, so
        // at the last row the selection stays put.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "arrow-fwd");
        getActionMap().put("arrow-fwd", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                arrowFwd();
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "arrow-back");
        getActionMap().put("arrow-back", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                arrowBack();
            }
        });

        // Tab selects the next row's first column rather than the next cell; tabFwd handles
        // leaving the table.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tab-fwd");
        getActionMap().put("tab-fwd", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tabFwd();
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK), "tab-back");
        getActionMap().put("tab-back", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tabBack();
            }
        });

        addKeyListener(new KeyListener() {
            private long lastEvent = 0;

            @Override
            public void keyReleased(KeyEvent e) {
                // nothing to do
            }

            @Override
            public void keyTyped(KeyEvent e) {
                // nothing to do
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // A Page Up or Down press within 200 ms of the last accepted one is consumed, so
                // key repeat pages at most about five times a second. A consumed event no longer
                // reaches the table's own paging binding.
                if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    // throttle the repeat rate of page up/down key presses
                    if (System.currentTimeMillis() - lastEvent > 200)
                        lastEvent = System.currentTimeMillis();
                    else
                        e.consume();
                }
            }
        });
    }

    private void arrowFwd() {
        // With no selection, getSelectedRow is -1, so this starts at row 0.
        int row = getSelectedRow() + 1;
        if (row >= getRowCount())
            row = getRowCount() - 1;
        changeSelection(row, 0, false, false);
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    private void arrowBack() {
        // With no selection this computes -2 and is clamped to 0.
        int row = getSelectedRow() - 1;
        if (row < 0)
            row = 0;
        changeSelection(row, 0, false, false);
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    @Override
    public boolean isCellEditable(int nRow, int nCol) {
        // Only the first column can be edited, and only after enableCheckBox.
        return nCol == 0 && _hasCheckBox;
    }

    private void tabFwd() {
        int row = getSelectedRow() + 1;
        // Past the last row, focus moves to the next component instead of wrapping around.
        if (row >= getRowCount())
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
        else {
            changeSelection(row, 0, false, false);
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    private void tabBack() {
        int row = getSelectedRow() - 1;
        // Before the first row, or with no selection, focus moves to the previous component.
        if (row < 0)
            KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
        else {
            changeSelection(row, 0, false, false);
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }
}
