/*
 * Stand-in for the maker's GUI table library, which cannot be had. Written from this project's
 * callers only: the specification of one SeerTable column, built with fluent setters.
 */
package com.brasavia.shared.gui.table;

/**
 * Header, visibility, alignment, width, content type and editability of a table column.
 */
public class SeerColumn {

    /**
     * How a column's width is set.
     */
    public enum SeerColumnWidthType {
        /** the width given to setFixedSize */
        FIXED
    }

    private final String _header;
    private boolean _visible = true;
    private boolean _centerContent = true;
    private SeerColumnWidthType _width;
    private int _fixedSize;
    private Class<?> _contentType = String.class;
    private boolean _editable = false;

    /**
     * @param header column header
     */
    public SeerColumn(String header) {
        _header = header;
    }

    /**
     * @param visible false keeps the column in the model but hides it from the view
     * @return this column
     */
    public SeerColumn setVisible(boolean visible) {
        _visible = visible;
        return this;
    }

    /**
     * @param centerContent true centers the cell content, false aligns it left
     * @return this column
     */
    public SeerColumn setCenterContent(boolean centerContent) {
        _centerContent = centerContent;
        return this;
    }

    /**
     * @param width how the width is set (unset: the table sets it)
     * @return this column
     */
    public SeerColumn setWidth(SeerColumnWidthType width) {
        _width = width;
        return this;
    }

    /**
     * @param fixedSize width in pixels when the width type is FIXED
     * @return this column
     */
    public SeerColumn setFixedSize(int fixedSize) {
        _fixedSize = fixedSize;
        return this;
    }

    /**
     * @param contentType class of the cell values (String by default)
     * @return this column
     */
    public SeerColumn setContentType(Class<?> contentType) {
        _contentType = contentType;
        return this;
    }

    /**
     * @param editable whether the cells can be edited
     * @return this column
     */
    public SeerColumn setEditable(boolean editable) {
        _editable = editable;
        return this;
    }

    String getHeader() {
        return _header;
    }

    boolean isVisible() {
        return _visible;
    }

    boolean isCenterContent() {
        return _centerContent;
    }

    SeerColumnWidthType getWidth() {
        return _width;
    }

    int getFixedSize() {
        return _fixedSize;
    }

    Class<?> getContentType() {
        return _contentType;
    }

    boolean isEditable() {
        return _editable;
    }
}
