/*
 * Builds Swing age pickers that list "None" followed by every whole age from 0 to 85. Each box has
 * a fixed size and a tooltip chosen by threshold, and preselects 0 for the lower bound or 39 for
 * the upper. isValidItem checks a string against the same shared list, so validation and the boxes
 * always agree.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class AgeComboBoxFactory {

    private static final String TOOLTIP_AGE_LOWER = "<html>Set the minimum age at diagnosis.<br><br>Patients not diagnosed while greater than or equal to this age will<br>not have their tumors written to the output file.</html>";
    private static final String TOOLTIP_AGE_UPPER = "<html>Set the maximum age at diagnosis.<br><br>Patients not diagnosed while less than or equal to this age will<br>not have their tumors written to the output file.</html>";

    public static final String NONE_OPTION = "None";
    public static final String AGE_00_OPTION = "0 Years of Age";
    public static final String AGE_39_OPTION = "39 Years of Age";

    public static final String DEFAULT_LOWER_OPTION = AGE_00_OPTION;
    public static final String DEFAULT_UPPER_OPTION = AGE_39_OPTION;

    public enum AgeThreshold {LOWER, UPPER}

    /**
     * One list shared by every box built here, with 87 entries: "None", then "0 Years of Age"
     * through "85 Years of Age"; the default strings must match an entry exactly to be selectable.
     */
    private static final List<String> ITEMS;

    static {
        ITEMS = new ArrayList<>();
        ITEMS.add(NONE_OPTION);
        for (int i = 0; i <= 85; i++)
            ITEMS.add(i + " Years of Age");
    }

    public static JComboBox<String> create(AgeThreshold threshold) {
        JComboBox<String> cb = new JComboBox<>(ITEMS.toArray(new String[] {}));
        // Takes 12 pixels off the width Swing computes from the longest label, then pins minimum
        // and maximum to that size so layouts cannot stretch or squeeze the box.
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        cb.setMinimumSize(cb.getPreferredSize());
        cb.setMaximumSize(cb.getPreferredSize());
        // A null threshold falls to the else branch and gets the upper tooltip and the 39 default.
        if (AgeThreshold.LOWER.equals(threshold)) {
            cb.setToolTipText(TOOLTIP_AGE_LOWER);
            cb.setSelectedItem(DEFAULT_LOWER_OPTION);
        }
        else {
            cb.setToolTipText(TOOLTIP_AGE_UPPER);
            cb.setSelectedItem(DEFAULT_UPPER_OPTION);
        }
        return cb;
    }

    public static boolean isValidItem(String item) {
        return item != null && ITEMS.contains(item);
    }
}
