/*
 * Stand-in for the maker's algorithms library, which cannot be had: the result of one
 * algorithm run.
 */
package com.brasavia.algorithms;

import java.util.Map;

/**
 * Holds the output patient map as given (callers edit it afterwards).
 */
public class AlgorithmOutput {

    private final Map<String, Object> _patient;

    private AlgorithmOutput(Map<String, Object> patient) {
        _patient = patient;
    }

    /**
     * Wraps the given patient map without copying it.
     */
    public static AlgorithmOutput of(Map<String, Object> patient) {
        return new AlgorithmOutput(patient);
    }

    /**
     * Returns the patient map: output patient fields plus the "tumors" list.
     */
    public Map<String, Object> getPatient() {
        return _patient;
    }
}
