package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Button that shows only an icon, with an enabled and a disabled version.
 * <p/>
 * This class also switches the cursor to a hand when the mouse enters the button, and back when it exits.
 */
public class IconButton extends JButton {

    /**
     * Constructs a icon button only.
     *
     * @param parent       frame that the button is a part of.
     * @param ancestor     optional, the component whose cursor changes on hover instead of the parent.
     * @param enabledIcon  path to the enabled icon
     * @param disabledIcon path to the disabled icon
     * @param tooltip      (optional) tooltip for the button
     * @param command      (optional) action command for this button.
     */
    public IconButton(final MainFrame parent, final Component ancestor, String enabledIcon, String disabledIcon, String tooltip, String command) {
        // Button with no text. Clicks go to the parent frame with the given command, which may be
        // null.
        this.setOpaque(false);
        this.setActionCommand(command);
        this.setToolTipText(tooltip);
        this.addActionListener(parent);
        // Both icons are scaled to 16 px. With the 4 px border the button is 24 px square.
        this.setIcon(UtilityFunctions.createScaledIcon(enabledIcon, 16, 16));
        this.setDisabledIcon(UtilityFunctions.createScaledIcon(disabledIcon, 16, 16));
        this.setContentAreaFilled(false);
        this.setFocusPainted(false);
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // Puts a hand cursor on the ancestor, or on the parent when there is no ancestor, while
        // the mouse is over the button. A disabled button leaves the cursor alone.
        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent event) {
                if (isEnabled()) {
                    if (ancestor != null)
                        ancestor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    else
                        parent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }

            @Override
            public void mouseExited(MouseEvent event) {
                if (isEnabled()) {
                    if (ancestor != null)
                        ancestor.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    else
                        parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }
}
