/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: one data item (id, number
 * and value).
 */
package com.brasavia.naaccrxml.entity;

public class Item {

    private final String _naaccrId;
    private final Integer _naaccrNum;
    private String _value;

    /**
     * Item known to a dictionary; the value may be null (the start column is not kept).
     */
    public Item(String naaccrId, Integer naaccrNum, String value, Integer startColumn) {
        _naaccrId = naaccrId;
        _naaccrNum = naaccrNum;
        _value = value;
    }

    /**
     * Item given by id only (root-level items).
     */
    public Item(String naaccrId, String value) {
        this(naaccrId, null, value, null);
    }

    public String getNaaccrId() {
        return _naaccrId;
    }

    public Integer getNaaccrNum() {
        return _naaccrNum;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
