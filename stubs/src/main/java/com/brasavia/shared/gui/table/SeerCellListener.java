/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the listener a SeerTable notifies when a cell is acted on.
 */
package com.brasavia.shared.gui.table;

/**
 * Receives the cell actions of a SeerTable (a check-box cell toggled).
 */
public interface SeerCellListener {

    /**
     * @param e the cell event
     */
    void actionPerformed(SeerCellEvent e);
}
