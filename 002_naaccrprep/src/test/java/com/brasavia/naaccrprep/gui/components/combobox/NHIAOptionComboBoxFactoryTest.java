package com.brasavia.naaccrprep.gui.components.combobox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NHIAOptionComboBoxFactoryTest {

    @Test
    void optionsMapToTheAlgorithmCodes() {
        assertEquals("1", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(NHIAOptionComboBoxFactory.ORIGIN_7_9_OPTION));
        assertEquals("2", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(NHIAOptionComboBoxFactory.ORIGIN_7_OPTION));
        assertEquals("0", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(NHIAOptionComboBoxFactory.ALL_RECORDS_OPTION));
        assertEquals("0", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(NHIAOptionComboBoxFactory.NA_OPTION));
        assertEquals("0", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(null));
        assertTrue(NHIAOptionComboBoxFactory.isValidItem(NHIAOptionComboBoxFactory.NA_OPTION));
        assertFalse(NHIAOptionComboBoxFactory.isValidItem("Origin = 8"));
    }
}
