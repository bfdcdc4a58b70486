/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the event a SeerCellListener receives.
 */
package com.brasavia.shared.gui.table;

import java.util.EventObject;

/**
 * An action on a table cell; the source is the table.
 */
public class SeerCellEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the table whose cell was acted on
     */
    public SeerCellEvent(Object source) {
        super(source);
    }
}
