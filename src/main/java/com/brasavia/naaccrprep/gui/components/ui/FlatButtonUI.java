/*
 * Draws flat buttons: a solid fill, single-pixel lines on chosen sides, and text or an icon laid
 * out inside the border insets. The constructors fix colours and sides. installDefaults then
 * chooses default colours from the button text (blue for "ok", "open" or "yes", gray otherwise)
 * and installs a matching border. paint calls layout to fill three static rectangles, then paints
 * the background, side lines, icon, text (through the HTML view when present) and focus from them.
 * A button with no text and no colour given is made transparent at install time and gets no custom
 * fill or lines.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class FlatButtonUI extends BasicButtonUI {

    // the background color for the button (null for default background color)
    private Color bg = null;

    // the background color for the button when disabled
    private Color bgDisabled = null;

    // the border color for the button
    private Color border = GuiConstants.COLOR_COMPONENT_BORDER;

    // whether a background color was specified (forces the button to be opaque)
    private boolean bgOverride = false;

    // which sides to draw
    private GroupBorder.Sides sides = GroupBorder.DEFAULT_BORDER;

    /**
     * Scratch rectangles shared by all instances; layout overwrites them and paint reads them
     * immediately afterwards, so they carry nothing between paints.
     */
    private static final Rectangle viewRect = new Rectangle();

    private static final Rectangle textRect = new Rectangle();

    private static final Rectangle iconRect = new Rectangle();

    public FlatButtonUI() {
        // nothing to do yet
    }

    /**
     * Constructor which allows specifying the background color of the button.
     * @param bg Background color
     */
    public FlatButtonUI(Color bg) {
        // bg must not be null, because its darker shade becomes the border colour.
        this.bg = bg;
        border = bg.darker();
        // Forces the button to be opaque in installDefaults even when it has no text.
        bgOverride = true;
    }

    /**
     * Constructor which allows specifying the background color and border placement of the button.
     */
    public FlatButtonUI(Color bg, GroupBorder.Sides sides) {
        this.bg = bg;
        border = bg.darker();
        this.sides = sides;
        bgOverride = true;
    }

    /**
     * Constructor which allows specifying the background color of the button and that displayed while disabled.
     */
    public FlatButtonUI(Color bg, Color bgDisabled) {
        this.bg = bg;
        this.bgDisabled = bgDisabled;
        border = bg.darker();
        bgOverride = true;
    }

    /**
     * Constructor which allows specifying the background color of the button, that displayed while disabled, and the border placement of the button.
     */
    public FlatButtonUI(Color bg, Color bgDisabled, GroupBorder.Sides sides) {
        this.bg = bg;
        this.bgDisabled = bgDisabled;
        border = bg.darker();
        this.sides = sides;
        bgOverride = true;
    }

    @SuppressWarnings({"unused", "SameReturnValue"})
    public static ComponentUI createUI(JComponent c) {
        // not shared since each instance keeps its own colors and sides
        return new FlatButtonUI();
    }

    @Override
    protected void installDefaults(AbstractButton button) {
        if (button == null)
            return;

        // Text is compared in lowercase, so "OK", "Ok" and "ok" all get the blue style; null text
        // counts as empty.
        String text = UtilityFunctions.isNullOrEmpty(button.getText()) ? "" : button.getText().toLowerCase();
        // Opaque when a colour was given or the button has text; only opaque buttons receive the
        // fill, lines and border below.
        button.setOpaque(bgOverride || !text.isEmpty());
        button.setFont(GuiConstants.FONT_PRIMARY);

        if (button.isOpaque()) {
            // The chosen default is stored in the field, so this UI keeps it even if the button
            // text later changes and the defaults are reinstalled.
            if (bg == null) {
                boolean okOpenYes = "ok".equals(text) || "open".equals(text) || "yes".equals(text);
                bg = okOpenYes ? GuiConstants.COLOR_BTN_BLUE : GuiConstants.COLOR_GRAY_225;
                // Gray buttons keep the default border colour, while blue ones get a darker blue.
                border = okOpenYes ? bg.darker() : border;
                button.setForeground(okOpenYes ? Color.WHITE : GuiConstants.COLOR_GRAY_070);
            }

            // Left and right padding inside the line border: 14 px normally, 2 px for an ellipsis
            // button so it stays narrow.
            int lr = 14;
            if ("...".equals(text))
                lr = 2;

            button.setBackground(bg);
            // The outer border draws lines on the chosen sides; the inner one adds 2 px of padding
            // at the top and bottom.
            button.setBorder(BorderFactory.createCompoundBorder(GroupBorder.getBorder(border, sides), BorderFactory.createEmptyBorder(2, lr, 2, lr)));
        }

        super.installDefaults(button);
    }

    /**
     * Overridden from BasicButtonUI.
     */
    @Override
    public void installUI(JComponent c) {
        installDefaults((AbstractButton)c);
        installListeners((AbstractButton)c);
        installKeyboardActions((AbstractButton)c);

        // register with HTML for resizing
        BasicHTML.updateRenderer(c, ((AbstractButton)c).getText());
    }

    /**
     * Lays out the icon and text of the button into the shared rectangles.
     */
    private String layout(AbstractButton b, FontMetrics fm, int width, int height) {

        // The view rectangle is the button minus its insets; a 100 px wide button with 15 px
        // insets on each side gives x 15 and width 70.
        Insets i = b.getInsets();
        viewRect.x = i.left;
        viewRect.y = i.top;
        viewRect.width = width - (i.right + viewRect.x);
        viewRect.height = height - (i.bottom + viewRect.y);

        // Text and icon rectangles are zeroed so values left from the previous button do not
        // affect layoutCompoundLabel.
        FlatButtonUI.textRect.x = FlatButtonUI.textRect.y = FlatButtonUI.textRect.width = FlatButtonUI.textRect.height = 0;
        FlatButtonUI.iconRect.x = FlatButtonUI.iconRect.y = FlatButtonUI.iconRect.width = FlatButtonUI.iconRect.height = 0;

        // Returns the text as it will be drawn, possibly shortened to fit; with null text, no
        // icon-text gap is reserved.
        return SwingUtilities.layoutCompoundLabel(b, fm, b.getText(), b.getIcon(), b.getVerticalAlignment(),
                b.getHorizontalAlignment(), b.getVerticalTextPosition(), b.getHorizontalTextPosition(), viewRect,
                FlatButtonUI.iconRect, FlatButtonUI.textRect, b.getText() == null ? 0 : b.getIconTextGap());
    }

    /**
     * Overridden from BasicButtonUI.
     */
    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();

        // Must run before the icon, text and focus are painted, because it fills the shared
        // rectangles they use.
        String text = layout(b, b.getFontMetrics(b.getFont()), b.getWidth(), b.getHeight());

        // Keeps the text unshifted, since paintText adds the shift offset to its position.
        clearTextShiftOffset();

        // paint the background and border
        if (b.isOpaque()) {
            Color orig = g.getColor();

            if (!model.isEnabled())
                g.setColor(bgDisabled == null ? GuiConstants.COLOR_GRAY_240 : bgDisabled);
            else if (b.getModel().isPressed() && b.isRolloverEnabled()) {
                Color col = bg != null ? bg : orig;
                double multiplier = bg != null ? 0.8 : 1;
                int rd = (int)(col.getRed() * 100 * multiplier / 100);
                int gr = (int)(col.getGreen() * 100 * multiplier / 100);
                int bl = (int)(col.getBlue() * 100 * multiplier / 100);
                g.setColor(new Color(rd, gr, bl));
            }
            else if (b.getModel().isRollover()) {
                Color col = bg != null ? bg : orig;
                // Hovering scales a custom colour to 90 %, so red 200 becomes 180.
                double multiplier = bg != null ? 0.9 : 1;
                int rd = (int)(col.getRed() * 100 * multiplier / 100);
                int gr = (int)(col.getGreen() * 100 * multiplier / 100);
                int bl = (int)(col.getBlue() * 100 * multiplier / 100);
                g.setColor(new Color(rd, gr, bl));
            }
            else
                g.setColor(bg != null ? bg : orig);

            // Fills the whole button; the side lines are drawn over this fill below.
            g.fillRect(0, 0, b.getWidth(), b.getHeight());

            // Disabled buttons draw their lines in the standard border colour rather than the one
            // derived from bg.
            if (!model.isEnabled())
                g.setColor(GuiConstants.COLOR_COMPONENT_BORDER);
            else
                g.setColor(border);

            // Each side listed in sides gets one line along that edge, inside the component
            // bounds.
            if (sides.contains("T"))
                g.drawLine(0, 0, b.getWidth() - 1, 0);
            if (sides.contains("L"))
                g.drawLine(0, 0, 0, b.getHeight() - 1);
            if (sides.contains("R"))
                g.drawLine(b.getWidth() - 1, 0, b.getWidth() - 1, b.getHeight() - 1);
            if (sides.contains("B"))
                g.drawLine(0, b.getHeight() - 1, b.getWidth() - 1, b.getHeight() - 1);

            // Restores the caller's colour so later painting is not affected.
            g.setColor(orig);
        }

        if (model.isArmed() && model.isPressed())
            paintButtonPressed(g, b);

        // Paint the Icon
        if (b.getIcon() != null)
            paintIcon(g, c, iconRect);

        // Text returned by layout may be clipped; HTML text is painted through the view built by
        // BasicHTML instead of paintText.
        if (text != null && !text.isEmpty()) {
            View v = (View)c.getClientProperty(BasicHTML.propertyKey);
            if (v != null)
                v.paint(g, textRect);
            else
                paintText(g, b, textRect, text);
        }

        if (b.isFocusPainted() && b.hasFocus())
            paintFocus(g, b, viewRect, textRect, iconRect);
    }

    /**
     * Overridden to customize the position.
     */
    @Override
    public void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        int width = b.getWidth();
        int height = b.getHeight();
        g.setColor(b.getForeground());

        // Each side with a border line insets the dashed rectangle by one pixel so the focus mark
        // does not cover the line. For an 80 x 24 button with only L and R lines, the rectangle is
        // x 1, y 0, 78 wide and 24 high.
        int x = sides.contains("L") ? 1 : 0;
        int y = sides.contains("T") ? 1 : 0;
        int w = sides.contains("R") ? 1 : 0;
        int h = sides.contains("B") ? 1 : 0;
        BasicGraphicsUtils.drawDashedRect(g, x, y, width - x - w, height - y - h);
    }

    @Override
    public void paintText(Graphics g, JComponent c, Rectangle txtRec, String text) {
        AbstractButton b = (AbstractButton)c;
        ButtonModel model = b.getModel();
        FontMetrics fm = c.getFontMetrics(c.getFont());
        int mnemonicIndex = b.getDisplayedMnemonicIndex();

        /* Draw the Text */
        if (model.isEnabled())
            g.setColor(b.getForeground());
        else
            g.setColor(UIManager.getColor("Button.disabledForeground"));

        Graphics2D g2d = (Graphics2D)g;
        // The hint stays set on the passed Graphics, so later text drawn with it is also
        // antialiased.
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // The baseline is the text rectangle's top plus the font ascent, and the mnemonic
        // character is underlined.
        BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, mnemonicIndex, txtRec.x + getTextShiftOffset(), txtRec.y + fm.getAscent() + getTextShiftOffset());
    }
}
