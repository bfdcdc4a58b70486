/*
 * Stand-in for the maker's algorithms library, which cannot be had: helpers to read the
 * algorithm input.
 */
package com.brasavia.algorithms.internal;

import com.brasavia.algorithms.AlgorithmInput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers reading the patient and tumor maps of an algorithm input.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Returns the patient map of the input (an empty map when none is set).
     */
    public static Map<String, Object> extractPatient(AlgorithmInput input) {
        return input.getPatient() == null ? new HashMap<>() : input.getPatient();
    }

    /**
     * Returns the "tumors" list of the patient map, or an empty list when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> extractTumors(Map<String, Object> patient) {
        Object tumors = patient.get("tumors");
        return tumors == null ? new ArrayList<>() : (List<Map<String, Object>>)tumors;
    }
}
