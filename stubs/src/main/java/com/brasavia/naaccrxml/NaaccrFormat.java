/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: a NAACCR version and record
 * type, written as "naaccr-<version>-<record type name>".
 */
package com.brasavia.naaccrxml;

import java.util.Arrays;

public class NaaccrFormat {

    private static final String RECORD_TYPES = "AMCI";
    private static final String[] RECORD_TYPE_NAMES = {"abstract", "modified", "confidential", "incidence"};

    private final String _naaccrVersion;
    private final String _recordType;

    private NaaccrFormat(String naaccrVersion, String recordType) {
        _naaccrVersion = naaccrVersion;
        _recordType = recordType;
    }

    /**
     * Format of a bundled base dictionary version and a record type letter (A, M, C or I).
     */
    public static NaaccrFormat getInstance(String naaccrVersion, String recordType) {
        if (recordType == null || recordType.length() != 1 || !RECORD_TYPES.contains(recordType))
            throw new IllegalArgumentException("Unsupported record type: " + recordType);
        NaaccrXmlDictionaryUtils.getBaseDictionaryByVersion(naaccrVersion);
        return new NaaccrFormat(naaccrVersion, recordType);
    }

    /**
     * Format given by its identifier (see toString).
     */
    public static NaaccrFormat getInstance(String format) {
        String[] parts = format == null ? new String[0] : format.split("-");
        int idx = parts.length == 3 && "naaccr".equals(parts[0]) ? Arrays.asList(RECORD_TYPE_NAMES).indexOf(parts[2]) : -1;
        if (idx < 0)
            throw new IllegalArgumentException("Unsupported format: " + format);
        return getInstance(parts[1], RECORD_TYPES.substring(idx, idx + 1));
    }

    public String getRecordType() {
        return _recordType;
    }

    public String getBaseDictionaryUri() {
        return NaaccrXmlDictionaryUtils.getBaseDictionaryByVersion(_naaccrVersion).getDictionaryUri();
    }

    @Override
    public String toString() {
        return "naaccr-" + _naaccrVersion + "-" + RECORD_TYPE_NAMES[RECORD_TYPES.indexOf(_recordType)];
    }
}
