package com.brasavia.naaccrprep.shared;

import com.brasavia.naaccrprep.algorithms.acslinkage.AcsLinkageAlgorithm;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.RoundBorder;
import com.brasavia.naaccrprep.gui.components.ui.FlatButtonUI;
import com.brasavia.naaccrprep.gui.components.ui.GroupBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Static helpers shared by the engine and the GUI.
 */
public final class UtilityFunctions {

    /**
     * Messages longer than this are shown in a scrolling text area.
     */
    private static final int LONG_MESSAGE = 600;

    /**
     * Holds only static members and is never instantiated.
     */
    private UtilityFunctions() {
    }

    //*********************** ALGORITHMS ***********************

    /**
     * Registers the program's own algorithms with the algorithms registry. The registry replaces an
     * algorithm registered again under the same id, so calling this once per session and once per
     * field-pane load keeps one entry per algorithm.
     */
    public static synchronized void initializeAlgorithms() {
        AcsLinkageAlgorithm.registerAcsLinkageAlgorithm();
    }

    //*********************** VALUES AND FILES ***********************

    /**
     * True for null or for a value whose text is empty (an empty string or a file with an empty path).
     * Blanks are not trimmed.
     */
    public static boolean isNullOrEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    /**
     * Never null: "" for null, otherwise the value's text.
     */
    public static String getStringValueOf(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A unique token for temporary file names; safe to call from any thread.
     */
    public static String getRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Deletes the one file given. Folders, null and missing files are left alone; never throws.
     * @return true if the file was deleted
     */
    public static boolean deleteQuietly(File file) {
        try {
            return file != null && file.isFile() && file.delete();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies a class-path resource to a file, replacing it. Back-slashes in the resource name are
     * read as '/'.
     * @return false when the resource is missing or the copy fails
     */
    public static boolean copyFromJar(String resource, String destPath) {
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource.replace('\\', '/'))) {
            if (is == null)
                return false;
            Files.copy(is, Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * The default Save-As proposal in a folder: naaccr-prep.prep.
     */
    public static File createDefaultFile(File dir) {
        return createDefaultFile(dir, GuiConstants.APP_FILE, GuiConstants.EXT_PREP);
    }

    /**
     * The file baseName.ext in the folder.
     */
    public static File createDefaultFile(File dir, String baseName, String ext) {
        return new File(dir, baseName + "." + ext);
    }

    /**
     * Absolute path of the chooser's selected file, with the extension of the chosen extension
     * filter appended when the path lacks it.
     */
    public static String getSelectedFilePathWithExtension(JFileChooser fc) {
        String path = fc.getSelectedFile().getAbsolutePath();
        if (fc.getFileFilter() instanceof FileNameExtensionFilter filter) {
            for (String ext : filter.getExtensions())
                if (StringUtils.endsWithIgnoreCase(path, "." + ext))
                    return path;
            path += "." + filter.getExtensions()[0];
        }
        return path;
    }

    //*********************** DIALOGS ***********************

    /**
     * Shows the exception in an error dialog; the parent may be null.
     */
    public static void handleException(Component parent, Exception e) {
        showMessageDialog(parent, GuiConstants.APP_ERROR_VERSION + "\n\n" + GuiConstants.APP_ERROR + ExceptionUtils.getStackTrace(e), GuiConstants.ERROR_TITLE,
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Tells that a file cannot be used; the path may be empty.
     */
    public static void handleInvalidFile(Component parent, String path) {
        showMessageDialog(parent, (isNullOrEmpty(path) ? "" : path + "\n\n") + GuiConstants.INVALID_FILE_MSG, GuiConstants.APP_TITLE, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a message dialog; the parent may be null. Long messages (stack traces) scroll.
     */
    public static void showMessageDialog(Component parent, String message, String title, int messageType) {
        Object content = message;
        if (message != null && message.length() > LONG_MESSAGE) {
            JTextArea area = createTextArea();
            area.setText(message);
            area.setCaretPosition(0);
            JScrollPane jsp = new JScrollPane(area);
            jsp.setPreferredSize(new Dimension(600, 300));
            content = jsp;
        }
        JOptionPane.showMessageDialog(parent, content, title, messageType);
    }

    /**
     * Asks a question under the application title and returns the JOptionPane answer; the parent may be null.
     */
    public static int showConfirmDialog(Component parent, String message, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, GuiConstants.APP_TITLE, optionType);
    }

    //*********************** LOOK AND FEEL ***********************

    /**
     * Loads fonts/name.ttf from the class path at the given style and size. Without that file (none
     * is shipped) or on any error, a plain sans-serif font at that style and size. Never throws: it
     * runs while GuiConstants is initialized.
     */
    public static Font getFont(String name, int style, float size) {
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream("fonts/" + name + ".ttf")) {
            if (is != null)
                return Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(style, size);
        }
        catch (Exception e) {
            // fall back below
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, 12).deriveFont(style, size);
    }

    /**
     * Gives every Swing font default the primary font.
     */
    public static void loadUIManagerResource() {
        for (Object key : Collections.list(UIManager.getDefaults().keys()))
            if (key.toString().endsWith(".font"))
                UIManager.put(key, GuiConstants.FONT_PRIMARY_RESOURCE);
    }

    /**
     * The application icon in several sizes, for window title bars.
     */
    public static List<Image> getIconImages() {
        List<Image> images = new ArrayList<>();
        for (int size : new int[]{16, 24, 32, 48, 64, 128})
            images.add(createScaledIcon(GuiConstants.ICON_APP, size, size).getImage());
        return images;
    }

    /**
     * Loads icons/name from the class path scaled to w x h; a blank icon of that size when the file is missing.
     */
    public static ImageIcon createScaledIcon(String name, int w, int h) {
        URL url = Thread.currentThread().getContextClassLoader().getResource("icons/" + name);
        if (url == null)
            return new ImageIcon(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB));
        return new ImageIcon(new ImageIcon(url).getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
    }

    //*********************** COMPONENTS ***********************

    /**
     * A label in the primary font, dark gray (the enabled label color).
     */
    public static JLabel createLabel(String text) {
        return createLabel(text, Color.DARK_GRAY);
    }

    /**
     * A label in the primary font and the given color.
     */
    public static JLabel createLabel(String text, Color foreground) {
        JLabel label = new JLabel(text);
        label.setFont(GuiConstants.FONT_PRIMARY);
        label.setForeground(foreground);
        return label;
    }

    /**
     * A label in the bold primary font and the given color.
     */
    public static JLabel createLabelBold(String text, Color foreground) {
        JLabel label = createLabel(text, foreground);
        label.setFont(GuiConstants.FONT_PRIMARY_BOLD);
        return label;
    }

    /**
     * The border of a path or password field: a 1 px line in the given color around inner padding.
     */
    public static Border createBorderForTextField(Color color) {
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, color), BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /**
     * A text field in the primary font with the text-field border.
     */
    public static JTextField createTextField() {
        JTextField field = new JTextField();
        field.setFont(GuiConstants.FONT_PRIMARY);
        field.setBorder(createBorderForTextField(GuiConstants.COLOR_COMPONENT_BORDER));
        return field;
    }

    /**
     * A password field styled like createTextField().
     */
    public static JPasswordField createPasswordField() {
        JPasswordField field = new JPasswordField();
        field.setFont(GuiConstants.FONT_PRIMARY);
        field.setBorder(createBorderForTextField(GuiConstants.COLOR_COMPONENT_BORDER));
        return field;
    }

    /**
     * A read-only text area in the primary font, without line wrapping.
     */
    public static JTextArea createTextArea() {
        JTextArea area = new JTextArea();
        area.setFont(GuiConstants.FONT_PRIMARY);
        area.setEditable(false);
        area.setLineWrap(false);
        return area;
    }

    /**
     * A white panel with a round border and a border layout.
     */
    public static JPanel createRoundPanel() {
        return createRoundPanel(6, 8, 8, 8);
    }

    /**
     * A white panel with a round border, a border layout and the given inner padding.
     */
    public static JPanel createRoundPanel(int top, int left, int bottom, int right) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBackground(Color.WHITE);
        panel.setBorder(BorderFactory.createCompoundBorder(new RoundBorder(GuiConstants.COLOR_COMPONENT_BORDER, 10), BorderFactory.createEmptyBorder(top, left, bottom, right)));
        return panel;
    }

    /**
     * A button in the primary font; the tooltip and the listener may be null.
     */
    public static JButton createButton(String text, String command, String tooltip, ActionListener listener) {
        JButton button = new JButton(text);
        button.setFont(GuiConstants.FONT_PRIMARY);
        button.setActionCommand(command);
        button.setToolTipText(tooltip);
        if (listener != null)
            button.addActionListener(listener);
        return button;
    }

    /**
     * A flat tab button. Without a command it is the selected, non-clickable tab: gray, no listener, not focusable.
     */
    public static JButton createTabButton(String text, String command, String tooltip, ActionListener listener, GroupBorder.Sides sides) {
        JButton button = createButton(text, command, tooltip, command == null ? null : listener);
        button.setUI(new FlatButtonUI(command == null ? GuiConstants.COLOR_GRAY_230 : Color.WHITE, sides));
        button.setFocusable(command != null);
        return button;
    }

    /**
     * A flat button with the big right or left arrow.
     */
    public static JButton createArrowButton(boolean right, String command, ActionListener listener) {
        JButton button = createButton(null, command, null, listener);
        button.setIcon(createScaledIcon(right ? GuiConstants.ICON_BIG_ARROW_RIGHT : GuiConstants.ICON_BIG_ARROW_LEFT, 16, 16));
        button.setDisabledIcon(createScaledIcon(right ? GuiConstants.ICON_BIG_ARROW_RIGHT_DISABLED : GuiConstants.ICON_BIG_ARROW_LEFT_DISABLED, 16, 16));
        button.setUI(new FlatButtonUI(GuiConstants.COLOR_GRAY_225));
        return button;
    }

    /**
     * A narrow flat "..." button.
     */
    public static JButton createBrowseButton(String command, ActionListener listener) {
        JButton button = createButton("...", command, null, listener);
        button.setUI(new FlatButtonUI());
        return button;
    }

    /**
     * An icon-only button with the x icon.
     */
    public static JButton createClearButton(ActionListener listener, String tooltip) {
        JButton button = createButton(null, "clear", tooltip, listener);
        button.setIcon(createScaledIcon(GuiConstants.ICON_X, 16, 16));
        button.setDisabledIcon(createScaledIcon(GuiConstants.ICON_X_DISABLED, 16, 16));
        button.setUI(new FlatButtonUI());
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        return button;
    }

    /**
     * Same as new FileChooser(mode, title, icon).
     */
    public static FileChooser createFileChooser(int mode, String title, ImageIcon icon) {
        return new FileChooser(mode, title, icon);
    }
}
