/*
 * Paints a flat tab strip in which tabs are spaced 4 px apart after a 12 px tab-area indent. The
 * selected tab is filled gray and the others white. A separator line along the content edge runs
 * under every tab except the selected one. The selected tab is outlined on its other three sides,
 * so it opens onto the content. setRolloverTab repaints both the previously hovered tab and the
 * newly hovered one.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import com.brasavia.naaccrprep.shared.GuiConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public final class FlatTabPaneUI extends BasicTabbedPaneUI {

    final private Color _selBg = GuiConstants.COLOR_GRAY_230;
    final private Color _selBrd = GuiConstants.COLOR_COMPONENT_BORDER;

    @Override
    protected LayoutManager createLayoutManager() {
        return new BasicTabbedPaneUI.TabbedPaneLayout() {
            @Override
            protected void calculateTabRects(int tabPlacement, int tabCount) {
                // After the standard layout, each tab moves right by 4 px times its index, so the
                // third tab (index 2) moves 8 px; indent adds nothing while it is 0.
                int spacer = 4;
                int indent = 0;
                super.calculateTabRects(tabPlacement, tabCount);
                for (int i = 0; i < rects.length; i++)
                    rects[i].x += (i * spacer) + indent;
            }
        };
    }

    public static ComponentUI createUI(JComponent c) {
        return new FlatTabPaneUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // Tabs get no inner padding and the content gets no border insets; the tab area starts 12
        // px in, and the selected tab is padded 4 px at the bottom.
        tabInsets = new Insets(0, 0, 0, 0);
        tabAreaInsets = new Insets(0, 12, 0, 0);
        selectedTabPadInsets = new Insets(0, 0, 4, 0);
        contentBorderInsets = new Insets(0, 0, 0, 0);
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        if (isSelected) {
            g.setColor(_selBg);
            g.fillRect(x, y, w, h);
        }
        else {
            g.setColor(Color.WHITE);
            g.fillRect(x, y, w, h);
        }
    }

    @Override
    protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h, boolean isSelected) {
        Color c;

        g.setColor(_selBrd);
        Shape clip = g.getClip();
        // The clip is widened 4000 px to each side so the lines below can extend past the tab into
        // the rest of the strip.
        Shape rect = new Rectangle(clip.getBounds().x - 4000, clip.getBounds().y, clip.getBounds().width + 8000, clip.getBounds().height);
        g.setClip(rect);
        if (tabPlacement == BOTTOM) {
            // Lines drawn outward from both tab edges along the content side join into one
            // separator across the strip; the tab's own span is filled in below only when the tab
            // is not selected.
            g.drawLine(x, y, x - 4000, y);
            g.drawLine(x + w, y, x + w + 4000, y);
        }
        else if (tabPlacement == TOP) {
            g.drawLine(x, y + h - 1, x - 4000, y + h - 1);
            g.drawLine(x + w, y + h - 1, x + w + 4000, y + h - 1);
        }
        else if (tabPlacement == LEFT) {
            g.drawLine(x + w - 1, y, x + w - 1, y - 4000);
            g.drawLine(x + w - 1, y + h, x + w - 1, y + h + 4000);
        }
        else if (tabPlacement == RIGHT) {
            g.drawLine(x, y, x, y - 4000);
            g.drawLine(x, y + h, x, y + h + 4000);
        }

        // A selected tab gets an outline on every side except the one facing the content.
        c = null;
        if (isSelected)
            c = _selBrd;

        if (c != null) {
            g.setColor(c);
            if (tabPlacement != BOTTOM)
                g.drawLine(x, y, x + w - 1, y); // top
            if (tabPlacement != TOP)
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1); // bottom
            if (tabPlacement != LEFT)
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1); // right
            if (tabPlacement != RIGHT)
                g.drawLine(x, y, x, y + h - 1); // left
        }

        // An unselected tab closes the separator beneath itself, so the only gap left is under the
        // selected tab.
        if (!isSelected) {
            g.setColor(_selBrd);
            if (tabPlacement == BOTTOM) {
                g.drawLine(x, y, x + w - 1, y); // top
            }
            else if (tabPlacement == TOP) {
                g.drawLine(x, y + h - 1, x + w - 1, y + h - 1); // bottom
            }
            else if (tabPlacement == LEFT) {
                g.drawLine(x + w - 1, y, x + w - 1, y + h - 1); // right
            }
            else if (tabPlacement == RIGHT) {
                g.drawLine(x, y, x, y + h - 1); // left
            }
        }
    }

    @Override
    protected void setRolloverTab(int index) {
        // Guard against the previous rollover tab index being out of range for the current tab count;
        // any exception while repainting is ignored.
        try {
            int oldRolloverTab = getRolloverTab();
            super.setRolloverTab(index);
            Rectangle r1 = null;
            Rectangle r2 = null;
            // The old index is bounds-checked because tabs may have been removed since it was set;
            // index -1 means no tab is hovered.
            if (oldRolloverTab >= 0 && oldRolloverTab < tabPane.getTabCount())
                r1 = getTabBounds(tabPane, oldRolloverTab);
            if (index >= 0)
                r2 = getTabBounds(tabPane, index);
            if (r1 != null) {
                if (r2 != null) {
                    // When the hover moves from one tab to another, a single rectangle covering
                    // both tabs is repainted.
                    tabPane.repaint(r1.union(r2));
                }
                else {
                    tabPane.repaint(r1);
                }
            }
            else if (r2 != null) {
                tabPane.repaint(r2);
            }
        }
        catch (Exception e) {
            // ignored
        }
    }
}
