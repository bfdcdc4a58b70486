package com.brasavia.naaccrprep.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assumptions.abort;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Finds and drives the program's windows from a test thread; everything is read and done on the
 * event thread, so modal dialogs can be answered while they block the program.
 */
public final class Windows {

    private Windows() {
    }

    /** Skips the test without a display, and where the window's port is held by a running copy. */
    public static void assumeDisplay(boolean needsPort) {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
        if (needsPort)
            try (ServerSocket socket = new ServerSocket(27954, 1, InetAddress.getLoopbackAddress())) {
                // free: the window takes it
            }
            catch (IOException e) {
                abort("another copy of the program is running");
            }
    }

    /** Asks on the event thread until the answer is not null (one minute at most). */
    public static <T> T waitFor(Supplier<T> found) throws Exception {
        AtomicReference<T> answer = new AtomicReference<>();
        for (long end = System.currentTimeMillis() + 60000; answer.get() == null; Thread.sleep(100)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            SwingUtilities.invokeAndWait(() -> answer.set(found.get()));
        }
        return answer.get();
    }

    /** The first showing window of the type, or the first component of the type in a showing window. */
    public static <T> T showing(Class<T> type) throws Exception {
        return waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> type.isInstance(w) ? Stream.of(type.cast(w)) : find(w, type).stream()).findFirst().orElse(null));
    }

    /** Gives the option to the showing option pane whose message holds the text; returns the message. */
    public static String answer(String text, int option) throws Exception {
        JOptionPane pane = waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, JOptionPane.class).stream())
                .filter(p -> String.valueOf(p.getMessage()).contains(text)).findFirst().orElse(null));
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        return String.valueOf(pane.getMessage());
    }

    /** Approves the file in the showing file chooser. */
    public static void choose(File file) throws Exception {
        JFileChooser chooser = showing(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Clicks the button of the command later on the event thread, so a modal dialog it opens does not block the test. */
    public static void click(Container root, String command) {
        SwingUtilities.invokeLater(() -> button(root, command).doClick());
    }

    /** Sends the closing event the close box sends. */
    public static void close(Window window) {
        SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    }

    /** Clicks the dialog's OK button; call it on the event thread. */
    public static void ok(Container dialog) {
        find(dialog, AbstractButton.class).stream().filter(b -> "OK".equals(b.getText())).findFirst().orElseThrow().doClick();
    }

    public static AbstractButton button(Container root, String command) {
        return find(root, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst().orElseThrow();
    }

    public static <T> List<T> find(Container root, Class<T> type) {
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
