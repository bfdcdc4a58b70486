/*
 * Shows Job objects in a sortable five-column Swing table (the Job itself as ID, configuration
 * path, output path, options text and status) and keeps the owning MainFrame's remove button in
 * step with the selection. addJob appends rows, while updateJob, removeJob and resetJobs find rows
 * by Job ID, converting each view index to a model index because the sorter reorders the view. A
 * double-click on a selected row programmatically clicks an "Edit Job" button that is never laid
 * out. A completed status makes updateJob queue the row's removal on the event thread. The nested
 * sorter adds configuration and output tie-breakers and ignores sort requests while disabled.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ExeJobPane extends JPanel implements ActionListener, JobPane {

    //Main Frame
    MainFrame _parent;

    //UI Components
    private Table _table;
    /**
     * setEnabled recolors this scroll pane's viewport and border to show the disabled state.
     */
    private JScrollPane _scrollPane;
    /**
     * Never added to the layout; it exists so the double-click handler can fire it through
     * doClick. createButton receives the "edit-job" command and the parent frame.
     */
    private JButton _abstractBtn;

    //Row Sorter
    private CustomRowSorter<TableModel> _sorter;

    //Jobs Table Column Indexes
    private static final int JOB_IDX = 0;
    /**
     * Model column order. addJob, both updateJob methods and the sorter's comparators and
     * tie-break list index by these constants, so they must change together.
     */
    private static final int CONFIG_IDX = 1;
    private static final int OUTPUT_IDX = 2;
    private static final int OPTION_IDX = 3;
    private static final int STATUS_IDX = 4;
    private static final int NUM_COLUMNS = 5;

    /**
     * The parent must be non-null, because the button, the selection listener and the last
     * constructor step all use it.
     */
    public ExeJobPane(MainFrame parent) {
        super();

        //Save Parent
        _parent = parent;

        //Create Edit Job Button (triggered by double click on a row)
        _abstractBtn = UtilityFunctions.createButton("Edit Job", "edit-job", null, _parent);

        // The table starts with no rows; rows come only from addJob.
        _table = new Table(0, NUM_COLUMNS);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.setPreferredScrollableViewportSize(_table.getPreferredSize());
        // Reacts only once a selection change has settled, so a drag across rows gives the parent
        // one callback.
        _table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                _parent.checkIfRemoveExecutionJobsButtonShouldBeEnabled();
            }
        });
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Requires the left button, a click count of exactly 2 and a selected row. A right
                // double-click, or a double-click with nothing selected, does not open the editor.
                if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2) && _table.getSelectedRow() != -1)
                    _abstractBtn.doClick();
            }
        });

        //Assign Remove Selected Jobs Event to Delete Key on Table
        InputMap inputMap = _table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = _table.getActionMap();
        // Bound in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Delete works while the table or
        // an open cell editor has focus. It runs the same removal as the "remove-job" command.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete-row");
        actionMap.put("delete-row", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) { eventRemoveSelectedJobs(); }
        });

        //Default Table Editing Cell with Blank Border
        Border outerBorder = BorderFactory.createMatteBorder(0, 0, 1, 1, GuiConstants.COLOR_TABLE_CELL_BORDER);
        Border innerBorder = BorderFactory.createMatteBorder(0, 4, 0, 0, Color.WHITE);
        JTextField textfield = new JTextField();
        // One text field with a 1 px cell-colored line at bottom and right and a 4 px white left
        // inset is shared by every column's DefaultCellEditor.
        textfield.setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));

        //Table Column Width
        int width = 80;

        //Table Columns
        TableColumnModel columnModel = _table.getColumnModel();
        columnModel.getColumn(JOB_IDX).setHeaderValue("ID");
        // Equal width, min and max pin ID to 40 px, Options to 245 px and Status to 80 px. Only
        // the Configuration File and Output File columns have no width limits.
        columnModel.getColumn(JOB_IDX).setWidth(40);
        columnModel.getColumn(JOB_IDX).setMinWidth(40);
        columnModel.getColumn(JOB_IDX).setMaxWidth(40);
        columnModel.getColumn(JOB_IDX).setCellEditor(new DefaultCellEditor(textfield));
        columnModel.getColumn(CONFIG_IDX).setHeaderValue("Configuration File");
        columnModel.getColumn(CONFIG_IDX).setCellEditor(new DefaultCellEditor(textfield));
        columnModel.getColumn(OUTPUT_IDX).setHeaderValue("Output File");
        columnModel.getColumn(OUTPUT_IDX).setCellEditor(new DefaultCellEditor(textfield));
        columnModel.getColumn(OPTION_IDX).setHeaderValue("Options");
        columnModel.getColumn(OPTION_IDX).setWidth(245);
        columnModel.getColumn(OPTION_IDX).setMinWidth(245);
        columnModel.getColumn(OPTION_IDX).setMaxWidth(245);
        columnModel.getColumn(OPTION_IDX).setCellEditor(new DefaultCellEditor(textfield));
        columnModel.getColumn(STATUS_IDX).setHeaderValue("Status");
        columnModel.getColumn(STATUS_IDX).setWidth(width);
        columnModel.getColumn(STATUS_IDX).setMinWidth(width);
        columnModel.getColumn(STATUS_IDX).setMaxWidth(width);
        columnModel.getColumn(STATUS_IDX).setCellEditor(new DefaultCellEditor(textfield));

        //Scroll Pane
        _scrollPane = new JScrollPane(_table);
        _scrollPane.getViewport().setBackground(GuiConstants.COLOR_GRAY_220);
        // The zero-size empty border adds no space, so only the 1 px line shows.
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER)));

        //Row Sorter
        _table.setAutoCreateRowSorter(false);
        // With automatic sorter creation turned off, this custom sorter stays installed over the
        // model that the other methods edit.
        _sorter = new CustomRowSorter<>(_table.getModel());
        _table.setRowSorter(_sorter);
        // Requests an initial sort on the ID column and applies it at once with sort().
        _sorter.toggleSortOrder(JOB_IDX);
        _sorter.sort();

        //Update Buttons
        _parent.checkIfRemoveExecutionJobsButtonShouldBeEnabled();

        setLayout(new BorderLayout());
        add(_scrollPane, BorderLayout.CENTER);
        // Keeps the computed width but fixes the preferred height at 120 px.
        setPreferredSize(new Dimension(getPreferredSize().width, 120));
    }

    /**
     * Action Listener for buttons and select box events
     * @param e object
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only "remove-job" acts; other commands are ignored.
        String cmd = e.getActionCommand();
        if ("remove-job".equals(cmd))
            eventRemoveSelectedJobs();
    }

    /**
     * Add Exe Job to Table
     * @param job object
     */
    @Override
    public void addJob(Job job) {
        DefaultTableModel tableModel = (DefaultTableModel)_table.getModel();
        // Appends at the end of the model: with 4 rows, setRowCount(5) adds an empty row and the
        // cells below fill model row 4.
        int nRow = tableModel.getRowCount() + 1;
        tableModel.setRowCount(nRow);
        // The ID column holds the Job object itself, which the lookups and getJobs read back by
        // casting.
        tableModel.setValueAt(job, nRow - 1, JOB_IDX);
        tableModel.setValueAt(job.getConfigurationPath(), nRow - 1, CONFIG_IDX);
        tableModel.setValueAt(job.getOutputFilePath(), nRow - 1, OUTPUT_IDX);
        // Options are stored as their toString text, so the cell holds a snapshot that sorts as a
        // string; updateJob(Job) rewrites it.
        tableModel.setValueAt(job.getOptions().toString(), nRow - 1, OPTION_IDX);
        tableModel.setValueAt(job.getStatus(), nRow - 1, STATUS_IDX);
    }

    /**
     * Remove User Selected Jobs(s) from the Table
     */
    @Override
    public void eventRemoveSelectedJobs() {
        try {
            // Single selection means this array normally holds at most one view index.
            int[] indices = _table.getSelectedRows();
            Arrays.sort(indices);
            for (int i = indices.length - 1; i >= 0; i--) {
                // Each selected view index is converted to a model index before removal, because
                // the sorter's order differs from the model's.
                int row = _table.convertRowIndexToModel(_table.getSelectedRows()[i]);
                ((DefaultTableModel) _table.getModel()).removeRow(row);
            }
        }
        catch (Exception e) {
            // A failure here goes to UtilityFunctions.handleException with this pane as context
            // instead of reaching the key or button handler.
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Get Jobs
     * @return job
     */
    @Override
    public List<Job> getJobs() {
        List<Job> jobs = new ArrayList<>();
        DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
        // Reads every row through model indexes, then sorts with Job's own ordering, so the list
        // order ignores the user's column sort; an empty table gives an empty list.
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            jobs.add((Job) tableModel.getValueAt(row, JOB_IDX));
        }
        Collections.sort(jobs);
        return jobs;
    }

    /**
     * Get Selected Job
     * @return object
     */
    @Override
    public Job getSelectedJob() {
        Job job = null;
        try {
            // -1 means nothing is selected, and null is returned; a selected view row is converted
            // to its model row first.
            int row = _table.getSelectedRow();
            if (row != -1) {
                DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
                row = _table.convertRowIndexToModel(row);
                job = (Job) tableModel.getValueAt(row, JOB_IDX);
            }
        }
        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
        return job;
    }

    @Override
    public Table getTable() {
        return _table;
    }

    /**
     * Has Selected Rows
     * @return boolean
     */
    @Override
    public boolean hasSelectedRows() {
        ListSelectionModel selectionModel = _table.getSelectionModel();
        // True as soon as any row is selected; the parent uses this to decide whether removal is
        // possible.
        return !selectionModel.isSelectionEmpty();
    }

    /**
     * Remove Job from Table by ID
     * @param id integer
     */
    public void removeJob(int id) {
        // Runs later on the Swing event thread, so the row is still present when this method
        // returns. Only the first matching ID is removed, and an unknown ID removes nothing.
        SwingUtilities.invokeLater(() -> {
            DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
            for (int i = 0; i < _table.getRowCount(); i++) {
                int row = _table.convertRowIndexToModel(i);
                if (id == ((Job) tableModel.getValueAt(row, JOB_IDX)).getID()) {
                    tableModel.removeRow(row);
                    break;
                }
            }
        });
    }

    /**
     * Reset Job
     */
    @Override
    public void resetJobs() {
        DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            // Puts every row's status back to Job.JOB_STATUS_QUEUED and leaves the stored Job
            // objects unchanged.
            tableModel.setValueAt(Job.JOB_STATUS_QUEUED, row, STATUS_IDX);
        }
    }

    /**
     * Set Enabled
     * @param enabled boolean
     */
    @Override
    public void setEnabled(boolean enabled) {
        _table.setEnabled(enabled);
        // A disabled sorter makes setSortKeys ignore header clicks, freezing the row order.
        _sorter.setEnabled(enabled);
        _scrollPane.getViewport().setBackground(enabled ? GuiConstants.COLOR_GRAY_220 : GuiConstants.COLOR_DISABLED);
        _scrollPane.setEnabled(enabled);
        // The disabled look swaps the viewport background and border color; repaint and revalidate
        // redraw it.
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0), BorderFactory.createMatteBorder(1, 1, 1, 1, enabled ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER)));
        repaint();
        revalidate();
    }

    /**
     * Update Job
     * @param id integer
     * @param status string
     */
    @Override
    public void updateJob(int id, String status) {
        DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
        // There is no break here, so every row carrying the ID receives the status.
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            if (id == ((Job) tableModel.getValueAt(row, JOB_IDX)).getID())
                tableModel.setValueAt(status, row, STATUS_IDX);
        }
        // For a completed job, the status is shown first and the removal is queued. For example,
        // updateJob(7, Job.JOB_STATUS_COMPLETED) marks job 7 completed, then schedules
        // removeJob(7) on the event thread.
        if (Job.JOB_STATUS_COMPLETED.equals(status))
            removeJob(id);
    }

    @Override
    public void updateJob(Job job) {
        // Stores the given Job and refreshes the configuration, output, options and status cells
        // in each row whose ID matches; a job not in the table changes nothing.
        DefaultTableModel tableModel = (DefaultTableModel) _table.getModel();
        for (int i = 0; i < _table.getRowCount(); i++) {
            int row = _table.convertRowIndexToModel(i);
            if (job.getID() == ((Job)tableModel.getValueAt(row, JOB_IDX)).getID()) {
                tableModel.setValueAt(job, row, JOB_IDX);
                tableModel.setValueAt(job.getConfigurationPath(), row, CONFIG_IDX);
                tableModel.setValueAt(job.getOutputFilePath(), row, OUTPUT_IDX);
                tableModel.setValueAt(job.getOptions().toString(), row, OPTION_IDX);
                tableModel.setValueAt(job.getStatus(), row, STATUS_IDX);
            }
        }
    }

    //TODO: This Code is Reused - Refactor!
    @SuppressWarnings("WeakerAccess")
    static class CustomRowSorter<M extends TableModel> extends NullTableRowSorter {

        @SuppressWarnings("unchecked")
        public CustomRowSorter(M model) {
            super(model);
            // ID is ordered by JOB_COMPARATOR, and the four text columns by STRING_COMPARATOR.
            setComparator(JOB_IDX, JOB_COMPARATOR);
            setComparator(CONFIG_IDX, STRING_COMPARATOR);
            setComparator(OUTPUT_IDX, STRING_COMPARATOR);
            setComparator(OPTION_IDX, STRING_COMPARATOR);
            setComparator(STATUS_IDX, STRING_COMPARATOR);
        }

        @Override
        public void setSortKeys(List<? extends SortKey> sortKeys) {
            // While the sorter is enabled, it keeps only the first requested key and appends
            // Configuration File and Output File as ascending tie-breakers, dropping whichever is
            // already first. A click on Output gives [Output, Configuration], and a click on
            // Status gives [Status, Configuration, Output]. Options and Status are never
            // tie-breakers. While disabled, the call does nothing, and the list must hold at least
            // one key.
            if (isEnabled()) {
                List<SortKey> keys = new ArrayList<>(Collections.singletonList(sortKeys.get(0)));
                List<Integer> sorts = new ArrayList<>(Arrays.asList(CONFIG_IDX, OUTPUT_IDX));
                // Integer.valueOf makes remove match the column number by value rather than as a
                // list position.
                sorts.remove(Integer.valueOf(sortKeys.get(0).getColumn()));
                for (int i : sorts)
                    keys.add(new SortKey(i, SortOrder.ASCENDING));
                super.setSortKeys(keys);
            }
        }
    }
}
