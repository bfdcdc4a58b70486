/*
 * Runs one whole session through the main window and then checks what it wrote. A setup method
 * runs once for the class: it writes five fixed-width tumor records and two configurations that
 * differ only in their diagnosis-year range, then queues three jobs. The first job goes through
 * the job dialog and the other two go straight into the job pane, and the session is started. The
 * first two tests read the three zip files and the captured log. The third test reuses the
 * still-open window and needs that setup to have run.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.ProcessLauncher;
import com.brasavia.naaccrprep.gui.components.table.JobPane;
import com.brasavia.naaccrprep.gui.dialog.dialogs.JobDialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.brasavia.naaccrprep.gui.Windows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One session of three jobs on a fixed-width 180 file, started with the window's Run command (the
 * window is the session's observer, so this needs a display and a JVM of its own).
 */
class ExecutorTest {

    @TempDir
    static File _dir;

    /**
     * The whole log text, taken once it holds the session's closing message.
     */
    private static String _log;

    /**
     * The running window, kept so the dialog test can open a job dialog on it after the session.
     */
    private static MainFrame _main;

    // patient 1: tumors of 2015, 1990 (out of range) and 2018 (a tract the ACS sample data lacks); patient 2: only 1985;
    // patient 3: 2019
    private static final String[][] RECORDS = {
        {"patientIdNumber", "00000001", "dateOfBirth", "19500315", "sex", "2", "addrAtDxState", "UT", "countyAtDxAnalysis", "035", "countyAtDx", "035",
         "censusTract2010", "101100", "dateOfDiagnosis", "20150412", "dateCaseCompleted", "20150801"},
        {"patientIdNumber", "00000001", "dateOfBirth", "19500315", "sex", "2", "addrAtDxState", "UT", "dateOfDiagnosis", "19900704"},
        {"patientIdNumber", "00000001", "dateOfBirth", "19500315", "sex", "2", "addrAtDxState", "UT", "countyAtDxAnalysis", "035", "countyAtDx", "035",
         "censusTract2010", "999999", "dateOfDiagnosis", "20180103"},
        {"patientIdNumber", "00000002", "sex", "1", "addrAtDxState", "UT", "dateOfDiagnosis", "19850101"},
        {"patientIdNumber", "00000003", "sex", "1", "addrAtDxState", "NM", "countyAtDxAnalysis", "001", "countyAtDx", "001", "censusTract2010", "000100",
         "dateOfDiagnosis", "20190930"}};

    @BeforeAll
    static void runSession() throws Exception {
        assumeDisplay(true);

        List<String> lines = new ArrayList<>();
        for (String[] record : RECORDS) {
            // Each line starts as 4048 characters with the record type "I" in column 1 and "180"
            // in columns 17 to 19, all else blank.
            StringBuilder line = new StringBuilder(StringUtils.rightPad("I" + StringUtils.repeat(' ', 15) + "180", 4048));
            for (int i = 0; i < record.length; i += 2) {
                NaaccrDictionaryItem item = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrId(record[i]);
                // Dictionary start columns are 1-based, hence the minus one; only as many
                // characters as the value has are overwritten.
                line.replace(item.getStartColumn() - 1, item.getStartColumn() - 1 + record[i + 1].length(), record[i + 1]);
            }
            lines.add(line.toString());
        }
        File input = new File(_dir, "input.txt");
        Files.write(input.toPath(), lines, StandardCharsets.US_ASCII);

        // retained: patient id, birth date, sex, both counties, tract 2010, diagnosis date, date case completed (not the
        // state); calculated: Yost quintile 2006-10 US (ACS linkage) and SEER cause-specific COD (needs vital status, absent)
        ConfigurationDto cfg = new ConfigurationDto();
        cfg.setRetainedFields(new TreeSet<>(Arrays.asList(20, 240, 220, 89, 90, 135, 390, 2090)));
        cfg.setCalculatedFields(new TreeSet<>(Arrays.asList(9450, 1914)));
        // Diagnosis range 2000 to 2020 for cfg.prep, which keeps the 2015, 2018 and 2019 tumors
        // and drops 1985 and 1990.
        cfg.setOptionDxBegin("2000");
        cfg.setOptionDxEnd("2020");
        File prep = new File(_dir, "cfg.prep");
        ConfigurationDto.writeConfiguration(cfg, prep);
        // The same settings saved again with 1965 to 1970, a range that no record's diagnosis year
        // (1985 to 2019) falls in, so the none job writes no tumors.
        cfg.setOptionDxBegin("1965");
        cfg.setOptionDxEnd("1970");
        File none = new File(_dir, "none.prep");
        ConfigurationDto.writeConfiguration(cfg, none);

        MainFrame.main(new String[] {ProcessLauncher.STARTUP_KEY});
        MainFrame main = _main = showing(MainFrame.class);
        // The private log area, read by reflection; its text is polled once the session has
        // started.
        JTextArea log = (JTextArea)field(main, "_exeLogTA");
        click(main, "choose-input");
        choose(input);
        // the first job through its dialog: for a NAACCR configuration days and tracts are suppressed by default
        click(main, "add-job");
        JobDialog dialog = showing(JobDialog.class);
        click(dialog, "choose-config");
        choose(prep);
        click(dialog, "choose-output");
        choose(new File(_dir, "suppressed"));
        SwingUtilities.invokeAndWait(() -> {
            // county suppression is the one option that defaults to No
            find(dialog, JComboBox.class).stream().filter(c -> "No".equals(c.getSelectedItem())).findFirst().orElseThrow().setSelectedItem("Yes");
            ok(dialog);
        });
        // The dialog's OK adds the first job only when its task runs, so the test waits for it
        // before adding jobs 2 and 3, keeping ids 1 to 3 in order.
        JobPane jobs = (JobPane)field(main, "_exeJobPane");
        waitFor(() -> jobs.getJobs().isEmpty() ? null : jobs);
        SwingUtilities.invokeAndWait(() -> {
            // Job 2 reuses cfg.prep without the dialog, so its output keeps counties, tracts and
            // full dates; job 3 uses the empty-range configuration.
            jobs.addJob(new Job(2, prep.getPath(), new File(_dir, "full.zip").getPath(), "XML", "All Records", false, false, false));
            jobs.addJob(new Job(3, none.getPath(), new File(_dir, "none.zip").getPath(), "XML", "N/A", false, false, false));
            // Run is sent in the same event-thread task right after the two additions, so the
            // session sees all three jobs.
            main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "run-exe-session"));
        });
        // Polls the log until the session's end message appears and keeps that text for the tests.
        _log = waitFor(() -> log.getText().contains("The session finished") ? log.getText() : null);
    }

    @Test
    void sessionWritesEachJobsZipAndLogsCountsAndTheWarning() throws Exception {
        for (String name : Arrays.asList("suppressed", "full", "none"))
            try (ZipFile zip = new ZipFile(new File(_dir, name + ".zip"))) {
                List<String> entries = new ArrayList<>();
                for (ZipEntry entry : Collections.list(zip.entries()))
                    entries.add(entry.getName());
                assertEquals(Arrays.asList(name.equals("none") ? "none.prep" : "cfg.prep", "naaccr-prep-dictionary-180.xml", "job.options", name + ".xml.gz"), entries);
            }
        assertTrue(_log.contains("The input file contains 5 tumor records belonging to 3 patients."), _log);
        // 5 records less the 1985 and 1990 tumors leave 3 tumors, of patients 1 and 3, for each of
        // the two 2000-2020 jobs.
        assertEquals(2, StringUtils.countMatches(_log, "The G-zipped data file contains 3 tumor records belonging to 2 patients."), _log);
        assertEquals(1, StringUtils.countMatches(_log, "The G-zipped data file contains 0 tumor records belonging to 0 patients."), _log);
        // Expected twice in the whole log; the two jobs that keep tumors lack vital status, so
        // cause-specific COD comes out blank.
        assertEquals(2, StringUtils.countMatches(_log, "*** WARNING! *** SEER Cause-Specific COD [1914] is blank, '8', or '9' on every tumor record"), _log);
        // The Yost field raises no warning, because the linkage fills it for two of the three
        // tumors.
        assertFalse(_log.contains("Yost"), _log);
    }

    @Test
    void dataHoldsRetainedAndCalculatedFieldsOfTumorsInRangeWithTheChosenSuppression() throws Exception {
        String suppressed = data("suppressed"), full = data("full");
        for (String data : Arrays.asList(suppressed, full)) {
            // Patient 2 and the 1990 tumor are filtered out, and the state is not among the
            // retained fields.
            assertFalse(data.contains("00000002") || data.contains("1990") || data.contains("addrAtDxState"), data);
            assertEquals(2, StringUtils.countMatches(data, "<Patient>"), data);
            // Only the 2015 record has a date case completed, and it keeps all eight digits even
            // in the suppressed output.
            assertEquals(1, StringUtils.countMatches(data, "naaccrNum=\"2090\">20150801<"), data);
            // the ACS linkage: the sample data's Yost quintiles for the 2015 and 2019 geocodes, blank for the 2018 one
            assertEquals(1, StringUtils.countMatches(data, "naaccrNum=\"9450\">2<"), data);
            assertEquals(1, StringUtils.countMatches(data, "naaccrNum=\"9450\">1<"), data);
            // Two tumors carry item 9450 at all: the 2018 geocode has no match, and its blank
            // value is not written.
            assertEquals(2, StringUtils.countMatches(data, "naaccrNum=\"9450\""), data);
        }
        assertFalse(suppressed.contains("countyAtDx") || suppressed.contains("censusTract"), suppressed);
        // Day suppression trims the diagnosis date to six digits, and patient 1's tumors keep
        // their input order, 2015 before 2018.
        assertTrue(0 < suppressed.indexOf("naaccrNum=\"390\">201504<") && suppressed.indexOf("naaccrNum=\"390\">201504<") < suppressed.indexOf("naaccrNum=\"390\">201801<"), suppressed);
        // The birth date is trimmed the same way.
        assertTrue(suppressed.contains("naaccrNum=\"240\">195003<") && suppressed.contains("naaccrNum=\"390\">201909<"), suppressed);
        assertTrue(full.contains("naaccrNum=\"90\">035<") && full.contains("naaccrNum=\"89\">001<") && full.contains("naaccrNum=\"135\">101100<"), full);
        // Without suppression the full dates stay and the same tumor order holds.
        assertTrue(0 < full.indexOf("naaccrNum=\"390\">20150412<") && full.indexOf("naaccrNum=\"390\">20150412<") < full.indexOf("naaccrNum=\"390\">20180103<"), full);
    }

    @Test
    void jobDialogRefusesAFileThatIsNoConfigurationAndTakesAValidOneAfterIt() throws Exception {
        // Runs on the window left open by the session, so it depends on the @BeforeAll setup.
        click(_main, "add-job");
        JobDialog dialog = showing(JobDialog.class);
        click(dialog, "choose-config");
        choose(new File(_dir, "input.txt"));
        // The refusal message is answered with OK and the dialog stays open.
        answer("is not a valid NAACCR*Prep configuration file", JOptionPane.OK_OPTION);
        click(dialog, "choose-output");
        choose(new File(_dir, "refused"));
        AbstractButton ok = find(dialog, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow();
        // After the refusal the configuration path is empty, and OK stays off even though an
        // output has been chosen.
        SwingUtilities.invokeAndWait(() -> assertEquals(Arrays.asList("", false), Arrays.asList(dialog.createJob(4).getConfigurationPath(), ok.isEnabled())));
        click(dialog, "choose-config");
        choose(new File(_dir, "cfg.prep"));
        // A valid configuration turns OK on; the test waits for it rather than checking once.
        waitFor(() -> ok.isEnabled() ? ok : null);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(find(dialog, JComboBox.class).stream().anyMatch(c -> "Yes".equals(c.getSelectedItem())));
            // Disposed without OK, so no fourth job is queued in the window.
            dialog.dispose();
        });
    }

    /**
     * Reads the gzipped XML entry of a job's zip and decodes it as UTF-8.
     */
    private static String data(String name) throws Exception {
        try (ZipFile zip = new ZipFile(new File(_dir, name + ".zip"))) {
            return new String(new GZIPInputStream(zip.getInputStream(zip.getEntry(name + ".xml.gz"))).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a private MainFrame field by reflection; lookup failures become an unchecked
     * exception, so lambdas can call it and the test fails.
     */
    private static Object field(MainFrame main, String name) {
        try {
            Field field = MainFrame.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(main);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
