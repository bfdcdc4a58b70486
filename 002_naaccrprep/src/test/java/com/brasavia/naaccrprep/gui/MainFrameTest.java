package com.brasavia.naaccrprep.gui;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.gui.components.SearchField;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Starts the window as main does, in a JVM of its own (a second start in the same JVM, or a copy
 * already running on the machine, would hand over and exit).
 */
class MainFrameTest {

    @Test
    void windowListsFieldsMovesSearchesAndClosingDeletesOnlyOwnTempFiles() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        assumeTrue(portIsFree(), "another copy of the program is running");

        File tmp = new File(System.getProperty("java.io.tmpdir"));
        Files.createDirectories(tmp.toPath());
        File own = new File(tmp, "tmp_test"), ownDir = new File(tmp, "tmp_folder"), other = new File(tmp, "other.txt");
        for (File f : Arrays.asList(own, other))
            assertTrue((f.exists() || f.createNewFile()) && f.setLastModified(System.currentTimeMillis() - 10000));
        assertTrue((ownDir.isDirectory() || ownDir.mkdir()) && ownDir.setLastModified(System.currentTimeMillis() - 10000));

        MainFrame.main(new String[] {ProcessLauncher.STARTUP_KEY});
        Frame frame = null;
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            frame = Arrays.stream(Frame.getFrames()).filter(f -> "main-frame".equals(f.getName()) && f.isShowing()).findFirst().orElse(null);
        }
        assertNotNull(frame);
        Frame main = frame;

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
            Object moved = left.getValueAt(0, 1);
            left.setRowSelectionInterval(0, 0);
            button(main, "move-retain-right").doClick();
            assertEquals(Set.of(moved), panes.get(1).getItemNumbers());
            assertEquals(2, find(main, AbstractButton.class).stream().filter(b -> "Fields to Retain (1)".equals(b.getText())).count());

            // the search box keeps only the item searched for
            Object searched = left.getValueAt(3, 1);
            find(panes.get(0), SearchField.class).get(0).setText(searched.toString());
            assertEquals(1, left.getRowCount());
            assertEquals(searched, left.getValueAt(0, 1));

            // moving it back leaves nothing to save, so closing asks nothing
            find(panes.get(0), SearchField.class).get(0).setText("");
            find(panes.get(1), JTable.class).get(0).setRowSelectionInterval(0, 0);
            button(main, "move-retain-left").doClick();
        });
        SwingUtilities.invokeLater(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
        for (int i = 0; i < 50 && main.isDisplayable(); i++)
            Thread.sleep(100);

        assertFalse(main.isDisplayable());
        assertFalse(own.exists());
        assertTrue(other.delete() && ownDir.delete());
    }

    private static boolean portIsFree() {
        try (ServerSocket socket = new ServerSocket(27954, 1, InetAddress.getLoopbackAddress())) {
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    private static AbstractButton button(Container root, String command) {
        return find(root, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().orElseThrow();
    }

    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container container)
                found.addAll(find(container, type));
        }
        return found;
    }
}
