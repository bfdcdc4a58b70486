/*
 * Builds a fixed-size combo box offering Incidence, Confidential and Abstract record types,
 * preselecting Incidence. The box shows its tooltip only while enabled. isValidItem lets callers
 * check a string against these labels, which are private here.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

public class RecordTypeComboBoxFactory {

    private static final String ABSTRACT_OPTION = "Abstract";
    private static final String CONFIDENTIAL_OPTION = "Confidential";
    private static final String INCIDENCE_OPTION = "Incidence";

    public static final String DEFAULT_OPTION = INCIDENCE_OPTION;

    private static final List<String> ITEMS;

    private static final String TOOLTIP = "<html>Specify the type of records to output.</html>";

    static {
        ITEMS = new ArrayList<>();
        ITEMS.add(INCIDENCE_OPTION);
        ITEMS.add(CONFIDENTIAL_OPTION);
        ITEMS.add(ABSTRACT_OPTION);
    }

    public static JComboBox<String> create() {
        // An anonymous subclass ties the tooltip to the enabled state: disabling clears it and
        // enabling restores it.
        JComboBox<String> cb = new JComboBox<String>(ITEMS.toArray(new String[] {})) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                setToolTipText(enabled ? TOOLTIP : null);
            }
        };
        cb.setSelectedItem(DEFAULT_OPTION);
        // Trims 12 pixels from the computed width and fixes all three sizes so the layout keeps
        // the box exactly this size.
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));
        cb.setMinimumSize(cb.getPreferredSize());
        cb.setMaximumSize(cb.getPreferredSize());
        // Set directly as well, because the tooltip only follows later setEnabled calls.
        cb.setToolTipText(TOOLTIP);
        return cb;
    }

    public static boolean isValidItem(String item) {
        return item != null && ITEMS.contains(item);
    }
}
