/*
 * Stand-in for the maker's record-layout library, which cannot be had. Written from this project's
 * callers only: the supertype that LayoutFactory hands out and takes.
 */
package com.brasavia.layout;

/**
 * A record layout known by its id.
 */
public interface Layout {

    /**
     * @return the id the layout is registered under
     */
    String getLayoutId();
}
