/*
 * Shows a read-only, monospaced summary of a configuration file and lets the user save that text
 * to a file. setInfo builds the summary from the file's name and modification time and from the
 * DTO's options. It then adds notes that depend on submission type, followed by the retained and
 * calculated field lists resolved against the output dictionaries. The footer shows OK plus a Save
 * option button; Cancel is hidden. showDialog blocks until the modal dialog is disposed and
 * returns OK only when the OK button closed it.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public final class CfgPreviewDialog extends Dialog {

    private final JTextArea _textArea;
    /**
     * Starts as CANCEL, so any close that does not go through eventOKClick reports CANCEL.
     */
    private DialogResult _dialogResult = DialogResult.CANCEL;

    public CfgPreviewDialog(MainFrame parent, File file, ConfigurationDto dto) {
        super(parent, "", 600, 635);

        setTitle("Configuration Summary");

        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16).getImage());

        // set up the text area
        _textArea = UtilityFunctions.createTextArea();

        // A monospaced face, keeping the primary font's style and size, makes the left-padded item
        // numbers line up in columns.
        Font font = new Font(Font.MONOSPACED, GuiConstants.FONT_PRIMARY.getStyle(), GuiConstants.FONT_PRIMARY.getSize());
        _textArea.setFont(font);

        // Embed text area in scroll pane
        JScrollPane jsp = new JScrollPane(_textArea);
        jsp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER));

        JPanel container = SeerGuiUtils.createPanel();
        container.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        JPanel body = SeerGuiUtils.createPanel();

        body.add(jsp, BorderLayout.CENTER);

        container.add(body, BorderLayout.CENTER);

        add(container, BorderLayout.CENTER);

        // Because the base constructor set the content pane's preferred size to 600x635, packing
        // here fixes the window size before any text is added.
        pack(false);

        hideCancelButton();

        // Populate text area with the configuration summary
        setInfo(file, dto);

        // The configuration file is captured so the save handler can build the default output name
        // from it.
        setOption("Save", e -> eventSaveClick(file));

        _okBtn.requestFocus();
    }

    /**
     * Shared by the Cancel button and the title-bar close, so both record CANCEL before disposing.
     */
    private void cancelOrClose() {
        _dialogResult = DialogResult.CANCEL;
        dispose();
    }

    @Override
    protected void eventCancelClick() {
        cancelOrClose();
    }

    @Override
    protected void eventOKClick() {
        _dialogResult = DialogResult.OK;
        dispose();
    }

    /**
     * Runs when the Save option button is clicked. If the chosen file exists, the user must answer
     * Yes or nothing is written. Write failures go to the inner handler, and failures while
     * setting up the chooser go to the outer one.
     */
    private void eventSaveClick(File file) {
        try {
            // Before we save anything, request user input location
            FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY, "Specify where you would like to save the contents of the message box...",
                    UtilityFunctions.createScaledIcon(GuiConstants.ICON_SAVE, 16, 16));

            // The default name is the configuration's base name plus "-info". For example,
            // "job.xml" becomes "job-info", which createDefaultFile combines with the text
            // extension in the chooser's current directory.
            fileChooser.setSelectedFile(UtilityFunctions.createDefaultFile(fileChooser.getCurrentDirectory(), FilenameUtils.removeExtension(file.getName()) + "-info", GuiConstants.EXT_TXT));

            fileChooser.addChoosableFileFilter(GuiConstants.TXT_EXT_FILTER);

            // Get filename
            int choice = fileChooser.showSaveDialog(null);

            if (choice == JFileChooser.APPROVE_OPTION) {
                // Check for existence of file
                if (fileChooser.getSelectedFile().exists()) {
                    int option = UtilityFunctions.showConfirmDialog(null, "The file will be replaced, are you sure?", JOptionPane.YES_NO_OPTION);

                    if (option != JOptionPane.YES_OPTION)
                        return;
                }

                // Try-with-resources closes the writer even when writing fails. println adds one
                // line separator after the summary text.
                try (PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileChooser.getSelectedFile().getAbsolutePath())))) {
                    writer.println(_textArea.getText());
                    writer.flush();

                    // Success message
                    JOptionPane.showMessageDialog(this, "File saved.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                }
                catch (IOException e) {
                    UtilityFunctions.handleException(null, e);
                }
            }
        }
        catch (Exception ex) {
            UtilityFunctions.handleException(null, ex);
        }
    }

    @Override
    protected void eventWindowClosing() {
        cancelOrClose();
    }

    @Override
    public List<Component> getFocusTraversableComponents() {
        return Arrays.asList(_textArea, _optionBtn, _okBtn);
    }

    /**
     * Sets the dialog's content from the configuration file and its settings
     * @param file the configuration file
     * @param dto the configuration dto
     */
    private void setInfo(File file, ConfigurationDto dto) {
        StringBuilder info = new StringBuilder("File name:  " + file.getName() + "\n");

        // The pattern gives the full weekday name, an abbreviated month, a four-digit year and a
        // 12-hour clock with an AM/PM marker, using the default locale.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
        info.append("Last Modified:  ").append(dateTimeFormat.format(file.lastModified())).append("\n");

        // The DX years print as begin-end joined by a hyphen. Empty options print as whatever the
        // DTO getters return.
        info.append(String.format("Submission Type:  %s%nRecord Type:  %s%nDX Years:  %s-%s%nSurvival Cutoff:  %s%n", dto.getOptionSubmissionType(), dto.getOptionRecordType(),
                dto.getOptionDxBegin(), dto.getOptionDxEnd(), dto.getOptionSurvYear()));

        // Only the VPR and NCCR submission types add a note. The NCCR branch also prints the age
        // range, using "None" for a missing bound. For example, begin 0 with no end gives "DX
        // Ages:  0-None".
        if (SubmissionTypeComboBoxFactory.VPR_OPTION.equals(dto.getOptionSubmissionType()))
            info.append("\nNote: The start year for the DX year range can be changed to your registry inception year via the job options dialog.\n");
        else if (SubmissionTypeComboBoxFactory.NCCR_OPTION.equals(dto.getOptionSubmissionType())) {
            String beg = dto.getIntValueOfAgeBegin() == null ? "None" : dto.getIntValueOfAgeBegin().toString();
            String end = dto.getIntValueOfAgeEnd() == null ? "None" : dto.getIntValueOfAgeEnd().toString();
            info.append(String.format("DX Ages:  %s-%s%n", beg, end));
            info.append("\nNote: Unlike the other submission types, which only output cancers\n"
                    + "for patients if they fall within the stated DX year range, NCCR output\n"
                    + "files will contain ALL cancers for patients diagnosed within the\n" + "specified age/date range.\n");
        }

        // Null dictionaries are dropped, so lookups only search the dictionaries that are actually
        // loaded.
        List<NaaccrDictionary> dictionaries = Stream.of(GuiConstants.OUTPUT_BASE_DICTIONARY, GuiConstants.OUTPUT_PREP_DICTIONARY)
                .filter(Objects::nonNull).collect(Collectors.toList());

        //
        // Append retained fields to text area
        //

        info.append(String.format("%nRetained Fields (n=%d)%n" + StringUtils.repeat("-", 77) + "%n", dto.getRetainedFields().size()));
        // The set is copied into a new list before sorting, so the DTO's collection is left
        // untouched and items are listed in ascending item-number order.
        List<Integer> itemNumbers = new ArrayList<>(dto.getRetainedFields());
        Collections.sort(itemNumbers);

        for (int itemNumber : itemNumbers) {
            // An item number not found in the dictionaries is skipped silently. So the "n=" count
            // in the header can be larger than the number of lines listed.
            NaaccrDictionaryItem item = InputReader.findNaaccrDictionaryItem(itemNumber, dictionaries);

            // Numbers are left-padded to 6 characters so they right-align, e.g. 390 prints as "
            // 390  -  " followed by the item's id.
            if (item != null)
                info.append(String.format("%s  -  %s%n", StringUtils.leftPad(item.getNaaccrNum().toString(), 6), item.getNaaccrId()));
        }

        //
        // Append calculated fields to text area
        //

        info.append(String.format("%nCalculated Fields (n=%d)%n" + StringUtils.repeat("-", 77) + "%n", dto.getCalculatedFields().size()));
        // The calculated fields are copied and sorted the same way, and unresolved numbers are
        // skipped just as in the retained list.
        itemNumbers = new ArrayList<>(dto.getCalculatedFields());
        Collections.sort(itemNumbers);

        for (int itemNumber : itemNumbers) {
            NaaccrDictionaryItem item = InputReader.findNaaccrDictionaryItem(itemNumber, dictionaries);
            if (item != null)
                info.append(String.format("%s  -  %s%n", StringUtils.leftPad(item.getNaaccrNum().toString(), 6), item.getNaaccrId()));
        }

        _textArea.setText(info.toString());
        // Moving the caret to 0 scrolls the text area back to the top after the long text is set.
        _textArea.setCaretPosition(0);
    }

    /**
     * Because the dialog is modal, setVisible returns only after a handler disposes it, so the
     * result read here is the one that handler stored.
     */
    public DialogResult showDialog() {
        setVisible(true);
        return _dialogResult;
    }
}
