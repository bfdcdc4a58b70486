/*
 * Stand-in for the maker's record-layout library, which cannot be had. Written from this project's
 * callers only: a registry of layouts by id, with the built-in NAACCR 16 incidence layout (the
 * project's own NPCR CER 2016 incidence definition, which is the same layout, serves under its id),
 * and the format discovery of a fixed-width data file by its record length.
 */
package com.brasavia.layout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.brasavia.layout.record.fixed.FixedColumnsLayout;

/**
 * Registry of the known layouts, in registration order (the built-in one first).
 */
public final class LayoutFactory {

    // the built-in layout and its definition
    private static final String _BUILT_IN_LAYOUT_ID = "naaccr-16-incidence", _BUILT_IN_DEFINITION = "npcr-cer-2016-incidence.xml";

    private static final Map<String, Layout> _LAYOUTS = new LinkedHashMap<>();

    private LayoutFactory() {
    }

    private static synchronized Map<String, Layout> getLayouts() {
        if (_LAYOUTS.isEmpty()) {
            try {
                _LAYOUTS.put(_BUILT_IN_LAYOUT_ID, new FixedColumnsLayout(LayoutFactory.class.getClassLoader().getResource(_BUILT_IN_DEFINITION)));
            }
            catch (IOException e) {
                throw new IllegalStateException("Unable to load built-in layout " + _BUILT_IN_LAYOUT_ID, e);
            }
        }
        return _LAYOUTS;
    }

    /**
     * @param layoutId layout id
     * @return the registered or built-in layout with that id, null when unknown
     */
    public static synchronized Layout getLayout(String layoutId) {
        return getLayouts().get(layoutId);
    }

    /**
     * Registers a layout under its own id, replacing any layout registered under the same id.
     * @param layout layout to register
     */
    public static synchronized void registerLayout(Layout layout) {
        getLayouts().put(layout.getLayoutId(), layout);
    }

    /**
     * Returns the fixed-column layouts whose record length is the length of the file's first line
     * (the file is read through gzip when its name ends in ".gz").
     * @param file data file
     * @return the matching layouts, empty when none matches or the file is empty
     * @throws IOException when the file cannot be read
     */
    public static List<LayoutInfo> discoverFormat(File file) throws IOException {
        String line;
        try (InputStream is = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(file.getName().toLowerCase().endsWith(".gz") ? new GZIPInputStream(is) : is, StandardCharsets.ISO_8859_1))) {
            line = reader.readLine();
        }
        List<LayoutInfo> result = new ArrayList<>();
        if (line == null)
            return result;
        List<Layout> layouts;
        synchronized (LayoutFactory.class) {
            layouts = new ArrayList<>(getLayouts().values());
        }
        for (Layout layout : layouts)
            if (layout instanceof FixedColumnsLayout && ((FixedColumnsLayout)layout).getLayoutLineLength() == line.length())
                result.add(new LayoutInfo(layout.getLayoutId()));
        return result;
    }
}
