/*
 * Stand-in for the maker's GUI utility library, which cannot be had: an empty popup-menu
 * listener whose methods callers override as needed.
 */
package com.brasavia.seerutilsgui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SeerPopupMenuAdapter implements PopupMenuListener {

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
