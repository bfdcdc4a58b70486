/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: one item definition of a
 * dictionary.
 */
package com.brasavia.naaccrxml.entity.dictionary;

import java.util.Map;

public class NaaccrDictionaryItem {

    private final Map<String, String> _attributes;

    /**
     * Definition made of the attributes of an ItemDef element (naaccrId, naaccrNum, naaccrName,
     * startColumn, length, recordTypes, parentXmlElement, dataType, padding).
     */
    public NaaccrDictionaryItem(Map<String, String> attributes) {
        _attributes = attributes;
    }

    private Integer getInteger(String name) {
        String value = _attributes.get(name);
        return value == null ? null : Integer.valueOf(value.trim());
    }

    public String getNaaccrId() {
        return _attributes.get("naaccrId");
    }

    public Integer getNaaccrNum() {
        return getInteger("naaccrNum");
    }

    public String getNaaccrName() {
        return _attributes.get("naaccrName");
    }

    public Integer getStartColumn() {
        return getInteger("startColumn");
    }

    public Integer getLength() {
        return getInteger("length");
    }

    /**
     * Record type letters, for example "A,M,C,I".
     */
    public String getRecordTypes() {
        return _attributes.get("recordTypes");
    }

    /**
     * "NaaccrData", "Patient" or "Tumor".
     */
    public String getParentXmlElement() {
        return _attributes.get("parentXmlElement");
    }

    public String getDataType() {
        return _attributes.get("dataType");
    }

    public String getPadding() {
        return _attributes.get("padding");
    }
}
