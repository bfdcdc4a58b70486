package com.brasavia.naaccrprep;

import com.brasavia.layout.LayoutFactory;
import com.brasavia.layout.record.fixed.FixedColumnsField;
import com.brasavia.layout.record.fixed.FixedColumnsLayout;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.brasavia.naaccrprep.gui.Windows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The older version's window and the stand-alone field table, started by their main methods. The
 * window is disposed at the end, not closed: closing ends the JVM.
 */
class OlderWindowTest {

    private static final String CONFIDENTIAL = "C Record Type (Confidential, 5564 Characters)";

    @TempDir
    File _dir;

    @Test
    void presetsAndCustomizeSetOptionsAndTablesAndTheExportWritesTheRecordsInRange() throws Exception {
        assumeDisplay(false);
        MainFrame.main(new String[0]);
        MainFrame frame = showing(MainFrame.class);
        List<String> fields = NaaccrPrepUtils.getRetainedFields((FixedColumnsLayout)LayoutFactory.getLayout("npcr-cer-2016-confidential")).stream()
                .map(FixedColumnsField::getName).collect(Collectors.toList());
        Set<String> cerOne = fields.stream().filter(NaaccrPrepUtils.getNpcrCerOneSelected()::contains).collect(Collectors.toSet());
        Set<String> vpr = fields.stream().filter(NaaccrPrepUtils.getVprSelected()::contains).collect(Collectors.toSet());
        SwingUtilities.invokeAndWait(() -> {
            // purpose, record type, range start and end, survival cutoff, NHIA option
            List<JComboBox> boxes = find(frame, JComboBox.class);
            NaaccrFieldsTable retained = find(frame, NaaccrFieldsTable.class).get(0);
            JTable rows = find(retained, JTable.class).get(0);
            JCheckBox customize = find(frame, JCheckBox.class).get(0);

            // a one-year preset sets its record type and year and shows only its fields, all locked
            boxes.get(0).setSelectedItem("NPCR CER 2011");
            assertEquals(Arrays.asList(CONFIDENTIAL, 2011, 2011), values(boxes));
            assertEquals(cerOne, retained.getSelectedFieldNames());
            assertEquals(cerOne.size(), rows.getRowCount());
            assertFalse(boxes.get(1).isEnabled());
            // Customize opens the record type but keeps the one-year range locked
            customize.doClick();
            assertTrue(boxes.get(1).isEnabled() && !boxes.get(2).isEnabled());
            // customizing, a preset selects its fields among all rows; the range keeps start <= end
            boxes.get(0).setSelectedItem("VPR-CLS 1995-2015");
            assertEquals(vpr, retained.getSelectedFieldNames());
            assertEquals(fields.size(), rows.getRowCount());
            boxes.get(3).setSelectedItem(1990);
            boxes.get(2).setSelectedItem(2016);
            assertEquals(Arrays.asList(CONFIDENTIAL, 1995, 1995), values(boxes));
            // without Customize the preset comes back
            customize.doClick();
            assertEquals(Arrays.asList(CONFIDENTIAL, 1995, 2015), values(boxes));
            assertEquals(vpr.size(), rows.getRowCount());
            // the export below runs the one-year preset, which calculates NHIA
            boxes.get(0).setSelectedItem("NPCR CER 2011");
        });

        // no input, and an input of no known format, are refused; the chosen files export the
        // records in range with the record type's layout and the calculated NHIA (origin 7, born in Mexico), gzipped as the output
        // chooser's filter adds .gz
        click(frame, "export-data");
        answer("Please specify the input file location.", JOptionPane.OK_OPTION);
        File input = new File(_dir, "input.txt");
        Files.write(input.toPath(), List.of("no known record length"));
        click(frame, "select-input-file");
        choose(input);
        click(frame, "select-output-file");
        choose(new File(_dir, "output"));
        click(frame, "export-data");
        answer("is not a NAACCR version 16.0 file", JOptionPane.OK_OPTION);
        Files.write(input.toPath(), List.of(record("00000001", "20110315"), record("00000002", "19800101")));
        click(frame, "export-data");
        String summary = answer("Export completed.", JOptionPane.OK_OPTION);
        assertTrue(summary.contains("The input file contained 2 records.<br><br>1 records were excluded"), summary);
        SwingUtilities.invokeAndWait(frame::dispose);
        List<String> lines = Arrays.asList(new String(new GZIPInputStream(new FileInputStream(new File(_dir, "output.gz"))).readAllBytes(), StandardCharsets.US_ASCII).split("\n"));
        assertEquals(1, lines.size());
        assertEquals(5564, lines.get(0).length());
        assertEquals("C00000001 1", lines.get(0).charAt(0) + lines.get(0).substring(40, 48) + " " + lines.get(0).charAt(178));
    }

    @Test
    void fieldTableListsTheBuiltInLayoutAndSelectsAll() throws Exception {
        assumeDisplay(false);
        NaaccrFieldsTable.main(new String[0]);
        Frame frame = waitFor(() -> Arrays.stream(Frame.getFrames()).filter(f -> "Test".equals(f.getTitle()) && f.isShowing()).findFirst().orElse(null));
        int count = ((FixedColumnsLayout)LayoutFactory.getLayout("naaccr-16-incidence")).getAllFields().size();
        SwingUtilities.invokeAndWait(() -> {
            NaaccrFieldsTable table = find(frame, NaaccrFieldsTable.class).get(0);
            find(frame, AbstractButton.class).stream().filter(b -> "SELECT ALL".equals(b.getText())).findFirst().orElseThrow().doClick();
            assertEquals(count + " fields; " + count + " selected", find(table, JLabel.class).get(0).getText());
            frame.dispose();
        });
    }

    private static List<Object> values(List<JComboBox> boxes) {
        return Arrays.asList(boxes.get(1).getSelectedItem(), boxes.get(2).getSelectedItem(), boxes.get(3).getSelectedItem());
    }

    /** A fixed-width Incidence record (3339 characters) with the patient ID, the date of diagnosis, Spanish origin 7 and birthplace MEX. */
    private static String record(String patientId, String dateOfDiagnosis) {
        return new StringBuilder(" ".repeat(3339)).replace(0, 1, "I").replace(40, 48, patientId).replace(303, 311, dateOfDiagnosis)
                .replace(170, 171, "7").replace(228, 231, "MEX").toString();
    }
}
