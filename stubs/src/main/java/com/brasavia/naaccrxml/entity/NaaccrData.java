/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: the root of a NAACCR XML file
 * (base dictionary URI, record type, root items and the other root attributes).
 */
package com.brasavia.naaccrxml.entity;

import com.brasavia.naaccrxml.NaaccrFormat;

import java.util.HashMap;
import java.util.Map;

public class NaaccrData extends AbstractEntity {

    private String _baseDictionaryUri;
    private String _recordType;
    private final Map<String, String> _extraRootParameters = new HashMap<>();

    /**
     * Root data for a format given by NaaccrFormat.toString().
     */
    public NaaccrData(String format) {
        NaaccrFormat naaccrFormat = NaaccrFormat.getInstance(format);
        _baseDictionaryUri = naaccrFormat.getBaseDictionaryUri();
        _recordType = naaccrFormat.getRecordType();
    }

    /**
     * Root data as read from a file.
     */
    public NaaccrData(String baseDictionaryUri, String recordType) {
        _baseDictionaryUri = baseDictionaryUri;
        _recordType = recordType;
    }

    public String getBaseDictionaryUri() {
        return _baseDictionaryUri;
    }

    public String getRecordType() {
        return _recordType;
    }

    /**
     * Root attributes other than the standard ones; never null.
     */
    public Map<String, String> getExtraRootParameters() {
        return _extraRootParameters;
    }
}
