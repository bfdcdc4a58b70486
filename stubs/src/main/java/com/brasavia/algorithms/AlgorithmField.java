/*
 * Stand-in for the maker's algorithms library, which cannot be had: one input or output field
 * of an algorithm.
 */
package com.brasavia.algorithms;

/**
 * A field an algorithm reads or writes, named by its NAACCR id.
 */
public class AlgorithmField {

    private final String _id;

    private AlgorithmField(String id) {
        _id = id;
    }

    /**
     * Creates a field from its NAACCR id, item number and length (only the id is read).
     */
    public static AlgorithmField of(String naaccrId, int naaccrNum, int length) {
        return new AlgorithmField(naaccrId);
    }

    /**
     * Returns the NAACCR id.
     */
    public String getId() {
        return _id;
    }
}
