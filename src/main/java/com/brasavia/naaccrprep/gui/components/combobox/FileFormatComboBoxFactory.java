package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A class used to create GUI components in a consistent manner.
 */
public class FileFormatComboBoxFactory {

    public static final String FLAT_OPTION = "Flat";
    public static final String XML_OPTION = "XML";
    public static final String NA_OPTION = "N/A";
    public static final String DEFAULT_OPTION = NA_OPTION;

    /**
     * The two real formats, then N/A, the default. The methods below remove N/A from the end of a
     * combo box and add it back.
     */
    private static final List<String> ITEMS = new ArrayList<>();

    static {

        ITEMS.add(FLAT_OPTION);
        ITEMS.add(XML_OPTION);
        ITEMS.add(NA_OPTION);
    }

    public static void addNAOption(JComboBox<String> cb) {

        // Assumes the combo holds only the two base items, so N/A becomes index 2 and is never
        // added twice.
        if (cb.getItemCount() < 3) {

            cb.addItem(NA_OPTION);
        }
    }

    public static JComboBox<String> create() {

        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[]{}));

        cb.setSelectedItem(NA_OPTION);

        // Narrows the default width by 12px.
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));

        return cb;
    }

    public static void removeNAOption(JComboBox<String> cb) {

        if (cb.getItemCount() == 3) {

            // remove the item at the last index which is NA_OPTION
            cb.removeItemAt(2);
        }
    }

}
