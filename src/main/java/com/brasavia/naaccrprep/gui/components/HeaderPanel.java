package com.brasavia.naaccrprep.gui.components;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel with a descriptive label on the left edge, a separator line in the middle
 * and any combination of buttons on the right.
 */

public final class HeaderPanel extends JPanel {

    private JLabel _label;

    private JLabel _optLbl;

    private List<JButton> _btns;

    private JPanel _btnPnl;

    private JPanel _insertPnl;

    /** Color of the label in the panel; used when switching from enabled to disabled */
    private Color _lblColor = GuiConstants.COLOR_TITLE_INFO;

    /**
     * Creates a new HeaderPanel.
     *
     * @param lbl Label to use for the java.awt.Panel.
     */
    public HeaderPanel(String lbl) {
        super(new BorderLayout());
        initialize(lbl, null);
    }

    /**
     * The color is set before initialize, because initialize reads _lblColor for the label.
     */
    public HeaderPanel(String lbl, Color clr) {
        super(new BorderLayout());
        _lblColor = clr;
        initialize(lbl, null);
    }

    /**
     * Creates a new HeaderPanel with a button.
     *
     * @param lbl Label to use for the java.awt.Panel.
     * @param btn Button you wish to use for this java.awt.Panel.
     */
    public HeaderPanel(String lbl, JButton btn) {
        super(new BorderLayout());
        initialize(lbl, Collections.singletonList(btn));
    }

    /**
     * Creates a new HeaderPanel with a list of buttons.
     *
     * @param btns Buttons you wish to use for this java.awt.Panel.
     * @param lbl  Label to use for the java.awt.Panel.
     */
    public HeaderPanel(List<JButton> btns, String lbl) {
        super(new BorderLayout());
        initialize(lbl, btns);
    }

    /**
     * initializes the java.awt.Panel to the look and feel that is required.
     *
     * @param lbl Label to use.
     */
    private void initialize(String lbl, List<JButton> btns) {
        _optLbl = UtilityFunctions.createLabel("<html>&nbsp;&nbsp;(Optional)</html>");
        _optLbl.setBorder(BorderFactory.createEmptyBorder(4, 0, 1, 0));
        _label = UtilityFunctions.createLabelBold(lbl, _lblColor);
        _label.setFont(GuiConstants.FONT_PRIMARY_BOLD);
        _label.setBorder(BorderFactory.createEmptyBorder(3, 0, 1, 1));
        // The list is copied, so later changes to the caller's list do not change what setEnabled
        // toggles.
        _btns = btns == null ? null : new ArrayList<>(btns);

        this.setOpaque(false);
        // "(Optional)" stays hidden until setOptional(true) is called.
        this.setOptional(false);

        JPanel container = SeerGuiUtils.createPanel();
        JPanel leftPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        leftPnl.add(_label);
        leftPnl.add(_optLbl);

        // With buttons, the separator stops 4 px short of the right edge and sits at mid-height.
        // Without buttons it stops 1 px short and sits 2 px lower.
        final int xOffset = _btns == null ? 1 : 4;
        final int yOffset = _btns == null ? 2 : 0;
        JPanel centerPnl = new JPanel() {
            @Override
            public void paintComponent(Graphics graphics) {
                Graphics2D g = (Graphics2D)graphics;
                Rectangle bounds = getBounds();

                // A light gray line with a white line one pixel below it gives a two-tone
                // separator.
                g.setColor(Color.LIGHT_GRAY);
                g.drawLine(10, (bounds.height / 2) + yOffset, bounds.width - xOffset, (bounds.height / 2) + yOffset);

                g.setColor(Color.WHITE);
                g.drawLine(11, (bounds.height / 2) + 1 + yOffset, bounds.width - xOffset, (bounds.height / 2) + 1 + yOffset);
            }
        };
        centerPnl.setOpaque(false);

        _btnPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        _insertPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
        // The insert panel is added first, so inserted components sit to the left of the buttons.
        _btnPnl.add(_insertPnl);

        // add to the right side any buttons we have; buttons without text get a border that centers their icon vertically
        if (_btns != null) {
            for (JButton b : _btns) {
                if (b.getText().isEmpty()) {
                    // Pads icon-only buttons to 24 px tall: a 16 px icon gets (24 - 16) / 2 = 4
                    // above and below. Without an icon the padding is 4. This replaces any border
                    // the button already had.
                    int topBottom = (b.getIcon() != null) ? (24 - b.getIcon().getIconHeight()) / 2 : 4;
                    b.setBorder(BorderFactory.createEmptyBorder(topBottom, 4, topBottom, 0));
                }
                _btnPnl.add(b);
            }
        }
        container.add(leftPnl, BorderLayout.WEST);
        container.add(centerPnl, BorderLayout.CENTER);
        container.add(_btnPnl, BorderLayout.EAST);
        add(container, BorderLayout.CENTER);
    }

    /**
     * Returns the text field for the java.awt.Label in this java.awt.Panel.
     *
     * @return Text of the java.awt.Label.
     */
    public String getText() {
        return _label.getText();
    }

    /**
     * Inserts a java.awt.Component to the panel on the right side (in between the button
     * and the label).
     *
     * @param c Any java.awt.Component that you would like to insert.
     */
    public void insert(Component c) {
        _insertPnl.add(c);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the labels, the inserted components and the buttons change here; the panel's own
        // enabled flag is not touched.
        _label.setForeground(enabled ? _lblColor : GuiConstants.COLOR_DISABLED_HEADER);
        _optLbl.setForeground(enabled ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL);
        for (Component c : _insertPnl.getComponents())
            c.setEnabled(enabled);
        if (_btns != null) {
            for (JButton b : _btns)
                b.setEnabled(enabled);
        }
    }

    public void setOptional(boolean optional) {
        _optLbl.setVisible(optional);
    }

    public void setLabelColor(Color c) {
        // This also becomes the color setEnabled(true) restores, and it is applied even while the
        // panel is disabled.
        _lblColor = c;
        _label.setForeground(c);
    }

    /**
     * Updates the text label for this panel.
     *
     * @param txt new Text for label.
     */
    public void setText(String txt) {
        _label.setText(txt);
    }
}
