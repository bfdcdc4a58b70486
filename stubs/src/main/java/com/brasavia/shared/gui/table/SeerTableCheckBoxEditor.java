/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the editor of SeerTableCheckBox cells.
 */
package com.brasavia.shared.gui.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a SeerTableCheckBox cell with the check box itself: the click that starts the edit toggles
 * the box, the edit stops and the cell listener is told.
 */
public class SeerTableCheckBoxEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private static final long serialVersionUID = 1L;

    private final SeerCellListener _listener;
    private SeerTableCheckBox _box;
    private JTable _table;

    /**
     * @param listener notified after each toggle
     */
    public SeerTableCheckBoxEditor(SeerCellListener listener) {
        _listener = listener;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (_box != null)
            _box.removeActionListener(this);
        _table = table;
        _box = (SeerTableCheckBox)value;
        _box.addActionListener(this);
        return _box;
    }

    @Override
    public Object getCellEditorValue() {
        return _box;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
        if (_listener != null)
            _listener.actionPerformed(new SeerCellEvent(_table));
    }

    @Override
    public boolean stopCellEditing() {
        if (_box != null)
            _box.removeActionListener(this);
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        if (_box != null)
            _box.removeActionListener(this);
        super.cancelCellEditing();
    }
}
