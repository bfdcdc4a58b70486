package com.brasavia.naaccrprep.shared;

import com.brasavia.naaccrprep.algorithms.acslinkage.AcsLinkageAlgorithm;

/**
 * Static helpers shared by the engine and the GUI.
 */
public final class UtilityFunctions {

    /**
     * Holds only static members and is never instantiated.
     */
    private UtilityFunctions() {
    }

    /**
     * Registers the program's own algorithms with the algorithms registry. The registry replaces an
     * algorithm registered again under the same id, so calling this once per session and once per
     * field-pane load keeps one entry per algorithm.
     */
    public static synchronized void initializeAlgorithms() {
        AcsLinkageAlgorithm.registerAcsLinkageAlgorithm();
    }
}
