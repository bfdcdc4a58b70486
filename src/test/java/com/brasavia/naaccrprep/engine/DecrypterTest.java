/*
 * Runs an execution session on three fixed-width records to make an output zip, and then one
 * decryption session over that zip and two altered copies of it. The main window, built through
 * its non-public createInstance by reflection, observes both sessions, so the test is skipped
 * without a display. Each session is started with execute and awaited with get before each Job's
 * status and reasons are checked. The decrypted lines are read from out.txt.gz in the same folder
 * as out.zip.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.MainFrame;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * An execution session makes an output zip from a fixed-width file; a decryption session turns it
 * back into fixed-width lines. The observer is the main window, so this needs a display.
 */
class DecrypterTest {

    /**
     * Holds the input, the configuration, the zips and the decrypted output; the broken copy goes
     * in its own subfolder.
     */
    @TempDir
    Path _dir;

    /**
     * Overwrites a value at a 1-based column and keeps the line's length, so column 42 with an
     * 8-character id replaces indexes 41 to 48.
     */
    private static String put(String line, int column, String value) {
        return line.substring(0, column - 1) + value + line.substring(column - 1 + value.length());
    }

    /**
     * A 4048-character line starting with I, with fixed values at set columns: 7 at column 97, 2
     * at column 101, MEX at column 113, and the date and site at columns 134 and 142.
     */
    private static String record(String patientId, String dateOfDiagnosis, String site) {
        String line = " ".repeat(4048);
        line = put(line, 1, "I");
        line = put(line, 2, "1");
        line = put(line, 17, "180");
        line = put(line, 20, "1234567890");
        line = put(line, 30, "0000001234");
        line = put(line, 42, patientId);
        line = put(line, 97, "7");
        line = put(line, 101, "2");
        line = put(line, 113, "MEX");
        line = put(line, 134, dateOfDiagnosis);
        return put(line, 142, site);
    }

    /**
     * Copies the zip; its data entry loses the end tag of its last tumor, or keeps its bytes under a
     * .txt.gz name.
     */
    private static void copy(File zip, File to, boolean broken) throws Exception {
        // Copies each entry under its own name, except the gzipped XML data entry, which is either
        // renamed or rewritten.
        try (ZipFile in = new ZipFile(zip); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                boolean data = entry.getName().endsWith(".xml.gz");
                out.putNextEntry(new ZipEntry(data && !broken ? "old.txt.gz" : entry.getName()));
                if (data && broken) {
                    // Unzips the data, misspells its last "</Tumor>" tag (8 characters) so the XML
                    // no longer closes, and gzips it again. finish is used instead of close so the
                    // zip stream stays open for the next entry.
                    String xml = new String(new GZIPInputStream(in.getInputStream(entry)).readAllBytes(), StandardCharsets.UTF_8);
                    int end = xml.lastIndexOf("</Tumor>");
                    GZIPOutputStream gzip = new GZIPOutputStream(out);
                    gzip.write((xml.substring(0, end) + "</Tmor>" + xml.substring(end + 8)).getBytes(StandardCharsets.UTF_8));
                    gzip.finish();
                }
                else
                    out.write(in.getInputStream(entry).readAllBytes());
            }
        }
    }

    @Test
    void outputZipBecomesFixedWidthLinesAndBrokenDataFailsTheJob() throws Exception {
        // Without a display the window cannot be built, so the test is skipped instead of failing.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        // createInstance is not public, so it is reached by reflection and called with true.
        Method create = MainFrame.class.getDeclaredMethod("createInstance", boolean.class);
        create.setAccessible(true);
        MainFrame frame = (MainFrame) create.invoke(null, true);

        File input = _dir.resolve("input.txt").toFile();
        Files.write(input.toPath(), List.of(record("00000001", "20150304", "C500"), record("00000001", "20170506", "C619"), record("00000002", "20160102", "C340")));
        ConfigurationDto cfg = new ConfigurationDto();
        // retained: patient id, registry type, registry id, NPI registry id, date of diagnosis, primary site; calculated: NHIA
        cfg.setRetainedFields(Set.of(20, 30, 40, 45, 390, 400));
        cfg.setCalculatedFields(Set.of(191));
        File prep = _dir.resolve("cfg.prep").toFile();
        ConfigurationDto.writeConfiguration(cfg, prep);
        File zip = _dir.resolve("out.zip").toFile();
        Job exeJob = new Job(1, prep.getPath(), zip.getPath(), "XML", "All Records", false, false, false);
        Executor executor = new Executor(frame, new SessionDto(frame, Job.Type.EXE, input.getPath(), new ArrayList<>(List.of(exeJob))));
        executor.execute();
        // Waiting on get keeps the status from being read while the session is still running.
        executor.get();
        assertEquals(Job.JOB_STATUS_COMPLETED, exeJob.getStatus(), String.valueOf(exeJob.getReasonsFailed()));

        // the same zip with data that breaks off after the first patient, and one whose data entry is fixed-width
        File bad = _dir.resolve("sub").toFile();
        assertTrue(bad.mkdir());
        bad = new File(bad, "bad.zip");
        copy(zip, bad, true);
        File flat = _dir.resolve("flat.zip").toFile();
        copy(zip, flat, false);

        // All three jobs run in one session; the broken second job does not stop the third from
        // being processed.
        Job good = new Job(1, zip.getPath()), broken = new Job(2, bad.getPath()), noXml = new Job(3, flat.getPath());
        Decrypter decrypter = new Decrypter(frame, new SessionDto(frame, Job.Type.DEC, "", new ArrayList<>(List.of(good, broken, noXml))));
        decrypter.execute();
        decrypter.get();
        frame.dispose();

        assertEquals(Job.JOB_STATUS_COMPLETED, good.getStatus(), String.valueOf(good.getReasonsFailed()));
        List<String> lines;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(_dir.resolve("out.txt.gz").toFile()))))) {
            lines = reader.lines().collect(Collectors.toList());
        }
        // Three records go in and three lines come out, each padded back to the full
        // 4048-character width.
        assertEquals(3, lines.size());
        for (String line : lines) {
            assertEquals(4048, line.length());
            assertEquals("I1", line.substring(0, 2));
            // Columns 17 to 39 were retained, so they come back unchanged.
            assertEquals("18012345678900000001234", line.substring(16, 39));
            assertEquals("1", line.substring(97, 98)); // NHIA derived origin, calculated
            assertEquals(" ", line.substring(100, 101)); // sex, not retained
        }
        // The lines are compared as a set because their order is not checked; each entry joins the
        // id with the date and site.
        assertEquals(Set.of("00000001 20150304C500", "00000001 20170506C619", "00000002 20160102C340"),
                lines.stream().map(l -> l.substring(41, 49) + " " + l.substring(133, 145)).collect(Collectors.toSet()));

        assertEquals(Job.JOB_STATUS_FAILED, broken.getStatus());
        assertTrue(broken.getReasonsFailed().get(0).startsWith("Unable to read XML"), broken.getReasonsFailed().get(0));
        // Only the zip is left in the subfolder, so the failed job leaves nothing behind.
        assertEquals(List.of("bad.zip"), List.of(bad.getParentFile().list()));
        // the files extracted for an earlier zip are not taken for this one's
        assertEquals(List.of("\nThe zip file is missing the G-zipped data file."), noXml.getReasonsFailed());
    }
}
