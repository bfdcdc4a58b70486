/*
 * Builds one-pixel matte borders drawn only on chosen sides of a component. Each Sides constant
 * carries a string of side letters, and createBorder tests that string letter by letter to give
 * each edge a width of 1 or 0.
 */
package com.brasavia.naaccrprep.gui.components.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class GroupBorder {

    public enum Sides {ALL("LRTB"), L("L"), R("R"), T("T"), B("B"), TB("TB"), LR("LR"), LTB("LTB"), TRB("TRB"), RBL("RBL"), BLT("BLT"), NONE("");

        private final String _sides;

        Sides(String sides) {
            _sides = sides;
        }

        public boolean contains(String side) {
            // The argument is upper-cased first, so "t" matches like "T". The NONE constant holds
            // an empty string and so matches no side.
            return _sides.contains(side.toUpperCase());
        }
    }

    public static final Sides DEFAULT_BORDER = Sides.ALL;

    public static Border createBorder(Color color, Sides s) {
        int top = s.contains("T") ? 1 : 0;
        int left = s.contains("L") ? 1 : 0;
        int right = s.contains("R") ? 1 : 0;
        int bottom = s.contains("B") ? 1 : 0;
        // BorderFactory takes widths in the order top, left, bottom, right. For example, Sides.LR
        // gives 0, 1, 0, 1: lines on the left and right only.
        return BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }

    public static Border getBorder(Color borderColor, Sides sides) {
        return createBorder(borderColor, sides);
    }
}
