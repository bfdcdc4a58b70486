/*
 * Checks that NHIAOptionComboBoxFactory turns each of three job options into the code an algorithm
 * reads as nhiaOption.
 */
package com.brasavia.naaccrprep.gui.components.combobox;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NHIAOptionComboBoxFactoryTest {

    @Test
    void jobOptionsMapToTheAlgorithmCodes() {
        // The list order pairs each option with its code: origins 7 and 9 give "1", origin 7 gives
        // "2", and not applicable gives "0".
        assertEquals(Arrays.asList("1", "2", "0"), Stream.of(NHIAOptionComboBoxFactory.ORIGIN_7_9_OPTION, NHIAOptionComboBoxFactory.ORIGIN_7_OPTION,
                NHIAOptionComboBoxFactory.NA_OPTION).map(NHIAOptionComboBoxFactory::getCorrespondingAlgorithmsOption).collect(Collectors.toList()));
    }
}
