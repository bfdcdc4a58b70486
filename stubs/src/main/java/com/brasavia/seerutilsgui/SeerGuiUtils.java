/*
 * Stand-in for the maker's GUI utility library, which cannot be had. Written from this project's
 * callers only: the members that the two program versions call, each doing the plain Swing work
 * its callers expect.
 */
package com.brasavia.seerutilsgui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public final class SeerGuiUtils {

    private SeerGuiUtils() {
    }

    /**
     * Prepares the GUI environment before any component is created.
     */
    public static void setupGuiEnvForSeerProject() {
        ToolTipManager.sharedInstance().setInitialDelay(500);
    }

    /**
     * Creates a non-opaque panel with a border layout.
     */
    public static JPanel createPanel() {
        return createPanel(new BorderLayout());
    }

    /**
     * Creates a non-opaque panel with the given layout.
     */
    public static JPanel createPanel(LayoutManager layout) {
        JPanel panel = new JPanel(layout);
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Loads an icon from the class-path folder icons/; an empty icon when the file is missing.
     */
    public static ImageIcon createIcon(String name) {
        URL url = Thread.currentThread().getContextClassLoader().getResource("icons/" + name);
        return url == null ? new ImageIcon() : new ImageIcon(url);
    }

    /**
     * Creates a plain label.
     */
    public static JLabel createLabel(String text) {
        return new JLabel(text);
    }

    /**
     * Creates a button with its action command, tooltip and listener; null or empty values are left unset.
     */
    public static JButton createButton(String text, String actionCommand, String tooltip, ActionListener listener) {
        JButton button = new JButton(text);
        button.setActionCommand(actionCommand);
        if (tooltip != null && !tooltip.isEmpty())
            button.setToolTipText(tooltip);
        if (listener != null)
            button.addActionListener(listener);
        return button;
    }

    /**
     * Creates a check box with its action command and listener.
     */
    public static JCheckBox createCheckBox(String text, String actionCommand, ActionListener listener) {
        JCheckBox box = new JCheckBox(text);
        box.setActionCommand(actionCommand);
        if (listener != null)
            box.addActionListener(listener);
        return box;
    }

    /**
     * Creates a menu item with its action command and listener.
     */
    public static JMenuItem createMenuItem(String text, String actionCommand, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(actionCommand);
        if (listener != null)
            item.addActionListener(listener);
        return item;
    }

    /**
     * Gives every component the preferred width of the widest one.
     */
    public static void synchronizedComponentsWidth(JComponent[] components) {
        int width = 0;
        for (JComponent c : components)
            width = Math.max(width, c.getPreferredSize().width);
        for (JComponent c : components)
            c.setPreferredSize(new Dimension(width, c.getPreferredSize().height));
    }

    /**
     * Centers the window on its parent, or on the screen when there is no parent.
     */
    public static void centerWindow(Window window, Window parent) {
        window.setLocationRelativeTo(parent);
    }

    /**
     * Packs, centers and shows the window; blocks for a modal dialog.
     */
    public static void showAndPosition(Window window, Window parent) {
        window.pack();
        centerWindow(window, parent);
        window.setVisible(true);
    }

    /**
     * Same as showAndPosition(window, parent).
     */
    public static void showAndPosition(Window window, Window parent, boolean flag1, boolean flag2) {
        showAndPosition(window, parent);
    }

    /**
     * Hides and disposes the window, which releases a blocked modal show.
     */
    public static void hideAndDestroy(Window window) {
        window.setVisible(false);
        window.dispose();
    }
}
