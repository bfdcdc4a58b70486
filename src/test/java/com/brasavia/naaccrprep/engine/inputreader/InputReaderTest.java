/*
 * Tests how InputReader opens fixed-width and XML files and groups records into patients. Helpers
 * build 180 lines by placing values at dictionary columns, write them plain or gzipped, and
 * flatten each patient into one map of patient items followed by one map per tumor. The tests
 * cover grouping, header ids, a multi-byte character split between reads, an XML patient without
 * tumors, a round trip through both writers and the rejection of other versions and record types.
 */
package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrprep.engine.outputwriter.FlatOutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.OutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.XMLOutputWriter;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class InputReaderTest {

    /**
     * A new folder for each test, so file names can repeat across tests.
     */
    @TempDir
    File _dir;

    /** One fixed-width I180 line: the header, then the given items at their dictionary columns. */
    private static String line(String recordType, String version, String... idsAndValues) {
        // Header layout: record type in column 1, "1" in column 2, blanks through column 16,
        // version in 17 to 19, the NPI registry id in 20 to 29 and the registry id in 30 to 39,
        // padded to 4048.
        StringBuilder line = new StringBuilder(StringUtils.rightPad(recordType + "1" + StringUtils.rightPad("", 14) + version + "1234567890" + "0000000042", 4048));
        for (int i = 0; i < idsAndValues.length; i += 2) {
            NaaccrDictionaryItem item = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrId(idsAndValues[i]);
            // Ids missing from the base dictionary are looked up in the prep dictionary.
            if (item == null)
                item = GuiConstants.OUTPUT_PREP_DICTIONARY.getItemByNaaccrId(idsAndValues[i]);
            // Unlike a plain overwrite, the value is padded to the item's full length, so the
            // whole field is replaced.
            line.replace(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength(), StringUtils.rightPad(idsAndValues[i + 1], item.getLength()));
        }
        return line.toString();
    }

    private File write(String name, String... lines) throws Exception {
        File file = new File(_dir, name);
        // A .gz name gets gzip compression; lines are joined with newlines and end with one, in
        // UTF-8.
        try (OutputStream os = name.endsWith(".gz") ? new GZIPOutputStream(new FileOutputStream(file)) : new FileOutputStream(file)) {
            os.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Two patients, the first with two tumors; the second record repeats the patient items with another sex. */
    private File sample(String name) throws Exception {
        return write(name,
                line("I", "180", "patientIdNumber", "00000001", "sex", "2", "dateOfBirth", "19500101", "primarySite", "C509", "dateOfDiagnosis", "20150302", "yostQuintile0610US", "3"),
                line("I", "180", "patientIdNumber", "00000001", "sex", "1", "primarySite", "C181", "dateOfDiagnosis", "20170704"),
                line("I", "180", "patientIdNumber", "00000002", "sex", "1", "primarySite", "C619", "sequenceNumberCentral", "00"));
    }

    /** Patient items, then the items of each tumor, as id-value maps. */
    private static List<Map<String, String>> values(Patient patient) {
        // The first map holds the patient's items and each later map one tumor's, so equal lists
        // mean the same grouping and values.
        List<Map<String, String>> result = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        for (Item item : patient.getItems())
            map.put(item.getNaaccrId(), item.getValue());
        result.add(map);
        for (Tumor tumor : patient.getTumors()) {
            map = new HashMap<>();
            for (Item item : tumor.getItems())
                map.put(item.getNaaccrId(), item.getValue());
            result.add(map);
        }
        return result;
    }

    private static List<List<Map<String, String>>> readAll(InputReader reader) {
        List<List<Map<String, String>>> patients = new ArrayList<>();
        // Reads until getNextPatient returns null, then closes the reader.
        for (Patient patient = reader.getNextPatient(); patient != null; patient = reader.getNextPatient())
            patients.add(values(patient));
        reader.close();
        return patients;
    }

    @ParameterizedTest
    @ValueSource(strings = {"data.txt", "data.txt.gz"})
    void flatRecordsAreGroupedIntoPatients(String name) throws Exception {
        InputReader reader = InputReader.createReader(sample(name).getPath());
        // The plain and the gzipped file both get the fixed-width reader.
        assertInstanceOf(FlatInputReader.class, reader);
        // The ids come from the header columns of the first line.
        assertEquals("0000000042", reader.getRegistryId());
        assertEquals("1234567890", reader.getNpiRegistryId());
        // Patient items come from the patient's first record, so the second record's sex 1 does
        // not replace 2; blank fields are absent from the maps.
        assertEquals(List.of(
                List.of(Map.of("patientIdNumber", "00000001", "sex", "2", "dateOfBirth", "19500101"),
                        Map.of("primarySite", "C509", "dateOfDiagnosis", "20150302", "yostQuintile0610US", "3"),
                        Map.of("primarySite", "C181", "dateOfDiagnosis", "20170704")),
                List.of(Map.of("patientIdNumber", "00000002", "sex", "1"),
                        Map.of("primarySite", "C619", "sequenceNumberCentral", "00"))), readAll(reader));
    }

    @Test
    void aBlankPatientIdStartsAPatientAndACharacterSplitBetweenTwoReadsKeepsTheFieldsAfterIt() throws Exception {
        // ten two-byte characters in the first line put the third line at byte 8108, so its "é" at
        // index 83 takes bytes 8191 and 8192, the ends of the first two reads of 8192 bytes
        String first = line("I", "180", "patientIdNumber", "00000001"), third = line("I", "180", "patientIdNumber", "00000003", "censusTract2010", "101100");
        // Ten two-byte characters replace ten single ones, so the line keeps 4048 characters but
        // gains 10 bytes.
        File file = write("utf8.txt", first.substring(0, 400) + "é".repeat(10) + first.substring(410), line("I", "180", "sex", "1"),
                third.substring(0, 83) + "é" + third.substring(84));
        List<List<Map<String, String>>> patients = readAll(InputReader.createReader(file.getPath()));
        // The second line's blank patient id makes it a patient of its own, with its sex and an
        // empty tumor.
        assertEquals(List.of(Map.of("sex", "1"), Map.of()), patients.get(1));
        // The census tract after the split character is still read whole.
        assertEquals(List.of(Map.of("patientIdNumber", "00000003"), Map.of("censusTract2010", "101100")), patients.get(2));
    }

    @Test
    void anXmlPatientWithoutTumorsGivesOneRecordOfItsItems() throws Exception {
        File xml = write("none.xml", "<NaaccrData xmlns=\"http://naaccr.org/naaccrxml\" recordType=\"I\" baseDictionaryUri=\"" + GuiConstants.OUTPUT_BASE_DICTIONARY.getDictionaryUri()
                + "\"><Patient><Item naaccrId=\"patientIdNumber\">00000009</Item></Patient></NaaccrData>");
        InputReader reader = InputReader.createReader(xml.getPath());
        // A patient without tumors gives one record that still carries the patient items, and the
        // next call returns null.
        assertEquals("00000009", reader.getNextRecord().get("patientIdNumber"));
        assertNull(reader.getNextRecord());
        reader.close();
    }

    @ParameterizedTest
    @ValueSource(strings = {"out.xml.gz", "out.txt.gz"})
    void writtenPatientsAreReadBack(String name) throws Exception {
        // Each patient is written and flattened in the same pass, so the expected values are
        // exactly what went into the writer.
        InputReader input = InputReader.createReader(sample("data.txt").getPath());
        File out = new File(_dir, name);
        // Both writers get the same arguments and item-number set.
        OutputWriter writer = name.contains(".xml") ? new XMLOutputWriter(out.getPath(), "Incidence", input, Set.of(30, 40, 45))
                : new FlatOutputWriter(out.getPath(), "Incidence", input, Set.of(30, 40, 45));
        List<List<Map<String, String>>> expected = new ArrayList<>();
        for (Patient patient = input.getNextPatient(); patient != null; patient = input.getNextPatient()) {
            writer.writePatient(patient);
            expected.add(values(patient));
        }
        writer.close();
        input.close();

        InputReader reader = InputReader.createReader(out.getPath());
        // The reader type read back matches the writer that produced the file.
        assertEquals(name.contains(".xml") ? XMLInputReader.class : FlatInputReader.class, reader.getClass());
        assertEquals("I", reader.getRecordType());
        // The record type and registry id survive the write and the read back.
        assertEquals("0000000042", reader.getRegistryId());
        assertEquals(expected, readAll(reader));
    }

    @Test
    void otherVersionsAndRecordTypesAreRefused() throws Exception {
        File version160 = write("v160.txt", line("I", "160", "patientIdNumber", "00000001"));
        // A 180 layout with another version in the header is refused when the reader is created.
        assertThrows(UnsupportedNaaccrRecordVersionException.class, () -> InputReader.createReader(version160.getPath()));
        File typeX = write("x.txt", line("X", "180", "patientIdNumber", "00000001"));
        // An unknown record type is refused for a fixed-width file, and likewise for an XML file.
        assertThrows(UnsupportedNaaccrRecordTypeException.class, () -> InputReader.createReader(typeX.getPath()));
        File xmlTypeX = write("x.xml", "<NaaccrData xmlns=\"http://naaccr.org/naaccrxml\" recordType=\"X\" baseDictionaryUri=\""
                + GuiConstants.OUTPUT_BASE_DICTIONARY.getDictionaryUri() + "\"></NaaccrData>");
        assertThrows(UnsupportedNaaccrRecordTypeException.class, () -> InputReader.createReader(xmlTypeX.getPath()));
    }
}
