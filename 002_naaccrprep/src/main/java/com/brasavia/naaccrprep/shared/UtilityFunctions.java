package com.brasavia.naaccrprep.shared;

import com.brasavia.naaccrprep.algorithms.acslinkage.AcsLinkageAlgorithm;

import java.awt.Font;
import java.io.InputStream;

/**
 * Static helpers shared by the engine and the GUI.
 */
public final class UtilityFunctions {

    /**
     * Holds only static members and is never instantiated.
     */
    private UtilityFunctions() {
    }

    /**
     * Registers the program's own algorithms with the algorithms registry. The registry replaces an
     * algorithm registered again under the same id, so calling this once per session and once per
     * field-pane load keeps one entry per algorithm.
     */
    public static synchronized void initializeAlgorithms() {
        AcsLinkageAlgorithm.registerAcsLinkageAlgorithm();
    }

    /**
     * The font read from the class-path file fonts/&lt;name&gt;, in the given style and size; a plain
     * sans-serif font of that style and size when the file is missing or unreadable. Never throws:
     * GuiConstants calls it from its static initializer.
     */
    public static Font getFont(String name, int style, float size) {
        try (InputStream is = UtilityFunctions.class.getClassLoader().getResourceAsStream("fonts/" + name)) {
            if (is != null)
                return Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(style, size);
        }
        catch (Exception e) {
            // falls back to the plain font below
        }
        return new Font(Font.SANS_SERIF, style, (int)size).deriveFont(style, size);
    }
}
