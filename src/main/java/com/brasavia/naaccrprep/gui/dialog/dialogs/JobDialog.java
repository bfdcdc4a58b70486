/*
 * Swing dialog that collects one NAACCR*Prep job: a configuration file path, an output file path
 * and four output options, and turns them into a Job. The two path fields are filled only by file
 * choosers or cleared by Clear buttons. A document listener on each field keeps the OK button
 * enabled only while both paths are non-empty. The configuration field's listener also rereads the
 * configuration and enables only the options it allows. Callers build the dialog, call showDialog,
 * and on OK call createJob; createJob reads the combos directly, so it reflects whatever they held
 * when the dialog closed.
 */
package com.brasavia.naaccrprep.gui.dialog.dialogs;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.components.combobox.FileFormatComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YesNoNAComboBoxFactory;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog used to add or edit jobs for preparing NAACCR records.
 */
@SuppressWarnings({"serial"})
public final class JobDialog extends Dialog implements ActionListener {

    private static final String TOOLTIP_CONFIG     = "<html>Provide the location on the file system where the NAACCR*Prep configuration file resides.<br><br>The configuration file controls which fields will appear in the output file.</html>";
    private static final String TOOLTIP_OUTPUT     = "<html>Provide the location on the file system where you want to create the output file.<br><br>Output files are written in the NAACCR version 180 XML format and compressed with GZip.</html>";
    // Date exceptions are joined as bare numbers, while the county and census tract tooltips below
    // prefix each item number with "#".
    private static final String TOOLTIP_DAYS       = "<html>Select \"Yes\" to prevent the DAY component of dates from being exported.<br><br>This option is only enabled if the configuration file would allow for<br>DATES to be written to the output file.<br><br>The following items will remain unaffected: " + StringUtils.join(GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS, ", ") + ".</html>";
    private static final String TOOLTIP_NHIA       = "<html>Choose which values of Hispanic Origin (#190)<br>the NHIA calculation (#191) should apply to.<br><br>This option is only enabled if the configuration<br>file would allow for NHIA to be calculated.</html>";
    // Assigned in the static block below, because the "#"-prefixed list of county item numbers
    // needs a loop.
    private static final String TOOLTIP_COUNTY;

    static {
        // Turns each county item number into "#n" so the tooltip lists them the way NHIA refers to
        // "#190" and "#191".
        List<String> countyFields = new ArrayList<>();
        for (int i : GuiConstants.COUNTY_ITEM_NUMBERS)
            countyFields.add("#" + i);
        TOOLTIP_COUNTY = "<html>Select \"Yes\" to prevent COUNTY fields (" + StringUtils.join(countyFields, ", ") +
                ")<br>from being exported.<br><br>This option will override the configuration settings." +
                "<br><br>This option is only enabled if the configuration file would allow for<br>COUNTIES to be written to the output file.</html>";
    }

    // Built in a static block the same way as TOOLTIP_COUNTY, but from the census tract item
    // numbers.
    private static final String TOOLTIP_REGULAR_CENSUS_TRACT;

    static {
        List<String> regularCensusTractFields = new ArrayList<>();
        for (int i : GuiConstants.CENSUS_TRACT_ITEM_NUMBERS)
            regularCensusTractFields.add("#" + i);
        TOOLTIP_REGULAR_CENSUS_TRACT = "<html>Select \"Yes\" to prevent CENSUS TRACT fields (" + StringUtils.join(regularCensusTractFields, ", ") +
                ")<br>from being exported.<br><br>This option will override the configuration settings." +
                "<br><br>This option is only enabled if the configuration file would allow for<br>CENSUS TRACTS to be written to the output file.</html>";
    }

    // Starting folders for the two choosers; they are applied only when each chooser is first
    // created, and null leaves the chooser's own default.
    private File _defaultCfgDirectory;
    private File _defaultOutDirectory;

    private JTextField _cfgTF;
    private JTextField _outTF;

    private FileChooser _cfgFC;
    private FileChooser _outFC;

    // Each label is enabled and disabled together with its combo by toggleOptionsForConfiguration,
    // so the two always look alike.
    private JLabel        _nhiaOptionLbl;
    private JLabel        _suppressCountyLbl;
    private JLabel        _suppressDaysLbl;
    private JLabel        _suppressCensusTractLbl;
    private JComboBox<String> _nhiaOptionCB;
    private JComboBox<String> _suppressCountyCB;
    private JComboBox<String> _suppressDaysCB;
    private JComboBox<String> _suppressCensusTractCB;

    // Starts as CANCEL so that any close other than eventOKClick reports CANCEL from showDialog.
    private DialogResult _dialogResult = DialogResult.CANCEL;

    // dialog component headers
    private HeaderPanel _cfgHdr;
    private HeaderPanel _outHdr;
    private HeaderPanel _jobOptionsHdr;

    /**
     * Constructor for add
     * @param parent MainFrame
     * @param mostRecentJobConfigPath File
     * @param mostRecentJobOutputPath File
     */
    public JobDialog(MainFrame parent, File mostRecentJobConfigPath, File mostRecentJobOutputPath) {
        // The add-job constructor starts with empty paths, so every option is reset to a disabled
        // NA and OK stays off until both paths are chosen.
        super(parent, "", 528, 316);

        setTitle("Add Job");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_ADD_JOB_SMALL, 16, 16).getImage());

        _defaultCfgDirectory = mostRecentJobConfigPath;
        _defaultOutDirectory = mostRecentJobOutputPath;

        initialize();

        // With an empty configuration path this only resets the four options to disabled NA;
        // nothing is read from disk.
        toggleOptionsForConfiguration();
        _okBtn.setEnabled(false);

        pack(false);
    }

    /**
     * Constructor for edit
     * @param parent MainFrame
     * @param mostRecentJobConfigPath File
     * @param mostRecentJobOutputPath File
     * @param job Job
     */
    public JobDialog(MainFrame parent, File mostRecentJobConfigPath, File mostRecentJobOutputPath, Job job) {
        // The edit constructor fills the paths from the job, derives which options the
        // configuration allows, then restores the job's saved choices over the defaults.
        super(parent, "", 528, 316);

        setTitle("Edit Job");
        setIconImage(UtilityFunctions.createScaledIcon(GuiConstants.ICON_EDIT_JOB_SMALL, 16, 16).getImage());

        _defaultCfgDirectory = mostRecentJobConfigPath;
        _defaultOutDirectory = mostRecentJobOutputPath;

        initialize();

        // Setting the text fires the document listeners built in initialize, so the options are
        // already evaluated once here; the fields must exist before this, which is why initialize
        // comes first.
        _cfgTF.setText(job.getConfigurationPath());
        _outTF.setText(job.getOutputFilePath());

        // Runs the evaluation again explicitly; this also resets any option defaults, so the saved
        // choices below must be applied after it.
        toggleOptionsForConfiguration();

        // Only enabled combos take the job's value; a disabled combo keeps NA because the current
        // configuration no longer offers that option.
        if (_nhiaOptionCB.isEnabled())
            _nhiaOptionCB.setSelectedItem(job.getOptions().getNhiaOption());

        if (_suppressCountyCB.isEnabled())
            _suppressCountyCB.setSelectedItem(job.getOptions().isCountySuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
        if (_suppressDaysCB.isEnabled())
            _suppressDaysCB.setSelectedItem(job.getOptions().isDaySuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
        if (_suppressCensusTractCB.isEnabled())
            _suppressCensusTractCB.setSelectedItem(job.getOptions().isCensusTractSuppressed() ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);

        // Both paths come from an existing job, so OK is enabled; if the configuration fails to
        // read, the cleared field later fires the listener, which turns OK off again.
        _okBtn.setEnabled(true);

        pack(false);
    }

    // Called by constructors
    private void initialize() {

        // The three sections are stacked top to bottom: configuration path, output path, then job
        // options, with 12-pixel gaps.
        JPanel northPnl = SeerGuiUtils.createPanel();
        northPnl.setOpaque(true);
        northPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        northPnl.setBackground(GuiConstants.COLOR_GRAY_230);
        northPnl.setLayout(new BoxLayout(northPnl, BoxLayout.Y_AXIS));
        northPnl.add(zzBuildBrowseConfigPanel());
        northPnl.add(Box.createVerticalStrut(12));
        northPnl.add(zzBuildBrowseOutputPanel());
        northPnl.add(Box.createVerticalStrut(12));
        northPnl.add(zzBuildJobOptionsPanel());
        add(northPnl, BorderLayout.NORTH);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The command strings match the ones given to the two browse buttons in the panel
        // builders.
        String command = e.getActionCommand();

        if ("choose-config".equals(command)) {
            eventChooseCfgFile();
        }

        else if ("choose-output".equals(command)) {
            eventChooseOutFile();
        }
    }

    // Shared by Cancel and the window close button so both record CANCEL before disposing.
    private void cancelOrClose() {
        _dialogResult = DialogResult.CANCEL;
        dispose();
    }

    // Creates one listener per path field; toggleOptions is true only for the configuration field,
    // because only that path changes which options exist.
    private DocumentListener createDocumentListener(boolean toggleOptions) {
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Every kind of document change is handled the same way; a setText fires a remove
                // followed by an insert, so the options may be reevaluated twice per change.
                if (toggleOptions)
                    toggleOptionsForConfiguration();
                _okBtn.setEnabled(pathsSpecified());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (toggleOptions)
                    toggleOptionsForConfiguration();
                _okBtn.setEnabled(pathsSpecified());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                if (toggleOptions)
                    toggleOptionsForConfiguration();
                _okBtn.setEnabled(pathsSpecified());
            }
        };
    }

    /**
     * Creates a job out of the contents of the dialog's components.
     * @param id job id
     * @return new Job object
     */
    public Job createJob(int id) {
        // The file format is fixed to the XML option; the other values come straight from the
        // components, so a disabled combo passes its NA item and the factory's
        // getBooleanEquivalentOf decides what NA becomes.
        return new Job(
                id,
                _cfgTF.getText(),
                _outTF.getText(),
                FileFormatComboBoxFactory.XML_OPTION,
                _nhiaOptionCB.getSelectedItem().toString(),
                YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressCountyCB.getSelectedItem().toString()),
                YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressDaysCB.getSelectedItem().toString()),
                YesNoNAComboBoxFactory.getBooleanEquivalentOf(_suppressCensusTractCB.getSelectedItem().toString())
        );
    }

    @Override
    protected void eventCancelClick() {
        cancelOrClose();
    }

    private void eventChooseCfgFile() {

        try {
            // The chooser is created on first use and then kept, so later clicks reopen it where
            // the user last browsed rather than at the default folder.
            if (_cfgFC == null) {
                _cfgFC = new FileChooser(JFileChooser.FILES_ONLY, _cfgHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16));
                _cfgFC.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);

                if (_defaultCfgDirectory != null) {
                    _cfgFC.setCurrentDirectory(_defaultCfgDirectory);
                    _cfgFC.setFallBackFile(_defaultCfgDirectory);
                }
            }

            // Preselects the current path, or the fallback when the field is empty, and keeps the
            // previous selection so it can be put back on cancel.
            File file = _cfgFC.setAndGetSelectedFileOrDefault(new File(_cfgTF.getText()), _cfgTF.getText().isEmpty());

            // On approval the absolute path goes into the field, which fires the listener and
            // rereads the configuration.
            if (JFileChooser.APPROVE_OPTION == _cfgFC.showOpenDialog(this)) {
                String path = _cfgFC.getSelectedFile().getAbsolutePath();
                _cfgTF.setText(path);
            }

            else
                _cfgFC.setSelectedFile(file);
        }

        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventChooseOutFile() {

        try {
            if (_outFC == null) {
                // Built lazily and reused like the configuration chooser, but opened with a save
                // dialog because the output file need not exist yet.
                _outFC = new FileChooser(JFileChooser.FILES_ONLY, _outHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_ZIP, 16, 16));
                _outFC.addChoosableFileFilter(GuiConstants.ZIP_EXT_FILTER);

                if (_defaultOutDirectory != null) {
                    _outFC.setCurrentDirectory(_defaultOutDirectory);
                    _outFC.setFallBackFile(_defaultOutDirectory);
                }
            }

            File file = _outFC.setAndGetSelectedFileOrDefault(new File(_outTF.getText()), _outTF.getText().isEmpty());

            if (JFileChooser.APPROVE_OPTION == _outFC.showSaveDialog(this)) {
                String path = _outFC.getSelectedFile().getAbsolutePath();

                // Forces a .zip ending, case-insensitively: "out." becomes "out.zip", "out"
                // becomes "out.zip", "out.ZIP" is kept, and "out.gz" becomes "out.gz.zip".
                if (StringUtils.endsWithIgnoreCase(path, "."))
                    path += "zip";
                else if (!StringUtils.endsWithIgnoreCase(path, ".zip"))
                    path += ".zip";
                _outTF.setText(path);
            }

            else
                _outFC.setSelectedFile(file);
        }

        catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    @Override
    public List<Component> getFocusTraversableComponents() {
        // The path fields are not focusable, and the browse and clear buttons are not kept.
        return Arrays.asList(_suppressCountyCB, _suppressCensusTractCB, _suppressDaysCB, _nhiaOptionCB, _okBtn, _cancelBtn);
    }

    @Override
    protected void eventOKClick() {
        // Records OK before dispose so showDialog can return it.
        _dialogResult = DialogResult.OK;
        dispose();
    }

    @Override
    protected void eventWindowClosing() {
        cancelOrClose();
    }

    // Only checks that both fields hold text; whether the files exist or can be written is not
    // checked here.
    private boolean pathsSpecified() {
        return !UtilityFunctions.isNullOrEmpty(_cfgTF.getText()) && !UtilityFunctions.isNullOrEmpty(_outTF.getText());
    }

    /**
     * Makes the dialog visible and returns how it was closed.
     * @return OK or CANCEL
     */
    public DialogResult showDialog() {
        // The result is whatever eventOKClick or cancelOrClose stored last; it is meaningful after
        // setVisible returns only if the dialog blocks while shown, as a modal dialog does.
        setVisible(true);
        return _dialogResult;
    }

    // Resets all four options to a disabled NA, then, if a configuration path is set, reads it and
    // enables each option whose item numbers the configuration includes.
    private void toggleOptionsForConfiguration() {
        _nhiaOptionLbl.setEnabled(false);
        // NA is put back into the list before it is selected, so it is an item the combo can
        // select; removeNAOption below takes it out again for enabled options.
        NHIAOptionComboBoxFactory.addNAOption(_nhiaOptionCB);
        _nhiaOptionCB.setEnabled(false);
        _nhiaOptionCB.setSelectedItem(NHIAOptionComboBoxFactory.NA_OPTION);

        _suppressCountyLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressCountyCB);
        _suppressCountyCB.setEnabled(false);
        _suppressCountyCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressDaysLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressDaysCB);
        _suppressDaysCB.setEnabled(false);
        _suppressDaysCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        _suppressCensusTractLbl.setEnabled(false);
        YesNoNAComboBoxFactory.addNAOption(_suppressCensusTractCB);
        _suppressCensusTractCB.setEnabled(false);
        _suppressCensusTractCB.setSelectedItem(YesNoNAComboBoxFactory.NA_OPTION);

        // An empty path stops here with every option disabled at NA, which is the state of a new
        // job.
        if (!UtilityFunctions.isNullOrEmpty(_cfgTF.getText())) {
            try {
                ConfigurationDto dto = ConfigurationDto.readConfiguration(new File(_cfgTF.getText()));

                // NAACCR submissions default the day and census tract options to YES; any other
                // submission type defaults them to NO.
                boolean isNAACCR = dto.getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.NAACCR_OPTION);

                // Copies the constant set before retainAll so the shared constant is not changed;
                // the intersection is non-empty when at least one NHIA item is calculated.
                Set<Integer> nhiaItems = new HashSet<>(GuiConstants.NHIA_ITEM_NUMBERS);
                // NHIA looks only at calculated fields, while the county, date and census tract
                // checks below use retained and calculated fields.
                nhiaItems.retainAll(dto.getCalculatedFields());
                if (nhiaItems.size() > 0) {
                    _nhiaOptionLbl.setEnabled(true);

                    NHIAOptionComboBoxFactory.removeNAOption(_nhiaOptionCB);
                    _nhiaOptionCB.setSelectedItem(NHIAOptionComboBoxFactory.ORIGIN_7_9_OPTION);
                    _nhiaOptionCB.setEnabled(true);
                }

                // For example, if the configuration retains none of the county item numbers the
                // intersection is empty, so the county combo stays disabled at NA.
                Set<Integer> countyItems = new HashSet<>(GuiConstants.COUNTY_ITEM_NUMBERS);
                countyItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (countyItems.size() > 0) {
                    _suppressCountyLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressCountyCB);
                    _suppressCountyCB.setSelectedItem(YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressCountyCB.setEnabled(true);
                }

                Set<Integer> dateItems = new HashSet<>(GuiConstants.DATE_ITEM_NUMBERS);
                dateItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (dateItems.size() > 0) {
                    _suppressDaysLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressDaysCB);
                    // Days are suppressed by default for NAACCR submissions; the user can still
                    // choose NO because the combo is enabled.
                    _suppressDaysCB.setSelectedItem(isNAACCR ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressDaysCB.setEnabled(true);
                }

                Set<Integer> censusTractItems = new HashSet<>(GuiConstants.CENSUS_TRACT_ITEM_NUMBERS);
                censusTractItems.retainAll(dto.getRetainedAndCalculatedFields());
                if (censusTractItems.size() > 0) {
                    _suppressCensusTractLbl.setEnabled(true);
                    YesNoNAComboBoxFactory.removeNAOption(_suppressCensusTractCB);
                    _suppressCensusTractCB.setSelectedItem(isNAACCR ? YesNoNAComboBoxFactory.YES_OPTION : YesNoNAComboBoxFactory.NO_OPTION);
                    _suppressCensusTractCB.setEnabled(true);
                }
            }

            catch (Exception e) {
                // A configuration that cannot be read is rejected, and its path is cleared. This
                // keeps the dialog from holding a path whose options were never evaluated. The
                // field is cleared once its document has finished notifying this listener.
                UtilityFunctions.showMessageDialog(this,
                        "The file you've chosen is not a valid NAACCR*Prep configuration file. "
                                + "The file is corrupt or it is from an earlier version of the software.",
                        "Invalid File",
                        JOptionPane.ERROR_MESSAGE);
                // Clearing fires the configuration listener again with an empty path, which resets
                // the options to NA and disables OK.
                SwingUtilities.invokeLater(() -> _cfgTF.setText(""));
            }
        }
    }

    // Builds the configuration section: header, a read-only looking path field, a browse button
    // sending "choose-config" to actionPerformed and a Clear button.
    private JPanel zzBuildBrowseConfigPanel() {
        _cfgHdr = new HeaderPanel("Provide the location of the NAACCR*Prep configuration file");
        _cfgHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        _cfgTF = UtilityFunctions.createTextField();
        _cfgTF.setToolTipText(TOOLTIP_CONFIG);
        // The field takes no focus, so its path can only be set by the chooser, by Clear, or by
        // the edit constructor.
        _cfgTF.setFocusable(false);
        _cfgTF.setRequestFocusEnabled(false);
        // Passing true makes every change to this path reevaluate the job options.
        _cfgTF.getDocument().addDocumentListener(createDocumentListener(true));

        JButton cfgBrowseBtn = UtilityFunctions.createBrowseButton("choose-config", this);
        // Clearing goes through setText, so the listener resets the options and disables OK as
        // usual.
        JButton cfgClearBtn = UtilityFunctions.createClearButton(e -> _cfgTF.setText(""), "Clear");

        JPanel cfgPnl = SeerGuiUtils.createPanel();
        cfgPnl.setLayout(new BoxLayout(cfgPnl, BoxLayout.X_AXIS));
        cfgPnl.add(_cfgTF);
        cfgPnl.add(cfgBrowseBtn);
        cfgPnl.add(cfgClearBtn);

        JPanel cfgRndPnl = UtilityFunctions.createRoundPanel();
        cfgRndPnl.setLayout(new BoxLayout(cfgRndPnl, BoxLayout.Y_AXIS));
        cfgRndPnl.add(_cfgHdr);
        cfgRndPnl.add(cfgPnl);

        return cfgRndPnl;
    }

    // Builds the output section the same way as the configuration section, with "choose-output" as
    // the browse command.
    private JPanel zzBuildBrowseOutputPanel() {
        _outHdr = new HeaderPanel("Specify where the output file should be written");
        _outHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        _outTF = UtilityFunctions.createTextField();
        _outTF.setToolTipText(TOOLTIP_OUTPUT);
        _outTF.setFocusable(false);
        _outTF.setRequestFocusEnabled(false);
        // Passing false means output path changes only update the OK button and never touch the
        // options.
        _outTF.getDocument().addDocumentListener(createDocumentListener(false));

        JButton outBrowseBtn = UtilityFunctions.createBrowseButton("choose-output", this);
        JButton outClearBtn = UtilityFunctions.createClearButton(e -> _outTF.setText(""), "Clear");

        JPanel outPnl = SeerGuiUtils.createPanel();
        outPnl.setLayout(new BoxLayout(outPnl, BoxLayout.X_AXIS));
        outPnl.add(_outTF);
        outPnl.add(outBrowseBtn);
        outPnl.add(outClearBtn);

        JPanel outRndPnl = UtilityFunctions.createRoundPanel();
        outRndPnl.setLayout(new BoxLayout(outRndPnl, BoxLayout.Y_AXIS));
        outRndPnl.add(_outHdr);
        outRndPnl.add(outPnl);

        return outRndPnl;
    }

    // Arranges the four options in two columns, counties over census tracts on the left and days
    // over NHIA on the right, inside a rounded panel under a "Job Options" header.
    private JPanel zzBuildJobOptionsPanel() {
        _jobOptionsHdr = new HeaderPanel("Job Options");
        _jobOptionsHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        _suppressCountyLbl = UtilityFunctions.createLabel("Suppress Counties");
        // The 30-pixel right gap keeps each label apart from its combo when they sit in the same
        // row.
        _suppressCountyLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        _suppressCountyCB = YesNoNAComboBoxFactory.create();
        _suppressCountyCB.setToolTipText(TOOLTIP_COUNTY);

        JPanel supCntyPnl = SeerGuiUtils.createPanel();
        // Only the top row of each column gets a 12-pixel bottom gap, which separates it from the
        // row beneath.
        supCntyPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supCntyPnl.add(_suppressCountyLbl, BorderLayout.CENTER);
        supCntyPnl.add(_suppressCountyCB, BorderLayout.EAST);

        _suppressCensusTractLbl = UtilityFunctions.createLabel("Suppress Census Tracts");
        _suppressCensusTractLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        _suppressCensusTractCB = YesNoNAComboBoxFactory.create();
        _suppressCensusTractCB.setToolTipText(TOOLTIP_REGULAR_CENSUS_TRACT);

        JPanel supTractPnl = SeerGuiUtils.createPanel();
        supTractPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        supTractPnl.add(_suppressCensusTractLbl, BorderLayout.CENTER);
        supTractPnl.add(_suppressCensusTractCB, BorderLayout.EAST);

        _suppressDaysLbl = UtilityFunctions.createLabel("Suppress Days on Dates");
        _suppressDaysLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        _suppressDaysCB = YesNoNAComboBoxFactory.create();
        _suppressDaysCB.setToolTipText(TOOLTIP_DAYS);

        JPanel supDaysPnl = SeerGuiUtils.createPanel();
        supDaysPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        supDaysPnl.add(_suppressDaysLbl, BorderLayout.CENTER);
        supDaysPnl.add(_suppressDaysCB, BorderLayout.EAST);

        _nhiaOptionLbl = UtilityFunctions.createLabel("NHIA Option");
        _nhiaOptionLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 30));
        _nhiaOptionCB = NHIAOptionComboBoxFactory.create();
        _nhiaOptionCB.setToolTipText(TOOLTIP_NHIA);

        JPanel nhiaPnl = SeerGuiUtils.createPanel();
        nhiaPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        nhiaPnl.add(_nhiaOptionLbl, BorderLayout.CENTER);
        nhiaPnl.add(_nhiaOptionCB, BorderLayout.EAST);

        JPanel leftPnl = SeerGuiUtils.createPanel();
        leftPnl.add(supCntyPnl, BorderLayout.NORTH);
        leftPnl.add(supTractPnl, BorderLayout.SOUTH);

        JPanel rightPnl = SeerGuiUtils.createPanel();
        rightPnl.add(supDaysPnl, BorderLayout.NORTH);
        rightPnl.add(nhiaPnl, BorderLayout.SOUTH);

        // Both columns get the wider of the two preferred widths, so the two columns are the same
        // width.
        int width = Math.max(leftPnl.getPreferredSize().width, rightPnl.getPreferredSize().width);
        leftPnl.setPreferredSize(new Dimension(width, leftPnl.getPreferredSize().height));
        rightPnl.setPreferredSize(new Dimension(width, rightPnl.getPreferredSize().height));

        JPanel gblPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // NORTH anchoring keeps both columns aligned to the top when one is shorter than the
        // other.
        c.anchor = GridBagConstraints.NORTH;

        c.weightx = 0D;
        gblPnl.add(leftPnl, c);

        // An empty panel with all the horizontal weight sits between the columns and takes up the
        // extra width, pushing them to the left and right edges.
        c.weightx = 1D;
        c.gridx = 1;
        gblPnl.add(new JPanel(), c);

        c.weightx = 0D;
        c.gridx = 2;
        gblPnl.add(rightPnl, c);

        JPanel northPnl = SeerGuiUtils.createPanel();
        JPanel inner = SeerGuiUtils.createPanel();
        northPnl.add(_jobOptionsHdr, BorderLayout.NORTH);
        northPnl.add(inner, BorderLayout.CENTER);
        // The grid is placed NORTH within an inner panel so it keeps its preferred height and does
        // not stretch downward.
        inner.add(gblPnl, BorderLayout.NORTH);

        JPanel optionsPnl = SeerGuiUtils.createPanel();
        optionsPnl.add(northPnl, BorderLayout.NORTH);

        JPanel roundPnl = UtilityFunctions.createRoundPanel();
        roundPnl.add(optionsPnl, BorderLayout.CENTER);
        return roundPnl;
    }

} //class
