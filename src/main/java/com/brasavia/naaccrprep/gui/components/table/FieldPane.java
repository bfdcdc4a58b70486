package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.engine.IntStrPair;
import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;
import com.brasavia.seerutilsgui.SeerGuiUtils;
import com.brasavia.seerutilsgui.SeerPopupMenuAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

import static com.brasavia.naaccrprep.shared.GuiConstants.COLOR_COMPONENT_BORDER;
import static com.brasavia.naaccrprep.shared.GuiConstants.COLOR_DISABLED;
import static com.brasavia.naaccrprep.shared.GuiConstants.COLOR_DISABLED_BORDER;
import static com.brasavia.naaccrprep.shared.GuiConstants.COLOR_GRAY_220;
import static com.brasavia.naaccrprep.shared.GuiConstants.COLOR_TABLE_CELL_BORDER;
import static com.brasavia.naaccrprep.shared.GuiConstants.ICON_BIG_ARROW_LEFT;
import static com.brasavia.naaccrprep.shared.GuiConstants.ICON_BIG_ARROW_LEFT_DISABLED;
import static com.brasavia.naaccrprep.shared.GuiConstants.ICON_BIG_ARROW_RIGHT;
import static com.brasavia.naaccrprep.shared.GuiConstants.ICON_BIG_ARROW_RIGHT_DISABLED;
import static com.brasavia.naaccrprep.shared.GuiConstants.INPUT_BASE_DICTIONARIES;
import static com.brasavia.naaccrprep.shared.GuiConstants.INPUT_PREP_DICTIONARIES;
import static com.brasavia.naaccrprep.shared.GuiConstants.INPUT_VERSIONS;
import static com.brasavia.naaccrprep.shared.GuiConstants.OUTPUT_BASE_DICTIONARY;
import static com.brasavia.naaccrprep.shared.GuiConstants.OUTPUT_PREP_DICTIONARY;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.createClearButton;
import static com.brasavia.naaccrprep.shared.UtilityFunctions.initializeAlgorithms;
import static com.brasavia.seerutilsgui.SeerGuiUtils.createMenuItem;

/**
 * Holds a table to list items from the base and prep dictionaries -- one pane is always shown on the left and one on the right.
 */
public class FieldPane extends JPanel {

    /** These are the valid identifiers for the FieldPanes in the program */
    public enum ID {
        NAACCR_LEFT, ALGORITHMS_LEFT, NAACCR_RIGHT, ALGORITHMS_RIGHT
    }

    /**
     * Only digit-dash-digit tokens count as a range. Any other token is matched as an exact item
     * number.
     */
    private static Pattern numericRange = Pattern.compile("^[0-9]+-([0-9]+)$"); // matched against search string to determine if it's a range

    private Table _table;
    private JScrollPane _scrollPane;
    private ID _id;
    private JPopupMenu _popup;
    private JMenuItem _moveMI;
    private String _actionCommand;
    private String _icon;
    private String _iconDisabled;
    private static final String TOOLTIP_SEARCH = "<html>Type an item number into the space provided to<br>filter the list of fields.<br><br>You can use commas, spaces, and numeric ranges<br>to display multiple fields (e.g. 10 20,50-80).</html>";
    private SearchField _searchFld;
    private JButton _clearSearchBtn;
    private CustomRowSorter<TableModel> _sorter;

    /** 
     * Keeps track of whether user has been notified if an algorithm field was not defined in an input or output dictionary.
     */
    private boolean _notified;

    /**
     * Constructor.
     * @param id either the left- or right-hand FieldPane
     * @param naaccr_ids the item numbers used to decide which fields go in this pane.
     * @param listener used to capture events performed on the menu items.
     */
    public FieldPane(ID id, Set<Integer> naaccr_ids, ActionListener listener) {
        super();

        // creates and sets up a blank table
        _table = new Table(0, 3);
        _table.setPreferredScrollableViewportSize(_table.getPreferredSize());
        _table.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                // If the user has right-clicked on a cell...
                if (SwingUtilities.isRightMouseButton(e)) {

                    // Request focus on the pane
                    requestFocusInWindow();

                    // Get the location
                    Point p = e.getPoint();

                    // Get the row and column
                    int viewRow = _table.rowAtPoint(p);
                    int viewColumn = _table.columnAtPoint(p);

                    // Change the selected cell
                    changeSelectedCell(viewRow, viewColumn);

                    // Show the popup menu in the right location
                    _popup.show(_table, p.x, p.y);
                }
            }
        });

        _id = id;

        // creates a border around the text fields to match the table spreadsheet look
        Border outerBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, COLOR_TABLE_CELL_BORDER);
        Border innerBorder = BorderFactory.createMatteBorder(0, 4, 0, 0, Color.WHITE);
        JTextField tf = new JTextField();
        tf.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));

        // sets up each column with its properties (including its column names)
        TableColumnModel cm = _table.getColumnModel();
        // Equal width, minimum and maximum fix the column size, so resizing only affects Item
        // Name.
        cm.getColumn(0).setWidth(90);
        cm.getColumn(0).setMinWidth(90);
        cm.getColumn(0).setMaxWidth(90);
        cm.getColumn(0).setHeaderValue("Column #");
        cm.getColumn(0).setCellEditor(new DefaultCellEditor(tf));

        cm.getColumn(1).setWidth(65);
        cm.getColumn(1).setMinWidth(65);
        cm.getColumn(1).setMaxWidth(65);
        cm.getColumn(1).setCellEditor(new DefaultCellEditor(tf));
        cm.getColumn(1).setHeaderValue("Item #");

        cm.getColumn(2).setHeaderValue("Item Name");
        cm.getColumn(2).setCellEditor(new DefaultCellEditor(tf));

        // puts table in a scrollpane
        _scrollPane = new JScrollPane(_table);
        _scrollPane.getViewport().setBackground(COLOR_GRAY_220);
        // The empty border leaves a 12 pixel gap between the search panel and the table.
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0),
            BorderFactory.createMatteBorder(1, 1, 1, 1, COLOR_COMPONENT_BORDER)));

        // creates and sets up search filter
        _searchFld = new SearchField("Search by Item #");
        _searchFld.setToolTipText(TOOLTIP_SEARCH);
        _searchFld.getDocument().addDocumentListener(new DocumentListener() {

            public void filter() {

                // Get the search string
                String[] searches = _searchFld.getText().split("[,\\s]");

                List<RowFilter<Object, Object>> filters = new ArrayList<>();

                for (String search : searches) {
                    search = search.trim();
                    if (!search.isEmpty()) {

                        // Handle numeric range
                        if (numericRange.matcher(search).matches()) {
                            String[] range = search.split("-");
                            String regex = NumericRangeRegexGenerator.rangeRegex(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
                            // The generated alternatives are wrapped in one group before
                            // anchoring, so ^ and $ apply to every alternative; without the group,
                            // only the first alternative would be anchored at the start and only
                            // the last at the end.
                            filters.add(RowFilter.regexFilter("^(" + regex + ")$", 1));
                        }
                        // Otherwise match the item number exactly
                        else {
                            // ^(?i) = case insensitive; 1 = the item number column, so only filters on this column
                            filters.add(RowFilter.regexFilter("^(?i)" + Pattern.quote(search) + "$", 1));
                        }
                    }
                }

                // Any one term matching is enough to keep a row. With no terms the filter is
                // removed and every row shows.
                if (filters.size() > 0)
                    _sorter.setRowFilter(RowFilter.orFilter(filters));
                else
                    _sorter.setRowFilter(null);

                _table.setRowSorter(_sorter);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                filter();
            }
        });

        // creates and sets up clear button
        _clearSearchBtn = createClearButton(e -> _searchFld.setText(""), "Clear the search filter");

        // creates and populates panel with search field and button
        JPanel searchPnl = SeerGuiUtils.createPanel();
        searchPnl.add(_searchFld, BorderLayout.CENTER);
        searchPnl.add(_clearSearchBtn, BorderLayout.EAST);

        // depending on which pane, changes action command and icons for popup menu
        if (_id == ID.NAACCR_LEFT || _id == ID.NAACCR_RIGHT) {
            boolean isLeftSide = _id == ID.NAACCR_LEFT;
            _actionCommand = isLeftSide ? "move-retain-right" : "move-retain-left";
            _icon = isLeftSide ? ICON_BIG_ARROW_RIGHT : ICON_BIG_ARROW_LEFT;
            _iconDisabled = isLeftSide ? ICON_BIG_ARROW_RIGHT_DISABLED : ICON_BIG_ARROW_LEFT_DISABLED;
        }
        else {
            // Every ID other than the two NAACCR ones is handled as an algorithms pane here.
            boolean isLeftSide = _id == ID.ALGORITHMS_LEFT;
            _actionCommand = isLeftSide ? "move-calc-right" : "move-calc-left";
            _icon = isLeftSide ? ICON_BIG_ARROW_RIGHT : ICON_BIG_ARROW_LEFT;
            _iconDisabled = isLeftSide ? ICON_BIG_ARROW_RIGHT_DISABLED : ICON_BIG_ARROW_LEFT_DISABLED;
        }

        // create the row sorter
        _table.setAutoCreateRowSorter(false);
        _sorter = new CustomRowSorter<>(_table.getModel());
        _table.setRowSorter(_sorter);
        // toggleSortOrder goes through the overridden setSortKeys, so the initial order is
        // ascending by column with item # and item name as tie-breakers.
        _table.getRowSorter().toggleSortOrder(0);

        _popup = new JPopupMenu();

        _moveMI = createMenuItem("Move Selected Fields", _actionCommand, listener);
        _moveMI.setIcon(UtilityFunctions.createScaledIcon(_icon, 16, 16));
        _moveMI.setDisabledIcon(UtilityFunctions.createScaledIcon(_iconDisabled, 16, 16));
        _moveMI.setEnabled(false);
        _popup.add(_moveMI);

        _popup.addPopupMenuListener(new SeerPopupMenuAdapter() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The popup is only shown with _table as its invoker, so the cast holds.
                Table table = (Table)_popup.getInvoker();
                table.requestFocusInWindow();
            }
        });

        // puts the scrollpane and searchpanel together
        setLayout(new BorderLayout());
        add(searchPnl, BorderLayout.NORTH);
        add(_scrollPane, BorderLayout.CENTER);
        loadFields(naaccr_ids);
    }

    /**
     * Add the given field to the list.
     * @param col string containing the start column, and possibly the end column
     * @param num NAACCR item number
     * @param name NAACCR item name
     */
    public void addField(IntStrPair col, int num, String name) {
        if (_table.getModel() == null)
            _table.setModel(new DefaultTableModel(0, 3));
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();

        // Rows are appended to the end of the model. The visible order comes from the sorter.
        int nRow = dtm.getRowCount() + 1;
        dtm.setRowCount(nRow);

        dtm.setValueAt(col, nRow - 1, 0);
        dtm.setValueAt(num, nRow - 1, 1);
        dtm.setValueAt(name, nRow - 1, 2);
    }

    /**
     * Changes the selected cell, allowing the user to focus on one cells instead of a group.
     * @param row the row of the cell the user selected
     * @param column the column of the cell the user selected
     */
    private void changeSelectedCell(int row, int column) {
        // Right-clicking a row outside the current selection replaces the selection.
        // Right-clicking inside it keeps the whole group, so the popup acts on all selected rows.
        if (!_table.getSelectionModel().isSelectedIndex(row)) {
            _table.getSelectionModel().clearSelection();
            _table.getColumnModel().getSelectionModel().clearSelection();
        }

        _table.getSelectionModel().addSelectionInterval(row, row);
        _table.getColumnModel().getSelectionModel().addSelectionInterval(column, column);
        // Lead indexes follow the clicked cell, so keyboard navigation continues from it.
        _table.getSelectionModel().setLeadSelectionIndex(row);
        _table.getColumnModel().getSelectionModel().setLeadSelectionIndex(column);

        _table.repaint();

        ListSelectionModel lsm = _table.getSelectionModel();
        // Moving is offered only when at least one row is selected.
        _moveMI.setEnabled(!lsm.isSelectionEmpty());

        _table.requestFocusInWindow();
    }

    /**
     * Clears the selection in this field pane so that no fields are selected, and clears the search filter.
     */
    public void clear() {
        _table.clearSelection();
        // Emptying the text fires the document listener, which removes the row filter.
        _searchFld.setText("");
    }

    /**
     * Returns all of the NAACCR item numbers in this pane.
     */
    public Set<Integer> getItemNumbers() {
        // A TreeSet returns the numbers ascending with duplicates collapsed. The model is read, so
        // rows hidden by the search filter are included.
        Set<Integer> items = new TreeSet<>();

        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        for (int i = 0; i < dtm.getRowCount(); i++)
            items.add((Integer)dtm.getValueAt(i, 1));

        return items;
    }

    /**
     * Gets the row number of the table.
     */
    public int getRowCount() {
        // Counts model rows, so rows hidden by the search filter are included.
        return _table.getModel().getRowCount();
    }

    /**
     * Loads this pane with all non-user-defined fields if it is the left-hand pane, all output fields if it is algorithms-right,
     * everything not used by either algorithms or output if it is naccr-right.
     */
    public void loadFields(Set<Integer> naaccr_ids) {
        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();
        // Existing rows are dropped first, so reloading replaces the contents rather than
        // appending.
        dtm.setRowCount(0);

        if (_id == ID.NAACCR_LEFT || _id == ID.NAACCR_RIGHT) {
            boolean isLeftSide = _id == ID.NAACCR_LEFT;
            NaaccrDictionary[] dictionaries = { OUTPUT_BASE_DICTIONARY, OUTPUT_PREP_DICTIONARY };

            for (NaaccrDictionary dictionary : dictionaries) {
                for (NaaccrDictionaryItem item : dictionary.getItems()) {

                    int start = item.getStartColumn();
                    int end = start + item.getLength() - 1;

                    // Holds the start column plus a display text. Example: start 10 with length 3
                    // gives end 12 and "10-12"; length 1 gives just "10".
                    IntStrPair isp = new IntStrPair(start, (start == end) ? String.valueOf(start) : (start + "-" + end));

                    // if left-handed side, then add only if not in the given item numbers
                    if (isLeftSide && !naaccr_ids.contains(item.getNaaccrNum()))
                        addField(isp, item.getNaaccrNum(), item.getNaaccrName());
                    // otherwise add only if in the given item numbers
                    else if (!isLeftSide) {
                        if (naaccr_ids.contains(item.getNaaccrNum()))
                            addField(isp, item.getNaaccrNum(), item.getNaaccrName());
                    }
                }
            }
        }
        else if (_id == ID.ALGORITHMS_LEFT || _id == ID.ALGORITHMS_RIGHT) {
            boolean isLeftSide = _id == ID.ALGORITHMS_LEFT;
            Map<String, List<String>> inputItemsNotFound = new HashMap<>();
            List<String> outputItemsNotFound = new ArrayList<>();

            // initialize algorithms so that entire list is available
            initializeAlgorithms();

            for (Algorithm algorithm : Algorithms.getAlgorithms()) {

                // iterate over all input fields of the algorithm
                for (String version : INPUT_VERSIONS) {
                    inputItemsNotFound.putIfAbsent(version, new ArrayList<>());
                    // Input fields are only checked against the dictionaries. Only output fields
                    // below are added to the table.
                    for (AlgorithmField field : algorithm.getInputFields()) {

                        // get the base version, then check the prep version if not found
                        NaaccrDictionaryItem item = INPUT_BASE_DICTIONARIES.get(version).getItemByNaaccrId(field.getId());
                        if (item == null)
                            item = INPUT_PREP_DICTIONARIES.get(version).getItemByNaaccrId(field.getId());

                        // if the algorithm field isn't found in any of the dictionaries, add it as missing so the user can be notified
                        if (item == null) {
                            inputItemsNotFound.get(version).add(field.getId());
                        }
                    }
                }

                for (AlgorithmField field : algorithm.getOutputFields()) {

                    // get the base version, then check the prep version if not found
                    NaaccrDictionaryItem item = OUTPUT_BASE_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = OUTPUT_PREP_DICTIONARY.getItemByNaaccrId(field.getId());

                    // if the algorithm field isn't found in any of the dictionaries, add it as missing so the user can be notified
                    if (item == null) {
                        outputItemsNotFound.add(field.getId());
                        continue;
                    }

                    int start = item.getStartColumn();
                    int end = start + item.getLength() - 1;

                    IntStrPair isp = new IntStrPair(start, (start == end) ? String.valueOf(start) : (start + "-" + end));

                    // if left-handed side, everything in the list is output only. only add field if not used by the prep
                    if (isLeftSide && !naaccr_ids.contains(item.getNaaccrNum()))
                        addField(isp, item.getNaaccrNum(), item.getNaaccrName());
                    // only add from list if it is used in the prep
                    else if (!isLeftSide && naaccr_ids.contains(item.getNaaccrNum()))
                        addField(isp, item.getNaaccrNum(), item.getNaaccrName());
                }
            }

            boolean notify = false;

            // Loop through the keys, only notify if there are fields for that key that haven't been notified of yet
            for (String version : inputItemsNotFound.keySet()) {
                // Once _notified is set, later loads show no dialogs, even when different fields
                // are missing. Input fields get one dialog per version that has missing fields.
                if (inputItemsNotFound.get(version).size() > 0 && !_notified) {
                    notify = true;
                    UtilityFunctions.showMessageDialog(getTopLevelAncestor(), "The following algorithm input fields weren't defined by the NAACCR XML version " + version
                        + " input dictionaries:\n\n" + StringUtils.join(inputItemsNotFound.get(version), "\n") + "\n\n"
                        + "Every algorithm input field needs to be defined in either the base or user-defined input dictionary.", "Algorithm Input Fields Not Defined",
                        JOptionPane.ERROR_MESSAGE);
                }
            }

            // if there are any undefined output items, show a dialog alerting the user
            if (outputItemsNotFound.size() > 0 && !_notified) {
                notify = true;
                UtilityFunctions.showMessageDialog(getTopLevelAncestor(), "The following algorithm output fields weren't defined by the NAACCR XML version 180"
                        + " output dictionaries:\n\n" + StringUtils.join(outputItemsNotFound, "\n")
                        + "\n\nEvery algorithm output field needs to be defined in either the base or user-defined output dictionary.", "Algorithm Output Fields Not Defined",
                    JOptionPane.ERROR_MESSAGE);
            }

            // remember that the user has been notified
            if (notify)
                _notified = true;
        }
    }

    /**
     * Move selected fields in this pane to the destination pane.
     * @param destination destination pane
     */
    public void moveFieldsTo(FieldPane destination) {

        DefaultTableModel dtm = (DefaultTableModel)_table.getModel();

        for (int i = 0; i < _table.getSelectedRowCount(); i++) {

            // Selected rows are view indexes under sorting and filtering, so they are converted
            // before reading the model.
            int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i]);

            IntStrPair col = (IntStrPair)dtm.getValueAt(row, 0);
            int num = (Integer)dtm.getValueAt(row, 1);
            String name = (String)dtm.getValueAt(row, 2);

            destination.addField(col, num, name);
        }

        // Fields are copied before the rows are removed, because removeRows reads the same
        // selection.
        destination.sort();
        removeRows();
        _table.clearSelection();
    }

    /** Removes the selected rows from the model.  */
    private void removeRows() {
        int[] indices = _table.getSelectedRows();
        // Sort so that latter ones are removed before earlier ones
        Arrays.sort(indices);

        // Walks from the last selected row to the first, so each removal does not shift the rows
        // still to be removed.
        for (int i = indices.length; i > 0; i--) {
            int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i - 1]);
            ((DefaultTableModel)_table.getModel()).removeRow(row);
        }
    }

    /**
     * Sets the table and scroll pane to be enabled/disabled, and appropriated colors are set so that disabled components are grayed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        _table.setEnabled(enabled);
        ((NullTableRowSorter)_table.getRowSorter()).setEnabled(enabled);

        _scrollPane.getViewport().setBackground(enabled ? COLOR_GRAY_220 : COLOR_DISABLED);

        _scrollPane.setEnabled(enabled);
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0),
            BorderFactory.createMatteBorder(1, 1, 1, 1, enabled ? COLOR_COMPONENT_BORDER : COLOR_DISABLED_BORDER)));

        _searchFld.setEnabled(enabled);
        _searchFld.setToolTipText(enabled ? TOOLTIP_SEARCH : null);
        _clearSearchBtn.setEnabled(enabled);

        repaint();
        revalidate();
    }

    /** Sort on the appropriate column. */
    protected void sort() {
        @SuppressWarnings("rawtypes") CustomRowSorter sorter = (CustomRowSorter)_table.getRowSorter();
        // Re-sorts with the current keys, e.g. after rows are added by moveFieldsTo.
        sorter.sort();
    }

    /** Row sorter with comparators for the column, item number and item name columns. */
    static class CustomRowSorter<M extends TableModel> extends NullTableRowSorter {

        /** Constructor */
        public CustomRowSorter(M model) {
            super(model);
            setComparator(0, ISP_COMPARATOR);
            setComparator(1, NUMERIC_COMPARATOR);
            setComparator(2, STRING_COMPARATOR);
        }

        /** Sorts on the selected key, then ascending on the remaining item number and item name columns */
        @Override
        public void setSortKeys(List<? extends SortKey> sortKeys) {
            // While disabled, sort key changes are ignored, so header clicks do not re-sort the
            // table.
            if (isEnabled()) {
                // Only the first requested key is kept. The item number and item name columns that
                // are not already the primary key follow as ascending tie-breakers, so sorting on
                // Column # gives column, item #, name.
                List<SortKey> keys = new ArrayList<>(Collections.singletonList(sortKeys.get(0)));
                List<Integer> sorts = new ArrayList<>(Arrays.asList(1, 2));
                // The Integer cast makes this remove(Object), removing the column value. Without
                // it, remove(int) would remove by list position.
                sorts.remove((Integer)sortKeys.get(0).getColumn());
                for (int i : sorts) {
                    keys.add(new SortKey(i, SortOrder.ASCENDING));
                }
                super.setSortKeys(keys);
            }
        }
    }

    /**
     * Generator for the numeric range filtering.  Example:  if the user searches "40-698" this will regex match all of the numbers between the two, inclusive.
     */
    private static class NumericRangeRegexGenerator {

        /**
         * Gets the regex string for the input range
         */
        private static String baseRange(String num, boolean up, boolean leading1) {
            // Builds the regex for all numbers of this length that are at least num (up) or at
            // most num (not up). Example: ("40", up) gives 4([0-9])|[5-9][0-9], which is 40 to 99.
            // leading1 keeps the first digit of the lower bound at 1, so the top-length part never
            // starts with 0.
            char c = num.charAt(0);
            char low = up ? c : (leading1 ? '1' : '0');
            char high = up ? '9' : c;

            if (num.length() == 1)
                return charClass(low, high);

            // Either keep this digit and recurse on the rest, or take a strictly larger (up) or
            // smaller digit here and allow any remaining digits.
            String re = c + "(" + baseRange(num.substring(1), up, false) + ")";
            if (up)
                low++;
            else
                high--;
            // Skipped when no digit is left, e.g. up from 9 or down from 0.
            if (low <= high)
                re += "|" + charClass(low, high) + nDigits(num.length() - 1);
            return re;
        }

        /**
         * Used by baseRange to handle character classes.
         */
        private static String charClass(char b, char e) {
            // One char is emitted as-is, two adjacent chars as a two-member class, and anything
            // wider as a range. Example: (5,5) gives 5, (4,5) gives [45], (4,7) gives [4-7].
            return String.format(b == e ? "%c" : (e - b > 1 ? "[%c-%c]" : "[%c%c]"), b, e);
        }

        /**
         * Create string input regex that matches {@code n} digits.
         */
        private static String nDigits(int n) {
            return nDigits(n, n);
        }

        /**
         * Create regex string to match between {@code n} and {@code m} digits.
         */
        private static String nDigits(int n, int m) {
            // Example: (1,1) gives [0-9], (2,2) gives [0-9]{2}, and (1,2) gives [0-9]{1,2}.
            return "[0-9]" + String.format(n == m ? (n == 1 ? "" : "{%d}") : "{%d,%d}", n, m);
        }

        /**
         * Produces a regex for numbers ranging between {@code from} and {@code to}, where both numbers are assumed to have the same length.
         * Used by {@link #rangeRegex(int,int)}
         */

        private static String eqLengths(String from, String to) {
            char fc = from.charAt(0);
            char tc = to.charAt(0);
            if (from.length() == 1 && to.length() == 1)
                return charClass(fc, tc);
            if (fc == tc)
                return fc + "(" + rangeRegex(from.substring(1), to.substring(1)) + ")";
            // There is more than one possible starting character.
            // Create { head + ( loRange | mid | hiRange ) | ...}.
            String re = fc + "(" + baseRange(from.substring(1), true, false) + ")|" + tc + "(" + baseRange(to.substring(1), false, false) + ")";
            fc++;
            tc--;
            if (fc <= tc)
                re += "|" + charClass(fc, tc) + nDigits(from.length() - 1);
            return re;
        }

        /**
         * Produces a regex for numbers ranging between {@code from} and {@code to}, where the two numbers don't have the same length.
         * Used by {@link #rangeRegex(int,int)}
         */
        private static String nonEqLengths(String from, String to) {
            // Different lengths split into three parts: numbers with the length of from that are
            // at least from, numbers with the length of to that are at most to, and every length
            // strictly in between. Example: 40 to 698 gives
            // 4([0-9])|[5-9][0-9]|6(9([0-8])|[0-8][0-9])|[1-5][0-9]{2}.
            String re = baseRange(from, true, false) + "|" + baseRange(to, false, true);
            if (to.length() - from.length() > 1) {
                // Adds the middle lengths only when they exist. Example: 5 to 1234 adds
                // [1-9][0-9]{1,2}, covering 10 to 999; the [1-9] keeps a leading zero out.
                re += "|[1-9]" + nDigits(from.length(), to.length() - 2);
            }
            return re;
        }

        /** Public call to numerical range generation, handles ordering. */
        public static String rangeRegex (int n, int m) {
            // The order is normalized, so a search of 80-50 matches the same items as 50-80.
            int min = Math.min(n, m);
            int max = Math.max(n, m);

            return rangeRegex(min + "", max + "");
        }

        /**
         * Returns a regex string to match an integer range, assuming {@code min <= max}.
         */
        private static String rangeRegex(String n, String m) {
            return n.length() == m.length() ? eqLengths(n, m) : nonEqLengths(n, m);
        }
    }
}
