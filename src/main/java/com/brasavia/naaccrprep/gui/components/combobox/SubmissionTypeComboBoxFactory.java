/*
 * Builds a fixed-size combo box naming the four submission recipients, preselecting NAACCR. Its
 * tooltip appears only while the box is enabled. isValidItem checks a string against the same four
 * labels.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class SubmissionTypeComboBoxFactory {

    public static final String NAACCR_OPTION = "NAACCR";
    public static final String NCCR_OPTION = "NCCR";
    public static final String NPCR_OPTION = "NPCR";
    public static final String VPR_OPTION = "VPR";

    public static final String DEFAULT_OPTION = NAACCR_OPTION;

    private static final List<String> ITEMS;

    private static final String TOOLTIP = "<html>Specify whom the submission is for.</html>";

    static {
        ITEMS = new ArrayList<>();
        ITEMS.add(NAACCR_OPTION);
        ITEMS.add(NCCR_OPTION);
        ITEMS.add(NPCR_OPTION);
        ITEMS.add(VPR_OPTION);
    }

    public static JComboBox<String> create() {
        // Overriding setEnabled hides the tooltip while the box is disabled and brings it back
        // when the box is enabled again.
        JComboBox<String> cb = new JComboBox<String>(ITEMS.toArray(new String[] {})) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                setToolTipText(enabled ? TOOLTIP : null);
            }
        };
        cb.setSelectedItem(DEFAULT_OPTION);
        // Trims 12 pixels from the computed width; equal minimum and maximum sizes stop layouts
        // from resizing the box.
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        cb.setMinimumSize(cb.getPreferredSize());
        cb.setMaximumSize(cb.getPreferredSize());
        cb.setToolTipText(TOOLTIP);
        return cb;
    }

    public static boolean isValidItem(String item) {
        // Matching uses equals, so case and spacing must match exactly; null returns false.
        return item != null && ITEMS.contains(item);
    }
}
