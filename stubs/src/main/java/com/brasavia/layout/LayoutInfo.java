/*
 * Stand-in for the maker's record-layout library, which cannot be had. Written from this project's
 * callers only: the element type of LayoutFactory.discoverFormat.
 */
package com.brasavia.layout;

/**
 * Names a layout that a data file matches.
 */
public class LayoutInfo {

    private final String _layoutId;

    /**
     * @param layoutId id of the matching layout
     */
    public LayoutInfo(String layoutId) {
        _layoutId = layoutId;
    }

    /**
     * @return id of the matching layout
     */
    public String getLayoutId() {
        return _layoutId;
    }
}
