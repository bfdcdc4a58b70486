package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * N/A is kept as the last item so the add/remove helpers can work by item count and fixed index.
 */
public class YesNoNAComboBoxFactory {

    public static final String YES_OPTION = "Yes";
    public static final String NO_OPTION = "No";
    public static final String NA_OPTION = "N/A";

    public static final String DEFAULT_OPTION = NA_OPTION;

    private static final List<String> ITEMS = new ArrayList<>();

    static {

        ITEMS.add(YES_OPTION);
        ITEMS.add(NO_OPTION);
        ITEMS.add(NA_OPTION);
    }

    /**
     * Appends N/A when it is missing.
     */
    public static void addNAOption(JComboBox<String> cb) {

        // Three items means N/A is already present, so it is never added twice.
        if (cb.getItemCount() < 3) {

            cb.addItem(NA_OPTION);
        }
    }

    /**
     * A combo box with Yes, No and N/A, N/A selected.
     */
    public static JComboBox<String> create() {

        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[]{}));

        cb.setSelectedItem(DEFAULT_OPTION);

        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));

        return cb;
    }

    /**
     * True only for "Yes"; "No", "N/A" and null are false.
     */
    public static boolean getBooleanEquivalentOf(String opt) {

        return YES_OPTION.equals(opt);
    }

    /**
     * Removes N/A when it is present.
     */
    public static void removeNAOption(JComboBox<String> cb) {

        if (cb.getItemCount() == 3) {

            // remove the item at the last index which is NA_OPTION
            cb.removeItemAt(2);
        }
    }
}
