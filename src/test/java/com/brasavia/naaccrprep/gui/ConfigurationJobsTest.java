package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.gui.dialog.dialogs.PasswordDialog;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.brasavia.naaccrprep.gui.Windows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A locked configuration given to main opens at start, only its password unlocks it, the save keeps
 * the new state, and a second start hands its configuration to this window. Runs in a JVM of its own.
 */
class ConfigurationJobsTest {

    @Test
    void lockedFileOpensAtStartOnlyItsPasswordUnlocksItAndASecondStartOpensItsFileHere() throws Exception {
        assumeDisplay(true);

        ConfigurationDto dto = new ConfigurationDto();
        dto.setRetainedFields(Set.of(10, 50));
        dto.setOptionSubmissionType("NPCR");
        dto.setOptionRecordType("Confidential");
        dto.setOptionDxBegin("2000");
        dto.setPassword("secret");
        File locked = prep("locked.prep", dto, false);

        MainFrame.main(new String[] {ProcessLauncher.STARTUP_KEY, locked.getPath()});
        MainFrame main = showing(MainFrame.class);
        // the file is opened off the event thread, and the lock state is applied last
        waitFor(() -> label(main, locked.getAbsolutePath()) != null && !find(main, JComboBox.class).get(4).isEnabled() ? main : null);

        SwingUtilities.invokeAndWait(() -> {
            List<JComboBox> combos = find(main, JComboBox.class);
            assertEquals(Arrays.asList("NPCR", "Confidential", "2000"), Arrays.asList(combos.get(0).getSelectedItem(), combos.get(1).getSelectedItem(), combos.get(2).getSelectedItem()));
            assertEquals(Set.of(10, 50), find(main, FieldPane.class).get(1).getItemNumbers());
            assertFalse(combos.get(1).isEnabled());
            // the ribbon buttons show their state by having a listener or not
            assertEquals(0, button(main, "lock").getActionListeners().length);
        });

        // a wrong password is refused and asked again; the right one unlocks
        click(main, "unlock");
        enterPassword("wrong");
        answer("incorrect", JOptionPane.OK_OPTION);
        enterPassword("secret");
        answer("removed", JOptionPane.OK_OPTION);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(find(main, JComboBox.class).get(1).isEnabled());
            button(main, "save").doClick();
        });
        assertFalse(ConfigurationDto.readConfiguration(locked).isPasswordProtected());

        // a second start in another folder keeps only readable regular .prep files, with or without
        // the execute bit, and hands them over: the last one stays open
        File handed = prep("handed.prep", new ConfigurationDto(), true), notExecutable = prep("not-executable.prep", new ConfigurationDto(), false);
        File folder = new File(locked.getParentFile(), "folder.prep");
        folder.mkdirs();
        Process second = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir"),
                "-cp", System.getProperty("java.class.path"),
                MainFrame.class.getName(), ProcessLauncher.STARTUP_KEY, handed.getName(), notExecutable.getName(), folder.getName(), "-ims")
                .directory(handed.getParentFile()).inheritIO().start();
        assertTrue(second.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue()); // any other status would make a launcher hand the files over again
        waitFor(() -> label(main, notExecutable.getAbsolutePath()));
        Thread.sleep(500);
        assertNotNull(label(main, notExecutable.getAbsolutePath()));

        close(main);
        waitFor(() -> main.isDisplayable() ? null : main);
    }

    private static File prep(String name, ConfigurationDto dto, boolean executable) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "configurations");
        Files.createDirectories(dir.toPath());
        File file = new File(dir, name);
        ConfigurationDto.writeConfiguration(dto, file);
        assertTrue(file.setExecutable(executable));
        return file;
    }

    private static void enterPassword(String password) throws Exception {
        PasswordDialog dialog = showing(PasswordDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            find(dialog, JPasswordField.class).get(0).setText(password);
            ok(dialog);
        });
    }

    private static JLabel label(Container root, String text) {
        return find(root, JLabel.class).stream().filter(l -> text.equals(l.getText())).findFirst().orElse(null);
    }
}
