package com.brasavia.naaccrprep.gui;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.gui.dialog.dialogs.AboutDialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.brasavia.naaccrprep.gui.Windows.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as a user does, without the start-up key: the launcher's new JVM has only the
 * test classes on its class path (no libraries) and fails, so the window opens in this JVM. Runs in
 * a JVM of its own (a second start in the same JVM, or a copy already running, hands over and exits).
 */
class MainFrameTest {

    @TempDir
    File _dir;

    @Test
    void windowListsMovesSearchesExportsTheDictionaryShowsHelpAndAsksToSaveBeforeClosingOrOpening() throws Exception {
        assumeDisplay(true);

        File tmp = new File(System.getProperty("java.io.tmpdir"));
        Files.createDirectories(tmp.toPath());
        File own = new File(tmp, "tmp_test"), ownDir = new File(tmp, "tmp_folder"), foreign = new File(tmp, "other.txt");
        for (File f : Arrays.asList(own, foreign))
            assertTrue((f.exists() || f.createNewFile()) && f.setLastModified(System.currentTimeMillis() - 10000));
        assertTrue((ownDir.isDirectory() || ownDir.mkdir()) && ownDir.setLastModified(System.currentTimeMillis() - 10000));

        MainFrame.main(new String[0]);
        MainFrame main = showing(MainFrame.class);
        Object[] moved = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            // leftRetain, rightRetain, leftCalc, rightCalc in the order they are laid out
            List<FieldPane> panes = find(main, FieldPane.class);
            assertEquals(4, panes.size());

            Set<Integer> dictionaryItems = new TreeSet<>();
            for (NaaccrDictionaryItem item : GuiConstants.OUTPUT_BASE_DICTIONARY.getItems())
                dictionaryItems.add(item.getNaaccrNum());
            for (NaaccrDictionaryItem item : GuiConstants.OUTPUT_PREP_DICTIONARY.getItems())
                dictionaryItems.add(item.getNaaccrNum());
            assertEquals(dictionaryItems, panes.get(0).getItemNumbers());
            assertEquals(0, panes.get(1).getRowCount());

            Set<Integer> outputs = new TreeSet<>();
            for (Algorithm algorithm : Algorithms.getAlgorithms())
                for (AlgorithmField field : algorithm.getOutputFields()) {
                    NaaccrDictionaryItem item = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrId(field.getId());
                    if (item == null)
                        item = GuiConstants.OUTPUT_PREP_DICTIONARY.getItemByNaaccrId(field.getId());
                    outputs.add(item.getNaaccrNum());
                }
            assertFalse(outputs.isEmpty());
            assertEquals(outputs, panes.get(2).getItemNumbers());

            // move the first field to the right and see the tab buttons count it
            JTable left = find(panes.get(0), JTable.class).get(0);
            moved[0] = left.getValueAt(0, 1);
            left.setRowSelectionInterval(0, 0);
            button(main, "move-retain-right").doClick();
            assertEquals(Set.of(moved[0]), panes.get(1).getItemNumbers());
            assertEquals(2, find(main, AbstractButton.class).stream().filter(b -> "Fields to Retain (1)".equals(b.getText())).count());

            // the search box keeps only the item searched for
            Object searched = left.getValueAt(3, 1);
            find(panes.get(0), SearchField.class).get(0).setText(searched.toString());
            assertEquals(1, left.getRowCount());
            assertEquals(searched, left.getValueAt(0, 1));
            find(panes.get(0), SearchField.class).get(0).setText("");
        });

        // the user dictionary goes to the chosen folder; About and the help frame show
        click(main, "dictionary");
        choose(_dir);
        answer("The user dictionary was saved.", JOptionPane.OK_OPTION);
        assertArrayEquals(getClass().getClassLoader().getResourceAsStream("text/naaccr-prep-dictionary-180.xml").readAllBytes(),
                Files.readAllBytes(new File(_dir, "naaccr-prep-dictionary-180.xml").toPath()));
        click(main, "about");
        AboutDialog about = showing(AboutDialog.class);
        SwingUtilities.invokeAndWait(() -> ok(about));
        // no component sends "help" (nothing makes a HelpButton): the command is given as one would
        SwingUtilities.invokeLater(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, "help")));
        HelpFrame help = showing(HelpFrame.class);
        waitFor(() -> find(help, JEditorPane.class).get(0).getText().contains("Configuration") ? help : null);
        SwingUtilities.invokeAndWait(help::dispose);

        // the moved field is unsaved: Cancel keeps the window; before another file opens, Yes saves
        // it through Save As
        close(main);
        answer("before closing?", JOptionPane.CANCEL_OPTION);
        // Yes with a Save As that cannot write (no such folder) shows the error (a stack trace, in a
        // scroll pane) and keeps the window
        close(main);
        answer("before closing?", JOptionPane.YES_OPTION);
        choose(new File(_dir, "missing/saved"));
        answer(JScrollPane.class.getName(), JOptionPane.OK_OPTION);
        SwingUtilities.invokeAndWait(() -> assertTrue(main.isShowing()));
        File other = new File(_dir, "other.prep");
        ConfigurationDto dto = new ConfigurationDto();
        dto.setRetainedFields(Set.of(10, 50));
        ConfigurationDto.writeConfiguration(dto, other);
        click(main, "open");
        answer("before loading another one?", JOptionPane.YES_OPTION);
        choose(new File(_dir, "saved"));
        choose(other);
        waitFor(() -> find(main, FieldPane.class).get(1).getItemNumbers().equals(Set.of(10, 50)) ? main : null);
        assertTrue(main.isShowing());
        assertEquals(Set.of(moved[0]), ConfigurationDto.readConfiguration(new File(_dir, "saved.prep")).getRetainedFields());

        // nothing changed since: closing asks nothing and deletes only the program's own temp files
        close(main);
        waitFor(() -> main.isDisplayable() ? null : main);
        assertFalse(own.exists());
        assertTrue(foreign.delete() && ownDir.delete());
    }
}
