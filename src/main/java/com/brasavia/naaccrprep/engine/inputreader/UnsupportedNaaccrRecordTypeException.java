package com.brasavia.naaccrprep.engine.inputreader;

/**
 * Thrown when an input file has a record type other than A, C, I or M.
 */
public class UnsupportedNaaccrRecordTypeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the record type found in the file.
     */
    public UnsupportedNaaccrRecordTypeException(String recordType) {
        super("The NAACCR record type '" + recordType + "' is not supported (A, C, I, M only).");
    }
}
