/*
 * Flat toolbar-style button that shows an enabled or disabled icon with a text label and paints
 * its own pressed, rollover and focus highlight. Both constructors hand off to initialize, which
 * loads the two icons, attaches the given listener and fixes the size at the given width and
 * height. Whether the button acts enabled is carried by whether an action listener is attached.
 * setEnabled adds or removes the stored listener and swaps the icon and text color. paintComponent
 * picks its highlight from the same listener check.
 */
package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class RibbonButton extends JButton {

    /**
     * The enabled icon
     */
    private ImageIcon _enabledIcon;

    /**
     * The disabled icon
     */
    private ImageIcon _disabledIcon;

    /**
     * The actionListener
     */
    private ActionListener _listener;

    /**
     * the default height
     */
    private static int DEFAULT_HEIGHT = 72;

    /**
     * Uses DEFAULT_HEIGHT (72), which gives the stacked layout with the label centered under the
     * icon.
     */
    public RibbonButton(String iconEnabled, String iconDisabled, String label, String action, ActionListener listener, int width) {

        initialize(iconEnabled, iconDisabled, label, action, listener, width, DEFAULT_HEIGHT);
    }

    /**
     * Any height other than 72 switches initialize to the side-by-side layout, with the label
     * right of the icon.
     */
    public RibbonButton(String iconEnabled, String iconDisabled, String label, String action, ActionListener listener, int width, int height) {
        initialize(iconEnabled, iconDisabled, label, action, listener, width, height);
    }

    @Override
    public void setEnabled(boolean enabled) {

        if (enabled) {

            // Checks for any attached listener, not _listener in particular, so repeated
            // setEnabled(true) calls never add the stored listener a second time.
            if (!hasListener())
                addActionListener(_listener);

            setIcon(_enabledIcon);

            setForeground(Color.BLACK);
        }
        else {

            // With no other listener attached, hasListener() then returns false, and
            // paintComponent treats that as the inactive state.
            removeActionListener(_listener);

            setIcon(_disabledIcon);

            setForeground(new Color(176, 182, 188));
        }
    }

    /**
     * Return true if the component has a listener, otherwise false.
     * @return
     */
    private boolean hasListener() {
        ActionListener[] listeners = getActionListeners();
        return listeners.length > 0;
    }

    /**
     * Initialize
     * @param iconEnabled
     * @param iconDisabled
     * @param label
     * @param action
     * @param listener
     * @param width
     * @param height
     */
    private void initialize(String iconEnabled, String iconDisabled, String label, String action, ActionListener listener, int width, int height) {

        _enabledIcon = SeerGuiUtils.createIcon(iconEnabled);

        _disabledIcon = SeerGuiUtils.createIcon(iconDisabled);

        // The button starts enabled, as its icon and text color below show, so the listener is
        // attached here; setEnabled(false) removes it.
        _listener = listener;
        addActionListener(_listener);

        setActionCommand(action);

        setBorderPainted(false);

        setContentAreaFilled(false);

        setDisabledIcon(_disabledIcon);

        setFocusPainted(false);

        setForeground(Color.BLACK);

        setFont(GuiConstants.FONT_SEGOE_UI);

        // Layout depends on height alone. At 72 the text is centered beneath the icon with a gap
        // of 0 and centered alignment. At any other height, such as 30, the text sits right of the
        // icon, 5 px away, and the content is left-aligned.
        setHorizontalTextPosition(height == DEFAULT_HEIGHT ? SwingConstants.CENTER : SwingConstants.RIGHT);

        setIcon(_enabledIcon);

        setIconTextGap(height == DEFAULT_HEIGHT ? 0 : 5);

        setMargin(new Insets(2, 3, 2, 2));

        setMaximumSize(new Dimension(width, height));

        setMinimumSize(new Dimension(width, height));

        setOpaque(false);

        setPreferredSize(new Dimension(width, height));

        setRolloverEnabled(true);

        setText(label);

        setHorizontalAlignment(height == DEFAULT_HEIGHT ? SwingConstants.CENTER : SwingConstants.LEFT);
        // Icon and text are both anchored to the bottom edge, so in the stacked layout the label
        // ends up at the bottom with the icon just above it.
        setVerticalAlignment(SwingConstants.BOTTOM);
        setVerticalTextPosition(SwingConstants.BOTTOM);

    }

    /**
     * Custom painting
     */
    @Override
    protected void paintComponent(Graphics g) {

        // Null means no rectangle is drawn. Each branch below sets only the colors it needs, and
        // the dashed focus outline is drawn directly instead.
        Color border = null;

        Color fill = null;

        if (hasListener()) {

            // Active button: a press gets a blue fill and border, a rollover gets the shared tool
            // colors, and otherwise a dashed gray rectangle marks keyboard focus.
            if (getModel().isPressed()) {

                border = new Color(98, 162, 228);

                fill = new Color(201, 224, 247);
            }
            else if (getModel().isRollover()) {

                border = GuiConstants.COLOR_TOOL_BORDER;

                fill = GuiConstants.COLOR_TOOL_BACKGROUND;

            }
            else if (hasFocus()) {

                g.setColor(new Color(176, 182, 188));

                BasicGraphicsUtils.drawDashedRect(g, 0, 0, getWidth(), getHeight());
            }
        }
        else {

            // Inactive button: a press or rollover gets only a gray outline with no fill;
            // otherwise focus still shows the dashed rectangle.
            if (!getModel().isPressed() && !getModel().isRollover()) {

                if (hasFocus()) {

                    g.setColor(new Color(176, 182, 188));

                    BasicGraphicsUtils.drawDashedRect(g, 0, 0, getWidth(), getHeight());
                }
            }
            else {
                border = new Color(176, 182, 188);
            }
        }

        if (fill != null) {
            g.setColor(fill);
            // Width and height minus 1 keep the outline drawn below inside the component
            // bounds.
            g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

        if (border != null) {
            g.setColor(border);
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }

        // Called last so the icon and label are painted over the highlight; content-area filling
        // is off, so the superclass does not paint over it.
        super.paintComponent(g);
    }

}
