/*
 * Stand-in for the maker's algorithms library, which cannot be had: a parameter an algorithm
 * reads from AlgorithmInput's parameter map.
 */
package com.brasavia.algorithms;

/**
 * A parameter key read by an algorithm.
 */
public class AlgorithmParam {

    private final String _id;

    private AlgorithmParam(String id) {
        _id = id;
    }

    /**
     * Creates a parameter for the given key.
     */
    public static AlgorithmParam of(String id) {
        return new AlgorithmParam(id);
    }

    /**
     * Returns the parameter key.
     */
    public String getId() {
        return _id;
    }
}
