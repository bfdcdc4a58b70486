/*
 * Keeps one shared instance per distinct string, so equal IDs and values from many records use
 * heap once.
 */
package com.brasavia.naaccrprep.engine.inputreader;

import java.util.concurrent.ConcurrentHashMap;

public class StringPool {
    private final ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(1000);

    public String getCanonicalCopy(String str) {
        String canon = map.putIfAbsent(str, str);
        return canon == null ? str : canon;
    }

    public void clear() {
        map.clear();
    }
}
