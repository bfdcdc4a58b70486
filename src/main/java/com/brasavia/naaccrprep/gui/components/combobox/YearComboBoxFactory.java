/*
 * Builds year combo boxes listing every year from 1965 through the current year. Each box
 * preselects a default and shows a tooltip that depends on which date it sets. The DefaultYear
 * passed to create picks both the initial selection and the tooltip. The returned box keeps that
 * choice, so enabling it restores the tooltip and disabling it clears it. isValidItem checks a
 * year string against the same list.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JComboBox;

/**
 * A class used to create GUI components in a consistent manner.
 */
public class YearComboBoxFactory {

    public enum DefaultYear {
        DX_BEGIN,
        DX_END,
        SURVIVAL
    }

    /**
     * Read once when the class loads, so a session that runs into a new year keeps the old item
     * list and defaults.
     */
    private static final int CURRENT_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    public static final String DEFAULT_DX_BEGIN = "1995";
    /**
     * The end of the diagnosis range defaults to last year and the survival cutoff to two years
     * ago. Both fall inside the item list, which ends at the current year, so setSelectedItem
     * finds them.
     */
    public static final String DEFAULT_DX_END = String.valueOf(CURRENT_YEAR - 1);
    public static final String DEFAULT_SURVIVAL = String.valueOf(CURRENT_YEAR - 2);

    private static final List<String> ITEMS = new ArrayList<>();

    static {
        for (int i = 1965; i <= CURRENT_YEAR; i++)
            ITEMS.add(String.valueOf(i));
    }

    private static final String TOOLTIP_DX_BEGIN = "<html>Set the start date of the diagnosis date range.<br><br>Cases diagnosed before this date are not exported.</html>";
    private static final String TOOLTIP_DX_END = "<html>Set the end date of the diagnosis date range.<br><br>Cases diagnosed after this date are not exported.</html>";
    private static final String TOOLTIP_SURVIVAL = "<html>Set the cutoff date for the survival time calculations.<br><br>Survival time will not be calculated for any cases<br>diagnosed after this date.</html>";

    public static JComboBox<String> create(DefaultYear defaultYear) {

        // create the Combo Box
        JComboBox<String> cb = new JComboBox<String>(ITEMS.toArray(new String[]{})) {

            // Ties the tooltip to the enabled state; the captured defaultYear selects the same
            // text that create sets below.
            @Override
            public void setEnabled(boolean enabled) {

                super.setEnabled(enabled);

                // if the component is enabled set the tooltip text appropriately
                if (enabled) {

                    switch (defaultYear) {
                        case DX_BEGIN:
                            setToolTipText(TOOLTIP_DX_BEGIN);
                            break;
                        case DX_END:
                            setToolTipText(TOOLTIP_DX_END);
                            break;
                        case SURVIVAL:
                            setToolTipText(TOOLTIP_SURVIVAL);
                            break;
                        default:
                            break;
                    }
                }

                // clear the tooltip if the component is disabled
                else
                    setToolTipText(null);
            }
        };

        // Sets the initial selection and tooltip here rather than relying on the setEnabled
        // override.
        switch (defaultYear) {
            case DX_BEGIN:
                cb.setSelectedItem(DEFAULT_DX_BEGIN);
                cb.setToolTipText(TOOLTIP_DX_BEGIN);
                break;
            case DX_END:
                cb.setSelectedItem(DEFAULT_DX_END);
                cb.setToolTipText(TOOLTIP_DX_END);
                break;
            case SURVIVAL:
                cb.setSelectedItem(DEFAULT_SURVIVAL);
                cb.setToolTipText(TOOLTIP_SURVIVAL);
                break;
            default:
                break;
        }

        // set the preferred size of the Combo Box
        cb.setPreferredSize(new Dimension(cb.getPreferredSize().width - 12, cb.getPreferredSize().height));

        // return the new ComboBox
        return cb;
    }

    /**
     * Exact string match against the year list, so values such as " 1995", or years outside 1965
     * to the current year, are rejected.
     */
    public static boolean isValidItem(String item) {
        return item != null && ITEMS.contains(item);
    }

}
