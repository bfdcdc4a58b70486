/*
 * Builds the day-suppression combo box and maps its choice to the set of date item numbers whose
 * days should be suppressed, using the constant sets in GuiConstants. addNAOption and
 * removeNAOption toggle the trailing "N/A" entry purely by item count, so they rely on N/A being
 * the fifth and last item.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;

public class DaySuppressionOptionComboBoxFactory {

    public static final String ALL_EXCEPT_TX_DX_OPTION = "Option 1";
    public static final String ALL_EXCEPT_DX_OPTION = "Option 2";
    public static final String ALL_OPTION = "Option 3";
    public static final String NO_OPTION = "No";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    /**
     * Order matters: N/A must stay at index 4, because removeNAOption removes that index and both
     * toggle methods test for a count of 5.
     */
    private static final List<String> ITEMS;

    static {
        ITEMS = new ArrayList<>();
        ITEMS.add(NO_OPTION);
        ITEMS.add(ALL_EXCEPT_TX_DX_OPTION);
        ITEMS.add(ALL_EXCEPT_DX_OPTION);
        ITEMS.add(ALL_OPTION);
        ITEMS.add(NA_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {
        // A count below 5 means N/A is already gone, so repeated calls add it only once.
        if (cb.getItemCount() < 5)
            cb.addItem(NA_OPTION);
    }

    public static JComboBox<String> create() {
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[]{}));
        cb.setSelectedItem(DEFAULT_OPTION);
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        return cb;
    }

    /**
     * For example, "Option 2" yields all date items minus the day exceptions minus 390. Any other
     * string, including null, gets the same set as "Option 3".
     */
    public static Set<Integer> getDaysToSuppressGivenOption(String opt) {
        if (NO_OPTION.equals(opt) || NA_OPTION.equals(opt))
            return Collections.emptySet();
        // all dates other than the day exceptions...
        Set<Integer> daysToSuppress = new TreeSet<>(GuiConstants.DATE_ITEM_NUMBERS);
        daysToSuppress.removeAll(GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS);
        if (ALL_EXCEPT_DX_OPTION.equals(opt)) {
            // ...and date of diagnosis
            daysToSuppress.remove(390);
        }
        else if (ALL_EXCEPT_TX_DX_OPTION.equals(opt)) {
            // ...and dates of treatment
            daysToSuppress.remove(390);
            daysToSuppress.removeAll(GuiConstants.DATES_OF_TREATMENT_ITEM_NUMBERS);
        }
        // Callers get a fresh mutable set here, but an immutable empty set for "No" or "N/A".
        return daysToSuppress;
    }

    public static void removeNAOption(JComboBox<String> cb) {
        // Does nothing when N/A is absent, so it is safe to call repeatedly.
        if (cb.getItemCount() == 5)
            cb.removeItemAt(4);
    }
}
