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
    private final int _naaccrNum;
    private final int _length;

    private AlgorithmField(String id, int naaccrNum, int length) {
        _id = id;
        _naaccrNum = naaccrNum;
        _length = length;
    }

    /**
     * Creates a field from its NAACCR id, item number and length.
     */
    public static AlgorithmField of(String naaccrId, int naaccrNum, int length) {
        return new AlgorithmField(naaccrId, naaccrNum, length);
    }

    /**
     * Returns the NAACCR id.
     */
    public String getId() {
        return _id;
    }

    @Override
    public String toString() {
        return _id + " [" + _naaccrNum + "] length " + _length;
    }
}
