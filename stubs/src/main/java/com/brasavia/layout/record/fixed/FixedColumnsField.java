/*
 * Stand-in for the maker's record-layout library, which cannot be had. Written from this project's
 * callers only: one field of a fixed-column layout, with its sub-fields.
 */
package com.brasavia.layout.record.fixed;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of a fixed-column record: a name, a 1-based inclusive column range, an optional NAACCR
 * item number and optional sub-fields.
 */
public class FixedColumnsField {

    private final String _name;
    private final String _longLabel;
    private final Integer _start;
    private final Integer _end;
    private final Integer _naaccrItemNum;
    private final List<FixedColumnsField> _subFields = new ArrayList<>();

    FixedColumnsField(String name, String longLabel, Integer start, Integer end, Integer naaccrItemNum) {
        _name = name;
        _longLabel = longLabel;
        _start = start;
        _end = end;
        _naaccrItemNum = naaccrItemNum;
    }

    /**
     * @return the field key
     */
    public String getName() {
        return _name;
    }

    /**
     * @return the display name
     */
    public String getLongLabel() {
        return _longLabel;
    }

    /**
     * @return first column, 1-based
     */
    public Integer getStart() {
        return _start;
    }

    /**
     * @return last column, 1-based and inclusive
     */
    public Integer getEnd() {
        return _end;
    }

    /**
     * @return the NAACCR item number, null when the field has none
     */
    public Integer getNaaccrItemNum() {
        return _naaccrItemNum;
    }

    /**
     * @return the sub-fields, empty when the field is not decomposable
     */
    public List<FixedColumnsField> getSubFields() {
        return _subFields;
    }
}
