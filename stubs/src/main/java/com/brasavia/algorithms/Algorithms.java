/*
 * Stand-in for the maker's algorithms library, which cannot be had: the registry of
 * calculations, holding the library's own plain stand-in calculations (see StandInAlgorithms).
 */
package com.brasavia.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static registry of algorithms keyed by id, in registration order.
 */
public final class Algorithms {

    private static final Map<String, Algorithm> ALGORITHMS = new LinkedHashMap<>();

    static {
        for (Algorithm algorithm : StandInAlgorithms.create())
            registerAlgorithm(algorithm);
    }

    private Algorithms() {
    }

    /**
     * Returns all registered algorithms in registration order.
     */
    public static synchronized List<Algorithm> getAlgorithms() {
        return new ArrayList<>(ALGORITHMS.values());
    }

    /**
     * Registers an algorithm under its id; one already registered under that id is replaced.
     */
    public static synchronized void registerAlgorithm(Algorithm algorithm) {
        ALGORITHMS.put(algorithm.getId(), algorithm);
    }
}
