/*
 * Builds combo boxes for choosing which records to process by origin and maps the chosen text to a
 * code for the algorithms. The list holds three real choices followed by N/A, which create selects
 * by default. removeNAOption and addNAOption drop and restore that last entry, deciding by item
 * count.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class NHIAOptionComboBoxFactory {

    public static final String ORIGIN_7_9_OPTION = "Origin = 7,9";
    public static final String ORIGIN_7_OPTION = "Origin = 7";
    public static final String ALL_RECORDS_OPTION = "All Records";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    static {

        ITEMS.add(ORIGIN_7_OPTION);
        ITEMS.add(ORIGIN_7_9_OPTION);
        ITEMS.add(ALL_RECORDS_OPTION);

        ITEMS.add(NA_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {

        if (cb.getItemCount() < 4) {

            cb.addItem(NA_OPTION);
        }
    }

    public static JComboBox<String> create() {

        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[]{}));

        cb.setSelectedItem(NA_OPTION);

        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));

        return cb;
    }

    /**
     * Return the corresponding algorithms option given the combo box option.
     * @param opt
     * @return
     */
    public static String getCorrespondingAlgorithmsOption(String opt) {

        // Maps "Origin = 7,9" to "1" and "Origin = 7" to "2"; All Records, N/A, null or any other
        // text falls through to "0".
        if (ORIGIN_7_9_OPTION.equals(opt))
            return "1";

        else if (ORIGIN_7_OPTION.equals(opt))
            return "2";

        // return all records option
        return "0";
    }

    public static void removeNAOption(JComboBox<String> cb) {

        // Only a full four-item box loses its last entry, so a second call removes nothing more.
        if (cb.getItemCount() == 4) {

            // remove the item at the last index which is NA_OPTION
            cb.removeItemAt(3);
        }
    }

    public static boolean isValidItem(String item) {

        return item != null && ITEMS.contains(item);
    }
}
