/*
 * A Swing panel that lists fixed-column layout fields in a sortable table with a checkbox column,
 * plus a count label and Select All / Clear All buttons. The set _selected holds the hidden key
 * (column 0) of every checked row. actionPerformed rebuilds that set by scanning the checkboxes,
 * and updateCountLabel is refreshed after every change. selectThese and selectTheseAndHideOthers
 * replace the selection from a set of keys; the second also installs a row filter. resetTable
 * swaps in a new field list while keeping the keys that were selected.
 */
package com.brasavia.naaccrprep;

import com.brasavia.layout.LayoutFactory;
import com.brasavia.layout.record.fixed.FixedColumnsField;
import com.brasavia.layout.record.fixed.FixedColumnsLayout;
import com.brasavia.seerutils.SeerUtils;
import com.brasavia.seerutilsgui.SeerGuiUtils;
import com.brasavia.shared.gui.table.SeerCellEvent;
import com.brasavia.shared.gui.table.SeerCellListener;
import com.brasavia.shared.gui.table.SeerColumn;
import com.brasavia.shared.gui.table.SeerTable;
import com.brasavia.shared.gui.table.SeerTableCheckBox;
import com.brasavia.shared.gui.table.SeerTableCheckBoxEditor;
import com.brasavia.shared.gui.table.SeerTableCheckBoxRenderer;
import com.brasavia.shared.gui.table.SeerTableStringRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements SeerCellListener so that checkbox edits reported by the table, and the Select All /
 * Clear All buttons, funnel into actionPerformed to resync _selected.
 */
public class NaaccrFieldsTable extends JPanel implements SeerCellListener {

    private SeerTable _table;
    private JLabel _countLbl;
    private JButton _clearAllBtn;
    private JButton _selectAllBtn;
    /**
     * Keys from column 0 of the checked rows. getSelectedFieldNames hands out this live set, so
     * callers see later changes.
     */
    private Set<String> _selected;

    /**
     * Constructor
     * @param data fields to display
     * @param selectionColumnHeader header of the selection column
     */
    public NaaccrFieldsTable(List<FixedColumnsField> data, String selectionColumnHeader) {

        // Column order is fixed and the methods below rely on it: 0 key (hidden), 1 "start-end", 2
        // item number as Integer, 3 long label, 4 section, 5 checkbox.
        List<SeerColumn> columns = new ArrayList<>();
        columns.add(new SeerColumn("Field Key").setVisible(false));
        columns.add(new SeerColumn("Column #").setCenterContent(false).setWidth(SeerColumn.SeerColumnWidthType.FIXED).setFixedSize(100));
        columns.add(new SeerColumn("Item #").setCenterContent(false).setWidth(SeerColumn.SeerColumnWidthType.FIXED).setFixedSize(75).setContentType(Integer.class));
        columns.add(new SeerColumn("Item Name").setCenterContent(false));
        columns.add(new SeerColumn("Section").setCenterContent(false));
        columns.add(new SeerColumn(selectionColumnHeader).setContentType(SeerTableCheckBox.class).setWidth(SeerColumn.SeerColumnWidthType.FIXED).setFixedSize(50).setEditable(true));

        // The constructor adds one row per field with no filtering; resetTable, by contrast, skips
        // and expands fields by item number.
        Vector<Vector<Object>> tableData = new Vector<>();
        for (FixedColumnsField field : data)
            tableData.add(createRowFromField(field));
        
        // Passes this panel as the cell listener so that cell events reach actionPerformed.
        _table = new SeerTable(columns, tableData, true, true, false, this);
        _table.setAlternateRowColors(false);
        _table.setRowHeight(20);
        // Integer and String cells share the same colour rules: white background unless the row is
        // selected, and grey text whenever the table is disabled, so disabling greys the whole
        // table.
        _table.setDefaultRenderer(Integer.class, new SeerTableStringRenderer() {
            @Override protected Color computeBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nCol) {
                if (!table.isEnabled())
                    return Color.WHITE;
                else if (isSelected)
                    return table.getSelectionBackground();
                else
                    return Color.WHITE;
            }
            @Override protected Color computeForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nCol) {
                if (!table.isEnabled())
                    return Color.GRAY;
                else if (isSelected)
                    return table.getSelectionForeground();
                else
                    return Color.BLACK;
            }
        });
        _table.setDefaultRenderer(String.class, new SeerTableStringRenderer() {
            @Override protected Color computeBackgroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nCol) {
                if (!table.isEnabled())
                    return Color.WHITE;
                else if (isSelected)
                    return table.getSelectionBackground();
                else
                    return Color.WHITE;
            }
            @Override protected Color computeForegroundColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow, int nCol) {
                if (!table.isEnabled())
                    return Color.GRAY;
                else if (isSelected)
                    return table.getSelectionForeground();
                else
                    return Color.BLACK;
            }
        });
        // Enables or disables the checkbox itself to match the table, so a disabled table shows
        // inert checkboxes; selected rows take the selection background.
        _table.setDefaultRenderer(SeerTableCheckBox.class, new SeerTableCheckBoxRenderer(columns) {
            @Override public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                ((SeerTableCheckBox)value).setEnabled(table.isEnabled());
                if (isSelected)
                    cmp.setBackground(table.getSelectionBackground());
                return cmp;
            }
        });
        // While a checkbox is being edited, its cell always uses the selection background,
        // matching the renderer for the selected row.
        _table.setDefaultEditor(SeerTableCheckBox.class, new SeerTableCheckBoxEditor(this) {
            @Override public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                Component cmp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
                cmp.setBackground(table.getSelectionBackground());
                return cmp;
            }
        });

        // Installs the comparators for column # and the checkbox column; see getSorter.
        TableRowSorter<TableModel> sorter = getSorter();
        _table.setRowSorter(sorter);

        setLayout(new BorderLayout());
        setBorder(null);
        add(new JScrollPane(_table), BorderLayout.CENTER);

        JPanel countsPnl = SeerGuiUtils.createPanel();
        _countLbl = SeerGuiUtils.createLabel("");
        countsPnl.add(_countLbl, BorderLayout.SOUTH);

        JPanel controlsPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        _selectAllBtn = SeerGuiUtils.createButton("Select All", null, "Select all fields", new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        });
        _selectAllBtn.setMargin(new Insets(2, 10, 2, 10));
        controlsPnl.add(_selectAllBtn);
        controlsPnl.add(Box.createHorizontalStrut(5));
        _clearAllBtn = SeerGuiUtils.createButton("Clear All", null, "Clear all selected fields", new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                unselectAll();
            }
        });
        _clearAllBtn.setMargin(new Insets(2, 10, 2, 10));
        controlsPnl.add(_clearAllBtn);
        // Gives both buttons the same width so the trailing flow layout lines them up evenly.
        SeerGuiUtils.synchronizedComponentsWidth(new JComponent[] {_selectAllBtn, _clearAllBtn});

        JPanel northPnl = SeerGuiUtils.createPanel();
        northPnl.setBorder(new EmptyBorder(0, 0, 4, 0));
        northPnl.add(countsPnl, BorderLayout.WEST);
        northPnl.add(controlsPnl, BorderLayout.EAST);
        add(northPnl, BorderLayout.NORTH);

        // Must be created before updateCountLabel runs, which reads both _selected and _countLbl.
        _selected = new HashSet<>();
        updateCountLabel();
    }

    /**
     * Select the given rows and hide all the other ones.
     * IMPORTANT: This will clear out any previous selection and/or filter
     * @param rowsToShow
     */
    public synchronized void selectTheseAndHideOthers(Set<String> rowsToShow) {
        // reset everything
        removeFilter();
        // removeFilter runs first so the loop reaches rows hidden by an earlier filter; the old
        // selection is dropped entirely, not merged.
        _selected.clear();

        // go through the whole table and mark the rows as selected, if applicable
        for (int i=0; i<_table.getRowCount(); i++) {
            // Keys in rowsToShow that match no row are ignored; only matching rows are checked and
            // added to _selected.
            String fieldKey = (String)_table.fetchValue(i, 0); //Field Key column
            if (rowsToShow.contains(fieldKey)) {
                ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(true);
                _selected.add(fieldKey);
            }
            else
                ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(false);
        }

        // apply a new filter
        RowFilter<Object,Object> rf = new RowFilter<Object,Object>() {
          // Filters on the model's hidden key column, so only rows whose key is in rowsToShow stay
          // visible; an empty set hides every row.
          @Override public boolean include(Entry entry) {
            return rowsToShow.contains(entry.getValue(0).toString());
          }
        };
        // getSorter builds a fresh sorter, so any sort order the user picked is dropped along with
        // the old filter.
        TableRowSorter<TableModel> sorter = getSorter();
        sorter.setRowFilter(rf);
        _table.setRowSorter(sorter);

        // The repaint is needed because checkbox state is changed directly on the cell objects
        // rather than through the model.
        repaint();
        updateCountLabel();
    }

    /**
     * Select the given rows but keep displaying all of them
     * IMPORTANT: This will clear out any previous selection and/or filter
     * @param rowsToSelect
     */
    public synchronized void selectThese(Set<String> rowsToSelect) {
        // reset everything
        removeFilter();
        // rowsToSelect must not be _selected itself, because clearing _selected here would empty
        // it first; resetTable passes a copy for this reason.
        _selected.clear();

        // go through the whole table and mark the rows as selected, if applicable
        for (int i=0; i<_table.getRowCount(); i++) {
            String fieldKey = (String)_table.fetchValue(i, 0); //Field Key column
            if (rowsToSelect.contains(fieldKey)) {
                ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(true);
                _selected.add(fieldKey);
            }
            else
                ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(false);
        }

        repaint();
        updateCountLabel();
    }

    /**
     * Clear out any filter and show all while remembering the selection
     */
    public void removeFilter() {
        // An include-all filter shows every row while leaving checkbox state and _selected
        // untouched; the fresh sorter also resets sorting.
        RowFilter<Object,Object> rf = new RowFilter<Object,Object>() {
            @Override public boolean include(Entry entry) {
                return true;
            }
        };
        TableRowSorter<TableModel> sorter = getSorter();
        sorter.setRowFilter(rf);
        _table.setRowSorter(sorter);
        updateCountLabel();
    }

    /**
     * Select all fields
     */
    public void selectAll() {
        // Checks the rows the loop reaches; with a filter active, that is the table's current row
        // count, not every model row.
        for (int i=0; i<_table.getRowCount(); i++)
            ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(true);
        repaint();
        // The event argument is unused, so null suffices; this rebuilds _selected from the
        // checkboxes and refreshes the label.
        actionPerformed(null);
    }

    /**
     * Unselect all fields
     */
    public void unselectAll() {
        for (int i=0; i<_table.getRowCount(); i++)
            ((SeerTableCheckBox)_table.fetchValue(i, 5)).setSelected(false);
        repaint();
        actionPerformed(null);
    }

    /**
     * Returns the names of all the selected fields
     * @return set of field names
     */
    public Set<String> getSelectedFieldNames() {
        // Returns the internal set, not a copy; the next actionPerformed or selectThese call
        // clears and refills it in place.
        return _selected;
    }

    private Vector<Object> createRowFromField(FixedColumnsField field) {
        Vector<Object> row = new Vector<>();
        row.add(field.getName());
        // Builds the "start-end" text that the column comparator parses, for example start 12 and
        // end 15 give "12-15".
        row.add(field.getStart().toString() + "-" + field.getEnd().toString());
        row.add(field.getNaaccrItemNum());
        row.add(field.getLongLabel());
        // The section is looked up by field name, so two fields with the same name show the same
        // section.
        row.add(NaaccrPrepUtils.getSection(field.getName()));
        // The checkbox is built from the field name, the same key stored in column 0.
        row.add(new SeerTableCheckBox(field.getName()));
        return row;
    }

    private void updateCountLabel() {
        StringBuilder buf = new StringBuilder();
        buf.append(SeerUtils.formatNumber(_table.getRowCount()));
        buf.append(" field");
        // Only counts above one get the plural "s", so 1 row reads "1 field; 1 selected" when one
        // row is checked.
        if (_table.getRowCount() > 1)
            buf.append("s");
        buf.append("; ");
        // When the table is disabled, the label reports every row as selected instead of the size
        // of _selected.
        if (_table.isEnabled())
            buf.append(SeerUtils.formatNumber(_selected.size()));
        else
            buf.append(SeerUtils.formatNumber(_table.getRowCount()));
        buf.append(" selected");
        _countLbl.setText(buf.toString());
    }

    @Override
    public synchronized void actionPerformed(SeerCellEvent e) {
        // Rebuilds the set from scratch instead of toggling one key, so the result matches the
        // checkboxes regardless of which cell changed.
        _selected.clear();
        for (int i=0; i<_table.getRowCount(); i++)
            if (((SeerTableCheckBox)_table.fetchValue(i, 5)).isSelected())
                _selected.add((String)_table.fetchValue(i, 0)); //Field Key column
        updateCountLabel();
    }

    /**
     * Fans the enabled state out to the table, label and buttons; the renderers then grey the
     * cells based on table.isEnabled().
     */
    @Override public void setEnabled(boolean enabled) {
        _table.setEnabled(enabled);
        _countLbl.setEnabled(enabled);
        _selectAllBtn.setEnabled(enabled);
        _clearAllBtn.setEnabled(enabled);
    }

    /**
     * Returns a new sorter on each call, with no sort keys set, so every caller that installs it
     * resets the visible order.
     */
    private TableRowSorter<TableModel> getSorter() {
        Comparator<Object> columnComparator = new Comparator<Object>() {
            @Override public int compare(Object oo1, Object oo2) {
                // Column # has pattern start-end, sort numerically on the start column
                String o1 = oo1 == null ? "" : oo1.toString();
                String o2 = oo2 == null ? "" : oo2.toString();
                StringTokenizer st1 = new StringTokenizer(o1);
                StringTokenizer st2 = new StringTokenizer(o2);
                // Sorts on the number before the first "-": "12-15" gives 12, and "9-9" gives 9,
                // so 9 sorts before 12 numerically where plain text order would put "12" first.
                String s1 = st1.nextToken("-");
                String s2 = st2.nextToken("-");
                // A start that is not all digits maps to -1, so such rows sort before every
                // numbered row.
                Integer i1 = NumberUtils.isDigits(s1) ? Integer.valueOf(s1): -1;
                Integer i2 = NumberUtils.isDigits(s2) ? Integer.valueOf(s2) : -1;
                return i1.compareTo(i2);
            }
        };
        Comparator<Object> checkBoxComparator = new Comparator<Object>() {
            @Override public int compare(Object oo1, Object oo2) {
                // Selected checkboxes
                boolean o1Selected = ((SeerTableCheckBox)oo1).isSelected();
                boolean o2Selected = ((SeerTableCheckBox)oo2).isSelected();
                // Ascending order puts unchecked rows before checked ones; two rows with the same
                // state compare equal.
                if (!o1Selected && o2Selected)
                    return -1;
                else if (o1Selected == o2Selected)
                    return 0;
                return 1;
            }
        };

        // Comparators are bound to model columns 1 and 5; reordering the columns above would
        // attach them to the wrong data.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_table.getModel());
        sorter.setComparator(1, columnComparator); //column number
        sorter.setComparator(5, checkBoxComparator); //retained checkbox
        return sorter;
    }

    public void resetTable(List<FixedColumnsField> fields) {
        SeerTable.SeerTableModel model = (SeerTable.SeerTableModel)_table.getModel();

        // Copies the keys before removeAllRows and selectThese run, since selectThese clears
        // _selected; keys absent from the new list are then dropped.
        Set<String> selected = new HashSet<>(_selected);

        model.removeAllRows();
        for (FixedColumnsField field : fields) {
            // Decomposable fields don't have item numbers, but for the purpose of this tool we want them displayed. In a few cases, the subfields have item numbers.
            if ((field.getSubFields() != null) && !field.getSubFields().isEmpty()) {
                // Starts true and ANDs in each sub-field, so a single sub-field without an item
                // number makes the whole test false.
                boolean subFieldsHaveNaaccrItemNumbers = true;
                for (FixedColumnsField subField : field.getSubFields())
                    subFieldsHaveNaaccrItemNumbers &= subField.getNaaccrItemNum() != null;
                // Example: a parent with three sub-fields that all have item numbers becomes three
                // rows, and the parent row itself is not shown.
                if (subFieldsHaveNaaccrItemNumbers) {
                    for (FixedColumnsField subField : field.getSubFields())
                        model.addRow(createRowFromField(subField));
                }

                // Not all sub-fields have item numbers, add the whole thing
                else {
                    // If any sub-field lacks an item number, one row for the parent is added, even
                    // when the parent has no item number of its own.
                    model.addRow(createRowFromField(field));
                }
            }

            // if there is no Item number, we do NOT want the field displayed in the tool - excluding the decomposable fields handled above...
            else if (field.getNaaccrItemNum() != null) {
                // A field with no sub-fields and no item number gets no row at all.
                model.addRow(createRowFromField(field));
            }
        }

        // Reapplies the saved keys, which also clears any filter and sort order through
        // removeFilter.
        selectThese(selected);
    }

    /**
     * Stand-alone demo: loads one layout's fields, shows them with a "Retain" column, and prints
     * the retained keys to standard output.
     */
    public static void main(String[] args) {
        // Setup the GUI environment
        SeerGuiUtils.setupGuiEnvForSeerProject();

        // Get the data
        List<FixedColumnsField> fields = ((FixedColumnsLayout)LayoutFactory.getLayout("naaccr-16-incidence")).getAllFields();

        // Create the panel 
        NaaccrFieldsTable table = new NaaccrFieldsTable(fields, "Retain");

        // Create the frame
        JFrame frame = new JFrame("Test");
        // Closing this demo window exits the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setPreferredSize(new Dimension(900, 700));
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(table, BorderLayout.CENTER);
        frame.getContentPane().add(SeerGuiUtils.createButton("SELECT ALL", "", "", new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                table.selectAll();
            }
        }), BorderLayout.NORTH);
        frame.getContentPane().add(SeerGuiUtils.createButton("PRINT RETAINED", "", "", new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                System.out.println("RETAINED: " + table.getSelectedFieldNames()); //NOPMD
            }
        }), BorderLayout.SOUTH);

        // Show and position the frame on screen
        SeerGuiUtils.showAndPosition(frame, null);
    }
}
