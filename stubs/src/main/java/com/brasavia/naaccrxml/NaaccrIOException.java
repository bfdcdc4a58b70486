/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: the error of reading or
 * writing NAACCR XML and dictionaries.
 */
package com.brasavia.naaccrxml;

import java.io.IOException;

public class NaaccrIOException extends IOException {

    public NaaccrIOException(String message) {
        super(message);
    }

    public NaaccrIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
