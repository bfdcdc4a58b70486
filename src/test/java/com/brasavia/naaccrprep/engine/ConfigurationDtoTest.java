/*
 * Checks that ConfigurationDto.readConfiguration refuses files that hold no configuration, and
 * that getValidationErrors reports an empty choice, unknown field numbers and a reversed
 * diagnosis-year range.
 */
package com.brasavia.naaccrprep.engine;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationDtoTest {

    /**
     * The fixed names in the system temporary folder mean the same files are overwritten on every
     * run.
     */
    private static File file(String name) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"));
        Files.createDirectories(dir.toPath());
        return new File(dir, name);
    }

    @Test
    void aFileThatIsNoConfigurationIsRefused() throws Exception {
        File text = file("text.prep");
        Files.writeString(text.toPath(), "not a configuration");
        assertThrows(IOException.class, () -> ConfigurationDto.readConfiguration(text));

        // a serialized map that holds an object of another kind is refused before it is made
        File foreign = file("foreign.prep");
        Map<String, Object> map = new HashMap<>();
        // A File is serializable but is not a kind the configuration map holds, so the read must
        // fail with InvalidClassException instead of reading it.
        map.put("retained", new File("x"));
        try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(foreign.toPath()))) {
            oos.writeObject(map);
        }
        assertThrows(InvalidClassException.class, () -> ConfigurationDto.readConfiguration(foreign));
    }

    @Test
    void nothingChosenUnknownFieldsAndAReversedRangeAreNotSaved() {
        assertEquals(List.of("You haven't selected any fields to retain or calculate."), new ConfigurationDto().getValidationErrors());
        ConfigurationDto dto = new ConfigurationDto();
        // Setting one calculated field avoids the empty-choice error. The field number 99999 is
        // reported as not found, and 2010 to 2000 is a reversed range. The errors come in that
        // order: fields first, then the range.
        dto.setCalculatedFields(Set.of(99999));
        dto.setOptionDxBegin("2010");
        dto.setOptionDxEnd("2000");
        List<String> errors = dto.getValidationErrors();
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).startsWith("The calculated field(s) listed below were not found.") && errors.get(0).contains("[99999]"), errors.get(0));
        assertEquals("The end date for the \"DX Years\" output option precedes the start date.", errors.get(1));
    }
}
