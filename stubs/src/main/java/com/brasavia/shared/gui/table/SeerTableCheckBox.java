/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the check-box value of a selection cell, which also draws and edits itself.
 */
package com.brasavia.shared.gui.table;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/**
 * A check box kept as a cell value; its key names the row it belongs to.
 */
public class SeerTableCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /**
     * @param key key of the row (kept as the name and action command, not shown)
     */
    public SeerTableCheckBox(String key) {
        setName(key);
        setActionCommand(key);
        setHorizontalAlignment(SwingConstants.CENTER);
        setOpaque(true);
    }
}
