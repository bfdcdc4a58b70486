/*
 * Builds fixed-width incidence records, writes them to a temporary input file in ISO-8859-1, runs
 * NaaccrPrepUtils.processDataFile with a recording observer, and checks the observer's last call
 * and summary against the lines written to the output file. The layout is loaded and registered
 * once before all tests, and it must be there first, since record and value look up fields by name
 * on it and export uses it as the input layout.
 */
package com.brasavia.naaccrprep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brasavia.layout.LayoutFactory;
import com.brasavia.layout.record.fixed.FixedColumnsField;
import com.brasavia.layout.record.fixed.FixedColumnsLayout;

/**
 * The export of the older window: NaaccrPrepUtils.processDataFile with a recording observer.
 */
public class NaaccrPrepUtilsTest {

    /**
     * Shared by record, value and export; in the one test it is both the input and the output
     * layout.
     */
    private static FixedColumnsLayout _incidence;

    /**
     * A new temporary folder for each test; export writes input.txt here and overwrites it on each
     * call.
     */
    @TempDir
    File _dir;

    /** Records the observer calls as text; the summary of processEnded is kept. */
    private static class RecordingObserver implements ProgressObserver {
        List<String> _calls = new ArrayList<>();
        SummaryDto _summary;
        @Override public boolean isCanceled() { return false; }
        @Override public void processStarted(String msg, int numberRecords) { _calls.add("started " + numberRecords); }
        @Override public void reportRecordsProcessed(String msg, int numberRecords) { _calls.add("processed " + numberRecords); }
        @Override public void processCanceled() { _calls.add("canceled"); }
        @Override public void processEnded(int numLinesInput, SummaryDto summaryDto) { _calls.add("ended " + numLinesInput); _summary = summaryDto; }
        @Override public void processFailed(String reason) { _calls.add("failed " + reason); }
    }

    /**
     * Runs before any test, so LayoutFactory already knows the layout when processDataFile runs.
     */
    @BeforeAll
    static void registerLayouts() throws Exception {
        _incidence = new FixedColumnsLayout(NaaccrPrepUtilsTest.class.getClassLoader().getResource("npcr-cer-2016-incidence.xml"));
        LayoutFactory.registerLayout(_incidence);
    }

    /**
     * Starts from a blank line as long as the layout and copies each value to its field's 1-based
     * start column, so a start of 10 writes from index 9. Arguments alternate field name and
     * value, and a value longer than its field runs into the next columns.
     */
    private static String record(FixedColumnsLayout layout, String... idsAndValues) {
        char[] record = StringUtils.repeat(' ', layout.getLayoutLineLength()).toCharArray();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            FixedColumnsField field = layout.getFieldByName(idsAndValues[i]);
            idsAndValues[i + 1].getChars(0, idsAndValues[i + 1].length(), record, field.getStart() - 1);
        }
        return new String(record);
    }

    /**
     * Reads a field back by its 1-based start and inclusive end, so start 10 and end 17 give
     * substring(9, 17).
     */
    private static String value(FixedColumnsLayout layout, String line, String id) {
        FixedColumnsField field = layout.getFieldByName(id);
        return line.substring(field.getStart() - 1, field.getEnd());
    }

    /**
     * The fixed arguments give a diagnosis year range of 1995 to 2015, plus 2014 and "1"; the
     * retained and calculated arrays become sets.
     */
    private RecordingObserver export(List<String> records, File output, FixedColumnsLayout outputLayout, String[] retained, String[] calculated) throws Exception {
        File input = new File(_dir, "input.txt");
        Files.write(input.toPath(), records, StandardCharsets.ISO_8859_1);
        RecordingObserver observer = new RecordingObserver();
        NaaccrPrepUtils.processDataFile("NAACCR-CINA-CERT", input, _incidence, output, outputLayout, new HashSet<>(Arrays.asList(retained)),
                new HashSet<>(Arrays.asList(calculated)), 1995, 2015, 2014, "1", observer);
        return observer;
    }

    @Test
    void recordsWithMissingInvalidOrOutOfRangeDiagnosisYearAreExcluded() throws Exception {
        // The diagnosis dates are blank, a non-numeric year, 1994 and 2016 just outside the range,
        // and then 2015 and 1995 at its two ends. The id suffix is the list size before each add,
        // so the ids run from 00000000 to 00000005.
        List<String> records = new ArrayList<>();
        for (String dx : new String[] {"        ", "19AB0101", "19940101", "20160101", "20150101", "19950101"})
            records.add(record(_incidence, "patientIdNumber", "0000000" + records.size(), "dateOfDiagnosis", dx));
        File output = new File(_dir, "output.txt");

        RecordingObserver observer = export(records, output, _incidence, new String[] {"dateOfDiagnosis"}, new String[0]);

        // The last call counts all six input lines, including the four excluded ones.
        assertEquals("ended 6", observer._calls.get(observer._calls.size() - 1));
        assertEquals(4, observer._summary.getRecordsExcluded());
        List<String> lines = Files.readAllLines(output.toPath(), StandardCharsets.ISO_8859_1);
        // Only the two in-range records are written, in input order, so both ends of the range are
        // included.
        assertEquals(2, lines.size());
        assertTrue(value(_incidence, lines.get(0), "dateOfDiagnosis").equals("20150101") && value(_incidence, lines.get(1), "dateOfDiagnosis").equals("19950101"));
    }
}
