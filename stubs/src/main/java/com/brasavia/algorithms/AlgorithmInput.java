/*
 * Stand-in for the maker's algorithms library, which cannot be had: the input of one
 * algorithm run.
 */
package com.brasavia.algorithms;

import java.util.Map;

/**
 * A patient map (patient items plus a "tumors" list of tumor maps) and the run parameters.
 */
public class AlgorithmInput {

    private Map<String, Object> _patient;
    private Map<String, Object> _parameters;

    /**
     * Returns the patient map.
     */
    public Map<String, Object> getPatient() {
        return _patient;
    }

    /**
     * Sets the patient map.
     */
    public void setPatient(Map<String, Object> patient) {
        _patient = patient;
    }

    /**
     * Returns the parameter map.
     */
    public Map<String, Object> getParameters() {
        return _parameters;
    }

    /**
     * Sets the parameter map.
     */
    public void setParameters(Map<String, Object> parameters) {
        _parameters = parameters;
    }
}
