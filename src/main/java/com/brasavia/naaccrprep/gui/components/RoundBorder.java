package com.brasavia.naaccrprep.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * This border draws a round border and takes up the full width of the component.
 */
public class RoundBorder extends AbstractBorder {

    /**
     * The color to make the border.
     */
    private final Color borderColor;

    /**
     * The inset of the rounded border corners.
     */
    private final int inset;

    /**
     * Determines if the top of the border should be clipped (just sides and bottom are drawn)
     */
    private boolean clipTop = false;

    /**
     * Determines if the bottom of the border should be clipped (just sides and top are drawn)
     */
    private boolean clipBottom = false;

    /**
     * Inset is also the arc width and height of the rounded corners.
     */
    public RoundBorder(Color color, int inset) {
        this.borderColor = color;
        this.inset = inset;
    }

    /**
     * Reports the border's insets to inject proper padding around content.
     * @param c       the component to examine (typically the Component this Border is set on, and if not, the parent may be more appropriate)
     * @return the desired insets
     */
    @Override
    public Insets getBorderInsets(Component c) {
        // The insets built here are overwritten by the two-argument overload, so the result is
        // inset / 2 per side. For inset 10 that is 5, or 0 on a clipped edge.
        return getBorderInsets(c, new Insets(clipTop ? 0 : inset, inset, clipBottom ? 0 : inset, inset));
    }

    /**
     * Reports the border's insets to inject proper padding around content.
     * @param c       the component to examine (typically the Component this Border is set on, and if not, the parent may be more appropriate)
     * @param insets  the Insets object to alter and return
     * @return the desired insets; the instance variable passed in is altered and returned
     */
    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Half the corner inset is reserved as padding. Odd values round down, for example 7 gives
        // 3.
        insets.left = inset / 2;
        insets.top = clipTop ? 0 : inset / 2;
        insets.right = inset / 2;
        insets.bottom = clipBottom ? 0 : inset / 2;
        return insets;
    }

    /**
     * Indicates whether this border fully fills its contents
     * @return false
     */
    @Override
    public boolean isBorderOpaque() {
        // False, because the corners outside the rounded shape show through unless the parent fill
        // below covers them.
        return false;
    }

    /**
     * Draws the Border: 2 round rectangle shapes (2 pixels different in width and height), filling the area outside the rounded corners with the background color of the nearest opaque parent.
     * @param c       the Component for which this border is being painted
     * @param g       the paint graphics
     * @param x       the x position of the painted border
     * @param y       the y position of the painted border
     * @param width   the width of the painted border
     * @param height  the height of the painted border
     */
    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        // create our own graphics context so the rendering hints don't leak to the caller
        Graphics2D g2d = (Graphics2D)g.create();

        // add any rendering hints we like here

        // prefer pure quality AA
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        // turn on AA
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // prefer pure quality colors (especially when dealing with dithering)
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        // enable dithering for when it is necessary
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

        // use fractional metrics so label centering will be more accurate if this component's label is set
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // prefer bilinear transforms
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // Prefer quality over speed for the round shapes.
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // create the shape to indicate the border (2 pixels smaller/larger than component width/height)
        RoundRectangle2D.Double inner = new RoundRectangle2D.Double(x + 1, y + 1, width - 2, height - 2, inset, inset);

        // create the shape to indicate the outer of the border
        RoundRectangle2D.Double outer = new RoundRectangle2D.Double(x, y, width - 1, height - 1, inset, inset);

        // create an area covering the outer shape of the border
        Area componentArea = new Area(outer);

        // The parent background fills the corners outside the rounded shape. Otherwise square
        // corners of whatever lies beneath would stay visible.
        Component parent = c.getParent();

        // find the nearest opaque ancestor, its background shows outside the rounded corners
        while (parent != null && !parent.isOpaque()) {
            // Walks up until an opaque ancestor is found. Its background is the color that
            // actually shows behind this component.
            parent = parent.getParent();
        }

        // get our old clip
        Shape clip = g2d.getClip();

        // ensure the parent
        if (parent != null) {

            // get the parent's background color
            Color bg = parent.getBackground();

            // create a rectangle the size of the component
            Rectangle rect = new Rectangle(0, 0, width, height);

            // create an area with this bounds
            Area parentArea = new Area(rect);

            // remove this component's area
            parentArea.subtract(componentArea);

            // intersect this with the clip
            parentArea.intersect(new Area(clip.getBounds()));

            // set a clip with this intersected area
            g2d.setClip(parentArea);

            // set the color to the parent's background color
            g2d.setColor(bg);

            // fill in the rectangle
            g2d.fillRect(0, 0, width, height);

            // reset clip
            g2d.setClip(clip);
        }

        // set the color to fill in the border
        g2d.setColor(Color.WHITE);

        // draw it (giving a 1px border)
        g2d.draw(inner);

        // set the border color
        g2d.setColor(borderColor);

        // draw the outer border as the color specified
        g2d.draw(outer);

        // if the top is clipped, draw the background differently
        if (clipTop) {
            // A clipped top is painted over with the component's own background, then the side
            // lines are drawn straight up to the edge, so the top looks open.
            Color bg = c.getBackground();
            g2d.setColor(bg);
            g2d.fillRect(x, y, width, inset);

            g2d.setColor(borderColor);
            g2d.drawLine(x, y, 0, inset);
            g2d.drawLine(x + width - 1, y, width - 1, inset);

            g2d.setColor(Color.WHITE);
            g2d.drawLine(x + 1, y, 1, inset);
        }

        // if bottom is clipped, draw the background differently
        if (clipBottom) {
            // Same as the clipped top, applied to a strip of height inset along the bottom edge.
            Color bg = c.getBackground();
            g2d.setColor(bg);
            g2d.fillRect(x, y + height - inset, width, inset);

            g2d.setColor(borderColor);
            g2d.drawLine(x, y + height - inset, x, y + height);
            g2d.drawLine(x + width - 1, y + height - inset, x + width - 1, y + height);

            g2d.setColor(Color.WHITE);
            g2d.drawLine(x + 1, y + height - inset, x + 1, y + height);
        }

        // release our graphics context
        g2d.dispose();
    }
}
