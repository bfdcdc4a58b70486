/*
 * Stand-in for the maker's algorithms library, which cannot be had: the contract every
 * registered calculation fulfils.
 */
package com.brasavia.algorithms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A calculation that reads input fields of a patient and its tumors and returns output fields.
 */
public interface Algorithm {

    /**
     * Returns the id the algorithm is registered under.
     */
    String getId();

    /**
     * Returns the display name.
     */
    String getName();

    /**
     * Returns the version.
     */
    String getVersion();

    /**
     * Returns a short description.
     */
    String getInfo();

    /**
     * Returns the parameters the algorithm reads.
     */
    List<AlgorithmParam> getParameters();

    /**
     * Returns the fields the algorithm reads.
     */
    List<AlgorithmField> getInputFields();

    /**
     * Returns the fields the algorithm writes.
     */
    List<AlgorithmField> getOutputFields();

    /**
     * Computes the output patient map (with its "tumors" list, one map per input tumor in input
     * order) from the input.
     */
    AlgorithmOutput execute(AlgorithmInput input);

    /**
     * Returns, per output id, the codes that mean "unknown"; empty unless the algorithm declares some.
     */
    default Map<String, List<String>> getUnknownValues() {
        return new HashMap<>();
    }
}
