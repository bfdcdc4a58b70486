package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * A text field showing a search icon and, while empty and unfocused, a placeholder text.
 */
public class SearchField extends JTextField implements FocusListener {

    /**
     * Drawn at x = 5 inside the 20px left padding set up by the border.
     */
    private Icon icon;

    private Icon iconDisabled;

    /**
     * Placeholder text. It must be non-null because it is passed to drawString whenever the field
     * is empty and unfocused.
     */
    private String placeholder;

    public SearchField(String txt) {

        setBackground(Color.WHITE);

        setPreferredSize(new Dimension(20, 20));

        setMinimumSize(new Dimension(20, 20));

        setOpaque(true);

        setFont(GuiConstants.FONT_PRIMARY);

        // The 20px left padding keeps typed text clear of the 12px icon drawn at x = 5, which ends
        // at x = 17.
        Border innerBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);

        // Draws a 1px line on the top, left and bottom only; the right edge has no line.
        Border outerBorder = BorderFactory.createMatteBorder(1, 1, 1, 0, GuiConstants.COLOR_COMPONENT_BORDER);

        setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));

        icon = UtilityFunctions.createScaledIcon(GuiConstants.ICON_FIND, 12, 12);

        iconDisabled = UtilityFunctions.createScaledIcon(GuiConstants.ICON_FIND_DISABLED, 12, 12);

        placeholder = txt;

        addFocusListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);

        setBackground(enabled ? Color.WHITE : GuiConstants.COLOR_DISABLED_BACKGROUND);

        // The border is rebuilt here because the matte color depends on the enabled state.
        Border innerBorder = BorderFactory.createEmptyBorder(0, 20, 0, 0);

        Border outerBorder = BorderFactory.createMatteBorder(1, 1, 1, 0, enabled ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER);

        setBorder(BorderFactory.createCompoundBorder(outerBorder, innerBorder));

    }

    @Override
    protected void paintComponent(Graphics g) {

        super.paintComponent(g);

        // Pick the icon matching the enabled state
        Icon painted = isEnabled() ? icon : iconDisabled;

        // Find the height of the icon
        int h = painted.getIconHeight();

        // Compute the top-left corner of the icon.
        int x = 5;
        // Centers the icon vertically. For a height of 20 and a 12px icon, y = 4.
        int y = (getHeight() - h) / 2;

        // Draw the icon
        painted.paintIcon(this, g, x, y);

        // If the text field does not have the focus and is blank...
        if (!hasFocus() && getText().equals("")) {

            // save the original font
            Font prev = g.getFont();

            // Font for the displayed text
            Font italic = prev.deriveFont(Font.ITALIC);

            // Stash our current color
            Color prevColor = g.getColor();

            // Set our italic font
            g.setFont(italic);

            // Set our font color
            g.setColor(isEnabled() ? GuiConstants.COLOR_GRAY_112 : GuiConstants.COLOR_DISABLED_LABEL);

            // Get the current font metrics
            int fontHeight = g.getFontMetrics().getHeight();

            // Compute the bottom y coordinate.
            int textBottom = (getHeight() - fontHeight) / 2 + fontHeight - 3;

            // Find out how much space is reserved before the typed text
            int textLeft = getInsets().left;

            // Draw the text
            Graphics2D g2d = (Graphics2D)g;

            // stash our rendering hints so they can be returned to the original
            RenderingHints hints = g2d.getRenderingHints();

            // Turn on text anti-aliasing
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g2d.drawString(placeholder, textLeft, textBottom);

            // return our rendering hints to the original
            g2d.setRenderingHints(hints);

            // Restore original font and color
            g.setFont(prev);

            // The Graphics object is shared with the rest of the painting, so the font, color and
            // hints changed above are put back.
            g.setColor(prevColor);
        }
    }

    /**
     * Repaints the text field
     */
    @Override
    public void focusGained(FocusEvent e) {
        // Repaints because the placeholder's visibility depends on focus.
        repaint();
    }

    /**
     * Repaints the text field
     */
    @Override
    public void focusLost(FocusEvent e) {
        repaint();
    }

}
