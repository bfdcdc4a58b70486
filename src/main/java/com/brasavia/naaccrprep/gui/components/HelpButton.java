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
 * This class creates a new Help button to be used globally.
 */
public class HelpButton extends JButton {

    /**
     * Help page name that the action listener reads through getReference.
     */
    private String _reference;

    /**
     * This method will create a new Help Button.
     *
     * @param parent    MUST specify the parent of the JButton.
     * @param ancestor  Optional, the component whose cursor changes on hover instead of the parent
     * @param reference Must contain the name of the html file to show when the button is clicked.
     */
    public HelpButton(final MainFrame parent, final Component ancestor, String reference) {
        _reference = reference;
        setOpaque(false);
        // Every help button shares this command, so the listener tells them apart by getReference.
        setActionCommand("help-topic");
        setToolTipText(null);
        // The frame is the action listener, so clicks are handled there.
        addActionListener(parent);
        // A 16 px icon plus a 4 px border on each side gives a 24 px square button.
        setIcon(UtilityFunctions.createScaledIcon("help.png", 16, 16));
        setDisabledIcon(UtilityFunctions.createScaledIcon("help-disabled.png", 16, 16));
        setContentAreaFilled(false);
        setFocusPainted(false);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent event) {
                // The cursor changes only while enabled. A non-null ancestor takes the cursor
                // instead of the parent frame.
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

    /**
     * Retrieves the reference of this help button.
     *
     * @return String value of the reference of this help button.
     */
    public String getReference() {
        return _reference;
    }

}
