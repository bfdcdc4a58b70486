package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrprep.shared.GuiConstants;

/**
 * Thrown when an input file has a NAACCR version the program does not read.
 */
public class UnsupportedNaaccrRecordVersionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the version found in the file.
     */
    public UnsupportedNaaccrRecordVersionException(String version) {
        super("The NAACCR version '" + version + "' is not supported (" + String.join(", ", GuiConstants.INPUT_VERSIONS) + " only).");
    }
}
