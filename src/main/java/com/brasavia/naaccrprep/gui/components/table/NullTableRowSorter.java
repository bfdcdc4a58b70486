/*
 * Sorts table rows while keeping null and empty cells after every other value in both sort
 * directions. setModel installs a model wrapper that reports nulls as empty strings. Every
 * comparator passed to setComparator is wrapped in a NullRowComparator, including the null ones
 * that modelStructureChanged installs. That wrapper turns empty strings back into null, ranks them
 * last, and hands the rest to the column's own comparator. The public static comparators are meant
 * to be used as those column delegates, and one enabled flag, read by both the comparator and
 * setSortKeys, can freeze sorting.
 */
package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.IntStrPair;
import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultRowSorter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.table.TableStringConverter;

/**
 * Table row sorter that sorts null and empty fields after all other values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class NullTableRowSorter extends TableRowSorter<TableModel> {

    // Compares the start columns of IntStrPair values numerically. Anything else, or a null start
    // column, ranks as Integer.MIN_VALUE, like NUMERIC_COMPARATOR.
    public static final Comparator<Object> ISP_COMPARATOR = (oo1, oo2) -> {
        int v1 = Integer.MIN_VALUE;
        int v2 = Integer.MIN_VALUE;
        if (oo1 instanceof IntStrPair isp && isp.getInt() != null)
            v1 = isp.getInt();

        if (oo2 instanceof IntStrPair isp && isp.getInt() != null)
            v2 = isp.getInt();

        return Integer.compare(v1, v2);
    };

    // Orders Job values by getID; any non-Job value ranks as Integer.MIN_VALUE and so sorts before
    // every job.
    public static final Comparator<Object> JOB_COMPARATOR = (oo1, oo2) -> {
        int v1 = Integer.MIN_VALUE;
        int v2 = Integer.MIN_VALUE;
        if (oo1 instanceof Job job)
            v1 = job.getID();

        if (oo2 instanceof Job job)
            v2 = job.getID();

        return Integer.compare(v1, v2);
    };

    // Non-Integer values rank as Integer.MIN_VALUE, so comparing a String with 5 puts the String
    // first, and two such values compare equal.
    public static final Comparator<Object> NUMERIC_COMPARATOR = (oo1, oo2) -> {
        int v1 = Integer.MIN_VALUE;
        int v2 = Integer.MIN_VALUE;

        if (oo1 instanceof Integer num)
            v1 = num;

        if (oo2 instanceof Integer num)
            v2 = num;

        return Integer.compare(v1, v2);
    };

    // Case-insensitive order of the values' string forms, so "abc" and "ABC" tie.
    public static final Comparator<Object> STRING_COMPARATOR = (oo1, oo2) -> {
        String s1 = UtilityFunctions.getStringValueOf(oo1);
        String s2 = UtilityFunctions.getStringValueOf(oo2);
        return s1.compareToIgnoreCase(s2);
    };

    public NullTableRowSorter(TableModel m) {
        super(m);
    }

    // True only while setModel installs the wrapper, so modelStructureChanged can skip the
    // superclass reset that setModelWrapper triggers.
    private boolean settingWrapper;
    // When false, compare reports every pair as equal and setSortKeys ignores new keys.
    private boolean isEnabled = true;

    // Wraps a column's comparator so null or empty values always land after the rest; the sorter
    // and column are kept to look up that column's current sort direction.
    static class NullRowComparator implements Comparator<Object> {
        private final RowSorter<?> sorter;
        private final int column;
        private final Comparator delegate;

        NullRowComparator(RowSorter<?> sorter, int column, Comparator<?> delegate) {
            this.sorter = sorter;
            this.column = column;
            this.delegate = delegate;
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            if (!((NullTableRowSorter) sorter).isEnabled())
                return 0;
            if (o1 == o2) {
                return 0;
            }

            Object oo1 = o1;
            Object oo2 = o2;

            // Empty strings, which the wrapper substitutes for null, are treated as null here so
            // both kinds share the last place.
            if ("".equals(oo1)) {
                oo1 = null;
            }

            if ("".equals(oo2)) {
                oo2 = null;
            }

            if (oo1 == null && oo2 == null) {
                return 0;
            } else if (oo1 == null) {
                // Ascending, compare(null, 3) returns 1, so null follows 3. Descending, it returns
                // -1, which DefaultRowSorter negates for descending keys, so null still comes
                // last: values 1, null, 3 sort to 3, 1, null.
                return getSortOrder();
            } else if (oo2 == null) {
                return -1 * getSortOrder();
            }

            // Delegates never see null or empty values, because those cases were settled above.
            if (delegate != null) {
                return delegate.compare(oo1, oo2);
            } else if (oo1 instanceof Comparable && oo2 instanceof Comparable && oo1.getClass().isAssignableFrom(oo2.getClass())) {
                return ((Comparable) oo1).compareTo(oo2);
            }

            return 0;
        }

        /**
         * Returns 1 if this column's sort key is ascending or absent and -1 otherwise, by scanning
         * the sorter's current sort keys.
         */
        private int getSortOrder() {
            // TODO: this search would be more efficient if we didn't have to search through the sort keys
            SortOrder order = SortOrder.ASCENDING;

            for (RowSorter.SortKey sortKey : sorter.getSortKeys()) {
                if (sortKey.getColumn() == column) {
                    order = sortKey.getSortOrder();
                    break;
                }
            }

            return order == SortOrder.ASCENDING ? 1 : -1;
        }
    }

    /**
     * Model wrapper that reports null values as empty strings from getValueAt() and getStringValueAt()
     */
    class NullTableRowSorterModelWrapper extends DefaultRowSorter.ModelWrapper<TableModel, Integer> {

        private final TableModel tableModel;

        NullTableRowSorterModelWrapper(TableModel model) {
            tableModel = model;
        }

        @Override
        public int getColumnCount() {
            // A null model reports zero columns and rows instead of failing.
            return tableModel == null ? 0 : tableModel.getColumnCount();
        }

        @Override
        public Integer getIdentifier(int index) {
            return index;
        }

        @Override
        public TableModel getModel() {
            return tableModel;
        }

        @Override
        public int getRowCount() {
            return tableModel == null ? 0 : tableModel.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column) {
            Object value = tableModel.getValueAt(row, column);
            // Null cells become "" so NullRowComparator can recognize them; other values pass
            // through unchanged.
            return value != null ? value : "";
        }

        @Override
        public String getStringValueAt(int row, int column) {
            TableStringConverter converter = getStringConverter();
            if (converter != null) {
                String value = converter.toString(tableModel, row, column);
                return value != null ? value : "";
            }
            // No string converter, use getValueAt followed by toString
            Object o = getValueAt(row, column);
            // getValueAt above never returns null, so toString always has an object to call on.
            return o.toString();
        }
    }

    /**
     * Installs a null-aware comparator on every column.
     */
    @Override
    public void modelStructureChanged() {
        // During setModel the superclass reset is skipped, but comparators are still reinstalled
        // below.
        if (!settingWrapper)
            super.modelStructureChanged();

        for (int i = 0; i < getModel().getColumnCount(); i++) {
            // Passing null installs a wrapper with no delegate, so after a structure change every
            // column falls back to natural ordering and earlier per-column comparators are
            // replaced.
            setComparator(i, null);
        }
    }

    @Override
    public void setComparator(int column, Comparator<?> comparator) {
        // Every comparator is wrapped, null included, so no column is ever left without the null
        // handling.
        super.setComparator(column, new NullRowComparator(this, column, comparator));
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    protected boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    public void setModel(TableModel model) {
        // super.setModel runs first and creates the default wrapper; the null-aware wrapper then
        // replaces it while the flag is raised.
        super.setModel(model);
        settingWrapper = true;
        setModelWrapper(new NullTableRowSorterModelWrapper(model));
        settingWrapper = false;
    }

    @Override
    public void setSortKeys(List<? extends RowSorter.SortKey> keys) {
        // While disabled, requested sort keys are dropped, so header clicks leave the order
        // unchanged.
        if (isEnabled())
            super.setSortKeys(keys);
    }
}
