/*
 * Builds the application's single Swing window, in which the user picks an input data file, an
 * output file and a purpose, and then exports a converted file. The purpose combo box drives the
 * other controls: it sets the output record type, the diagnosis year range and which field names
 * the two tables select, and the Customize check box decides whether those controls can be edited.
 * Every button, menu item and combo box with a listener sends a command string to actionPerformed,
 * which dispatches it to one perform method. Those methods share state only through the control
 * fields, reading and writing each other's selections. Export reads every setting on the event
 * thread and then runs NaaccrPrepUtils.processDataFile on a background thread while a
 * ProgressDialog is shown. The constructor registers the fixed-column layouts before building the
 * center panel, because that panel looks up a layout by id.
 */
package com.brasavia.naaccrprep;

import com.brasavia.layout.LayoutFactory;
import com.brasavia.layout.record.fixed.FixedColumnsLayout;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This class is the main frame for this application.
 */
public final class MainFrame extends JFrame implements ActionListener {
    // Drop down box options for selecting file purpose
    private static final String _NAACCR_CINA_AND_CERT = "NAACCR CINA and Certification 1995-2015";
    /**
     * Each purpose string is both the text shown in the purpose combo box and the key that
     * performExportData, performSelectFilePurpose, performSetCustomizeEnabled and the range
     * handlers compare with equals, so every one must stay distinct.
     */
    private static final String _NAACCR_CERT = "NAACCR Certification 2014";
    private static final String _NPCR_CER_ALL = "NPCR CER 1995-2015";
    private static final String _NPCR_CER_ONE = "NPCR CER 2011";
    private static final String _NPCR_CSS_ALL = "NPCR CSS 1995-2015";
    private static final String _NPCR_CON_ALL = "NPCR CONCORD III 1995-2015";
    private static final String _NPCR_PCOR_ONE = "NPCR PCOR 2011";
    private static final String _VPR_CLS = "VPR-CLS 1995-2015";
    // Drop down box options for record drop down
    private static final String _NAACCR_INCIDENCE = "I Record Type (Incidence, 3339 Characters)";
    /**
     * These record-type strings are the items of the record-type combo box and the keys of
     * _layoutIdMap, so a string with no map entry would give a null layout id at export time.
     */
    private static final String _NAACCR_CONFIDENTIAL = "C Record Type (Confidential, 5564 Characters)";
    private static final String _NAACCR_ABSTRACT = "A Record Type (Abstract, 22824 Characters)";
    // Calendar range default values
    private static final int _CINA_START_RANGE_DEFAULT = 1995, _CINA_END_RANGE_DEFAULT = 2015, _CERT_START_RANGE_DEFAULT = 2014, _CERT_END_RANGE_DEFAULT = 2014, _CER_PCOR_START_RANGE_DEFAULT = 2011, _CER_PCOR_END_RANGE_DEFAULT = 2011;
    // Other defaults
    public final static int _SURVIVAL_TIME_CUTOFF_YEAR = 2014;
    /**
     * Seeds the retained table in buildCenterPanel and is the record type restored for most
     * purposes.
     */
    private static final String _RECORD_TYPE_DEFAULT = _NAACCR_INCIDENCE;
    /**
     * Public; performExportData turns these labels into the codes "1", "2" and "0" that are passed
     * to the processing call.
     */
    public static final String _NHIA_7_OR_9 = "Option 1 (Origin = 7, 9)", _NHIA_7 = "Option 2 (Origin = 7)", _NHIA_ALL = "All Records";
    // Panels
    private JPanel _recordTypePnl, _dateRangePnl, _survCutPnl, _nhiaPnl;
    // Labels
    private JLabel _throughLbl;
    // Dialogs
    private JFileChooser _inputFileChooser, _outputFileChooser;
    // Text fields
    private JTextField _inputFileFld, _outputFileFld;
    // Combo Boxes
    private JComboBox _startRangeBox, _endRangeBox, _recordTypeBox, _filePurposeBox, _survCutBox, _nhiaBox;
    // Check Boxes
    private JCheckBox _customizeCheck;
    // Tables
    private NaaccrFieldsTable _retainedTable, _calcTable;
    // Buttons
    private JButton _exportBtn;
    // Maps
    private Map<String, String> _layoutIdMap;
    /**
     * Keys are extensions without the dot; the map fills both file choosers and also decides
     * whether a typed output name already ends in a known extension.
     */
    private Map<String, FileNameExtensionFilter> _fileExtensionMap; // Map of file extensions to a filter for JFileChooser
    // HTML wrappers for message dialogs
    private static String _MSG_DIALOG_HTML_BEGIN = "<html><body><p style='width: 300px;'>";
    private static String _MSG_DIALOG_HTML_END = "</body></html>";

    /**
     * Creates NAACCR Prep's main frame
     */
    public MainFrame() throws Exception {

        // Customize behavior when program goes down by error
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Installed as the default for every thread, so it also receives failures from the
            // export worker thread started in performExportData.
            @Override
            @SuppressWarnings("CallToThreadDumpStack")
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();
                //noinspection Convert2Lambda
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Some exceptions carry no message, so a fixed text stands in to keep the
                        // dialog readable.
                        String msg = e.getMessage() == null ? "Null reference" : e.getMessage();
                        JOptionPane.showMessageDialog(MainFrame.this, _MSG_DIALOG_HTML_BEGIN + "An unexpected error happened and the application is going to be closed.  " + "See the following message for details:<br><br>(" + msg + ")" + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
                        // The exit code -1 runs only after the modal error dialog has been
                        // dismissed.
                        System.exit(-1);
                    }
                });
            }
        });
        // Fill record-type/layout ID map
        _layoutIdMap = new HashMap<>();
        // The values are layout ids, and they must match the ids of the layouts registered below,
        // because export and performSelectRecordType call LayoutFactory.getLayout with them.
        _layoutIdMap.put(_NAACCR_INCIDENCE, "npcr-cer-2016-incidence");
        _layoutIdMap.put(_NAACCR_CONFIDENTIAL, "npcr-cer-2016-confidential");
        _layoutIdMap.put(_NAACCR_ABSTRACT, "npcr-cer-2016-abstract");
        // Each layout is read from an XML resource on the class path. Any failure while loading
        // escapes the constructor, which declares throws Exception, and so it escapes main too.
        FixedColumnsLayout abstractLayout = new FixedColumnsLayout(Thread.currentThread().getContextClassLoader().getResource("npcr-cer-2016-abstract.xml"));
        FixedColumnsLayout confidentialLayout = new FixedColumnsLayout(Thread.currentThread().getContextClassLoader().getResource("npcr-cer-2016-confidential.xml"));
        FixedColumnsLayout incidenceLayout = new FixedColumnsLayout(Thread.currentThread().getContextClassLoader().getResource("npcr-cer-2016-incidence.xml"));
        // Registration has to come before buildCenterPanel, which fetches the default layout from
        // the factory by id.
        LayoutFactory.registerLayout(abstractLayout);
        LayoutFactory.registerLayout(confidentialLayout);
        LayoutFactory.registerLayout(incidenceLayout);

        // Built before any file chooser is created, because both choosers copy their filters from
        // this map the first time they are opened.
        _fileExtensionMap = new HashMap<>();
        _fileExtensionMap.put("txt", new FileNameExtensionFilter("Text files (*.txt)", "txt"));
        _fileExtensionMap.put("txd", new FileNameExtensionFilter("Text documents (*.txd)", "txd"));
        _fileExtensionMap.put("dat", new FileNameExtensionFilter("Dat files (*.dat)", "dat"));
        _fileExtensionMap.put("gz", new FileNameExtensionFilter("GZIP files (*.gz)", "gz"));
        setTitle("NAACCR Prep");
        // Several icon sizes let the platform choose a suitable one for the title bar, task
        // switcher and similar places.
        List<Image> appImages = new ArrayList<>();
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app78.png")));
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app64.png")));
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app48.png")));
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app24.png")));
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app18.png")));
        appImages.add(Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/app12.png")));
        setIconImages(appImages);
        getContentPane().setLayout(new BorderLayout());
        // The preferred height depends on the screen: a 1080-pixel-high screen gives 800, while a
        // screen 768 pixels high gives 700.
        setPreferredSize(new Dimension(700, Toolkit.getDefaultToolkit().getScreenSize().height > 800 ? 800 : 700));
        setMinimumSize(new Dimension(720, 700));
        // The window itself does nothing on close, and the listener below sends the close box
        // through performClose, the same path as the Exit menu item.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                performClose();
            }
        });
        // Menu items are built with this frame as their listener, so they send the same command
        // strings as the matching buttons.
        setJMenuBar(buildMenuBar());

        // Add content
        getContentPane().add(buildNorthPanel(), BorderLayout.NORTH);
        getContentPane().add(buildCenterPanel(), BorderLayout.CENTER);
        getContentPane().add(buildSouthPanel(), BorderLayout.SOUTH);
    }

    /**
     * Builds and returns the NAACCR Prep's GUI interface to set the input file,
     * output file destination and customize filter options
     *
     * @return the NAACCR Prep's GUI interface to set the input file, output file
     * destination and customize filter options
     */
    private JPanel buildNorthPanel() {
        // Lays out four stacked sections: input file, output file, purpose, and the output
        // specifics row. The controls created here are kept in fields because the action handlers
        // read and change them later.
        JPanel pnl = SeerGuiUtils.createPanel(new GridBagLayout());
        // Create year ranges
        Vector<Integer> dateRange = new Vector<>();
        // The bound i < 2017 gives the years 1973 through 2016, which is 44 entries. The three
        // year combo boxes are built from this one list, so every default year used in this class
        // (1995, 2011, 2014, 2015) must fall inside it to be selectable.
        for (int i = 1973; i < 2017; i++)
            dateRange.add(i);
        // NHIA options
        Vector<String> nhiaOpt = new Vector<>();
        Collections.addAll(nhiaOpt, _NHIA_7_OR_9, _NHIA_7, _NHIA_ALL);

        // One constraints object is reused for several sub-panels, so each block sets gridx,
        // gridy, fill and weightx again before it adds anything, to keep values from the previous
        // block from carrying over.
        GridBagConstraints c = new GridBagConstraints();
        // Input file panel
        JPanel inputFilePnl = SeerGuiUtils.createPanel(new GridBagLayout());
        // The field is read-only; only the chooser handlers set its text, and export reads that
        // text as the input path.
        _inputFileFld = new JTextField("");
        _inputFileFld.setEditable(false);
        _inputFileFld.setBackground(Color.WHITE);
        _inputFileFld.setForeground(Color.GRAY);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A weight of 1 gives the text field all spare width, while the strut and button columns
        // keep weight 0 and their natural size.
        c.weightx = 1.0;
        inputFilePnl.add(_inputFileFld, c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        inputFilePnl.add(Box.createHorizontalStrut(5), c);
        // The button uses the same action command as the File menu item, so both reach
        // performSetInputFile.
        JButton inputFileBtn = SeerGuiUtils.createButton("...", "select-input-file", "Select the input file", this);
        inputFileBtn.setMargin(new Insets(2, 4, 2, 4));
        c.gridx = 2;
        inputFilePnl.add(inputFileBtn, c);
        inputFilePnl.setBorder(new CompoundBorder(new TitledBorder("Browse to the location of the NAACCR version 16.0 data file to be converted"), new EmptyBorder(0, 5, 5, 5)));

        // Output file panel
        JPanel outputFilePnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _outputFileFld = new JTextField("");
        _outputFileFld.setEditable(false);
        _outputFileFld.setBackground(Color.WHITE);
        _outputFileFld.setForeground(Color.GRAY);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        outputFilePnl.add(_outputFileFld, c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        outputFilePnl.add(Box.createHorizontalStrut(5), c);
        // Shares its command with the menu item that sets the output destination.
        JButton outputFileBtn = SeerGuiUtils.createButton("...", "select-output-file", "Select the file to export data to", this);
        outputFileBtn.setMargin(new Insets(2, 4, 2, 4));
        c.gridx = 2;
        outputFilePnl.add(outputFileBtn, c);
        outputFilePnl.setBorder(new CompoundBorder(new TitledBorder("Specify the filename and location of the NAACCR version 16.0 data file to be created"), new EmptyBorder(0, 5, 5, 5)));

        // Incidence file purpose panel
        String[] creationOptions = new String[]{_NAACCR_CINA_AND_CERT, _NAACCR_CERT, _NPCR_CER_ALL, _NPCR_CER_ONE, _NPCR_CON_ALL, _NPCR_CSS_ALL, _NPCR_PCOR_ONE, _VPR_CLS};
        // Selecting an item fires "select-file-purpose", which runs performSelectFilePurpose and
        // then performSetCustomizeEnabled.
        _filePurposeBox = new JComboBox<>(creationOptions);
        _filePurposeBox.setActionCommand("select-file-purpose");
        _filePurposeBox.addActionListener(this);
        // Only the width is fixed, at 570; the height stays the combo box's own preferred height.
        _filePurposeBox.setPreferredSize(new Dimension(570, _filePurposeBox.getPreferredSize().height));
        // Customize check box
        _customizeCheck = SeerGuiUtils.createCheckBox("Customize", "check-customize", this);
        JPanel purposePnl = SeerGuiUtils.createPanel(new GridBagLayout());
        purposePnl.setBorder(new CompoundBorder(new TitledBorder("For what purpose is the data file being created?"), new EmptyBorder(0, 5, 5, 5)));
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        purposePnl.add(_filePurposeBox, c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        purposePnl.add(Box.createHorizontalStrut(5), c);
        c.gridx = 2;
        purposePnl.add(_customizeCheck, c);
        // Output specs panel
        JPanel outputSpecsPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        // Record type panel
        _recordTypePnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _recordTypePnl.setBorder(new CompoundBorder(new TitledBorder("Output Record Type"), new EmptyBorder(0, 5, 5, 5)));
        String[] recordTypes = new String[]{_NAACCR_INCIDENCE, _NAACCR_CONFIDENTIAL, _NAACCR_ABSTRACT};
        // The first item, the incidence type, is selected at start, which matches
        // _RECORD_TYPE_DEFAULT.
        _recordTypeBox = new JComboBox<>(recordTypes);
        _recordTypeBox.setPreferredSize(new Dimension(252, _recordTypeBox.getPreferredSize().height));
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        _recordTypePnl.add(_recordTypeBox, c);
        // A change of selection fires "select-record-type". The retained table does not exist yet
        // at this point, but nothing selects a record type until after construction.
        _recordTypeBox.setActionCommand("select-record-type");
        _recordTypeBox.addActionListener(this);
        outputSpecsPnl.add(_recordTypePnl, c);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        outputSpecsPnl.add(Box.createHorizontalStrut(3), c);
        // Disabled until Customize is checked; purpose changes still set its value from code.
        _recordTypeBox.setEnabled(false);
        // Date range panel
        _dateRangePnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        _startRangeBox = new JComboBox<>(dateRange);
        _startRangeBox.setActionCommand("select-start-range");
        // The listener is attached before the default is selected, so the selection just below
        // already fires an event.
        _startRangeBox.addActionListener(this);
        _startRangeBox.setPreferredSize(new Dimension(60, _startRangeBox.getPreferredSize().height));
        _dateRangePnl.add(_startRangeBox);
        // This selection fires "select-start-range" while _endRangeBox is still null, so the null
        // check in performSelectStartRange turns that call into a no-op.
        _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
        _dateRangePnl.add(Box.createHorizontalStrut(5));
        _throughLbl = SeerGuiUtils.createLabel("-");
        _dateRangePnl.add(_throughLbl);
        _dateRangePnl.add(Box.createHorizontalStrut(5));
        _endRangeBox = new JComboBox<>(dateRange);
        _endRangeBox.setActionCommand("select-end-range");
        _endRangeBox.addActionListener(this);
        _endRangeBox.setPreferredSize(new Dimension(60, _endRangeBox.getPreferredSize().height));
        _dateRangePnl.add(_endRangeBox);
        // This selection fires "select-end-range" with both boxes present and the first purpose
        // selected. Start 1995 is not above end 2015, so the handler changes nothing.
        _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        _dateRangePnl.setBorder(new CompoundBorder(new TitledBorder("Diagnosis Date Range"), new EmptyBorder(0, 5, 5, 5)));
        outputSpecsPnl.add(_dateRangePnl);
        outputSpecsPnl.add(Box.createHorizontalStrut(3));
        // Survival cutoff panel
        _survCutPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        // No listener is attached; the cutoff year is only read when the data is exported.
        _survCutBox = new JComboBox<>(dateRange);
        _survCutBox.setPreferredSize(new Dimension(72, _survCutBox.getPreferredSize().height));
        _survCutPnl.add(_survCutBox);
        _survCutBox.setSelectedItem(_SURVIVAL_TIME_CUTOFF_YEAR);
        _survCutPnl.setBorder(new CompoundBorder(new TitledBorder("Survival Cutoff"), new EmptyBorder(0, 5, 5, 5)));
        outputSpecsPnl.add(_survCutPnl);
        outputSpecsPnl.add(Box.createHorizontalStrut(3));
        // NHIA panel
        _nhiaPnl = SeerGuiUtils.createPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        // No listener is attached either; performExportData maps the chosen label to a code.
        _nhiaBox = new JComboBox<>(nhiaOpt);
        _nhiaBox.setPreferredSize(new Dimension(138, _nhiaBox.getPreferredSize().height));
        _nhiaPnl.add(_nhiaBox);
        _nhiaBox.setSelectedItem(_NHIA_7_OR_9);
        _nhiaPnl.setBorder(new CompoundBorder(new TitledBorder("NHIA Option"), new EmptyBorder(0, 5, 5, 5)));
        outputSpecsPnl.add(_nhiaPnl);

        // Set up enabling/disabling of related components
        _recordTypePnl.setEnabled(false);
        _dateRangePnl.setEnabled(false);
        _throughLbl.setEnabled(false);
        _startRangeBox.setEnabled(false);
        _endRangeBox.setEnabled(false);
        _survCutBox.setEnabled(false);
        _survCutPnl.setEnabled(false);
        _nhiaBox.setEnabled(false);
        _nhiaPnl.setEnabled(false);

        // Set panel layouts
        JPanel inputFileWrapPnl = SeerGuiUtils.createPanel();
        inputFileWrapPnl.add(inputFilePnl, BorderLayout.CENTER);
        JPanel outputFileWrapPnl = SeerGuiUtils.createPanel();
        outputFileWrapPnl.add(outputFilePnl, BorderLayout.CENTER);
        JPanel purposeWrapPnl = SeerGuiUtils.createPanel();
        purposeWrapPnl.add(purposePnl, BorderLayout.CENTER);
        JPanel outputSpecWrapPanel = SeerGuiUtils.createPanel();
        outputSpecWrapPanel.add(outputSpecsPnl, BorderLayout.CENTER);

        // Set layout of main panel
        pnl.setBorder(new EmptyBorder(10, 5, 2, 5));
        // A fresh constraints object for the outer grid stacks the four wrapped sections in rows 0
        // to 3, each stretched across the full width.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        pnl.add(inputFileWrapPnl, c);
        c.gridy = 1;
        pnl.add(outputFileWrapPnl, c);
        c.gridy = 2;
        pnl.add(purposeWrapPnl, c);
        c.gridy = 3;
        pnl.add(outputSpecWrapPanel, c);
        return pnl;
    }

    /**
     * @return the NAACCR Prep's GUI interface to show which fields are being retained
     */
    private JPanel buildCenterPanel() throws Exception {
        // The retained table lists the fields of the default record type's layout and starts
        // filtered to the selection for the first purpose in the purpose list.
        JPanel pnl = SeerGuiUtils.createPanel();
        pnl.setBorder(new EmptyBorder(2, 5, 2, 5));
        // Retained table
        _retainedTable = new NaaccrFieldsTable(NaaccrPrepUtils.getRetainedFields((FixedColumnsLayout)LayoutFactory.getLayout(_layoutIdMap.get(_RECORD_TYPE_DEFAULT))), "Retain");
        _retainedTable.setBorder(new CompoundBorder(new TitledBorder("Data to be Retained:"), new EmptyBorder(0, 5, 5, 5)));
        // Stays read-only until Customize is checked.
        _retainedTable.setEnabled(false);
        // Selects the given field names and hides the other rows, so without customization the
        // user sees only what will be kept.
        _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCinaSelected());
        pnl.add(_retainedTable, BorderLayout.CENTER);
        return pnl;
    }

    /**
     * @return the NAACCR Prep's GUI interface to show which calculations are being performed
     * and the button to export the data
     */
    private JPanel buildSouthPanel() {
        JPanel pnl = SeerGuiUtils.createPanel();
        pnl.setBorder(new EmptyBorder(2, 5, 10, 5));
        // Calculated table
        _calcTable = new NaaccrFieldsTable(NaaccrPrepUtils.getCalculatedFields(), "Calc.");
        _calcTable.setBorder(new CompoundBorder(new TitledBorder("Data to be Calculated:"), new EmptyBorder(0, 5, 5, 5)));
        // A fixed preferred size of 750 by 200 keeps this table from taking space from the
        // retained table in the center.
        _calcTable.setPreferredSize(new Dimension(750, 200));
        _calcTable.setEnabled(false);
        _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCinaSelected());
        pnl.add(_calcTable, BorderLayout.CENTER);
        // Add export button
        JPanel bottomPanel = SeerGuiUtils.createPanel();
        bottomPanel.setBorder(new EmptyBorder(5, 10, 0, 10));
        // Shares the "export-data" command with the File menu item, so both reach
        // performExportData.
        _exportBtn = SeerGuiUtils.createButton("Export Data", "export-data", "Export Data", this);
        _exportBtn.setMargin(new Insets(4, 32, 4, 32));
        JPanel btnWrapperPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        btnWrapperPnl.add(_exportBtn);
        bottomPanel.add(btnWrapperPnl, BorderLayout.EAST);
        bottomPanel.add(new JLabel(SeerGuiUtils.createIcon("naaccr_prep.png")), BorderLayout.WEST);
        pnl.add(bottomPanel, BorderLayout.SOUTH);
        return pnl;
    }

    /**
     * Builds and returns this application's menu bar
     *
     * @return this application's menu bar
     */
    private JMenuBar buildMenuBar() {
        // Every item below has this frame as its listener and is dispatched by its command string
        // in actionPerformed.
        JMenuBar bar = new JMenuBar();
        JMenu fileMenu = new JMenu(" File ");
        fileMenu.setMnemonic('F');
        // Pick input file
        JMenuItem selectInput = SeerGuiUtils.createMenuItem("Specify Input File Location", "select-input-file", this);
        selectInput.setIcon(SeerGuiUtils.createIcon("browse.png"));
        fileMenu.add(selectInput);
        // Pick output file
        JMenuItem selectOutput = SeerGuiUtils.createMenuItem("Specify Output File Destination", "select-output-file", this);
        selectOutput.setIcon(SeerGuiUtils.createIcon("folder_edit.png"));
        fileMenu.add(selectOutput);
        fileMenu.addSeparator();
        // Export data
        JMenuItem exportData = SeerGuiUtils.createMenuItem("Export Data", "export-data", this);
        exportData.setIcon(SeerGuiUtils.createIcon("doc_edit.png"));
        fileMenu.add(exportData);
        fileMenu.addSeparator();
        // Exit
        fileMenu.add(SeerGuiUtils.createMenuItem("Exit", "menu-item-exit", this));
        bar.add(fileMenu);
        JMenu helpMenu = new JMenu(" Help ");
        helpMenu.setMnemonic('H');
        // About
        JMenuItem displayAbout = SeerGuiUtils.createMenuItem("About NAACCR Prep", "menu-item-about", this);
        displayAbout.setIcon(SeerGuiUtils.createIcon("info.png"));
        helpMenu.add(displayAbout);
        helpMenu.addSeparator();
        // Help
        JMenuItem displayHelp = SeerGuiUtils.createMenuItem("NAACCR Prep Help", "menu-item-help", this);
        displayHelp.setIcon(SeerGuiUtils.createIcon("help.png"));
        helpMenu.add(displayHelp);
        bar.add(helpMenu);
        return bar;
    }

    /**
     * Causes application to terminate
     */
    private void performClose() {
        // Ends the JVM at once with status 0 and no confirmation, which also stops any export
        // thread that is still running.
        System.exit(0);
    }

    /**
     * Display about dialog for NAACCR Prep
     */
    private void performDisplayAboutDialog() {
        // A modal dialog owned by the main frame, so the frame cannot be used until this dialog is
        // closed.
        final JDialog about = new JDialog(this, true);
        about.setTitle("About NAACCR Prep");
        about.setPreferredSize(new Dimension(400, 200));
        about.setLayout(new BorderLayout());
        about.setResizable(false);
        // Add left panel with program icon
        JPanel leftPanel = SeerGuiUtils.createPanel(new GridBagLayout());
        leftPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        leftPanel.add(new JLabel(SeerGuiUtils.createIcon("app.png")));
        about.add(leftPanel, BorderLayout.WEST);
        // add e-mail info
        JEditorPane textPane = new JEditorPane("text/html", "<html><b><h2>NAACCR Prep</h2></b>Version 1.4" + "<p>For technical assistance, please contact <a href=\"mailto:support@naaccrprep.example\">Technical Support</a> " + "at Example Support Organization</html>");
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setPreferredSize(new Dimension(250, 200));
        //noinspection Convert2Lambda
        textPane.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent event) {
                // Only ACTIVATED events act; hovering over the link raises ENTERED and EXITED
                // events, which are ignored.
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        // getDescription gives the raw href text, which is turned into a URI and
                        // handed to the desktop's mail client. A malformed URI or a desktop with
                        // no mail support ends in the catch below.
                        Desktop.getDesktop().mail(new URI(event.getDescription()));
                    }
                    catch (Exception ex) {
                        String excMsg = ex.getMessage() == null ? "Null reference" : ex.getMessage();
                        // The error dialog is owned by the about dialog, so it appears above it.
                        JOptionPane.showMessageDialog(about, _MSG_DIALOG_HTML_BEGIN + "Error opening e-mail.  See the following message for details:<br><br>(" + excMsg + ")" + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        JPanel rightPnl = SeerGuiUtils.createPanel();
        rightPnl.setLayout(new BoxLayout(rightPnl, BoxLayout.Y_AXIS));
        rightPnl.add(textPane);
        // Close button
        JButton closeButton = SeerGuiUtils.createButton("Close", "close", "Close Window", new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // Disposes only the about dialog; the main frame stays open.
                about.dispose();
            }
        });
        JPanel closeWrapPnl = SeerGuiUtils.createPanel(new BorderLayout());
        closeWrapPnl.setBorder(new EmptyBorder(0, 0, 10, 10));
        closeWrapPnl.add(closeButton, BorderLayout.EAST);
        rightPnl.add(closeWrapPnl);
        about.add(rightPnl, BorderLayout.EAST);
        // Show and enable window
        SeerGuiUtils.showAndPosition(about, this);
    }

    /**
     * Displays help in browser
     */
    private void performDisplayHelp() {
        // The help page path is taken relative to the JVM's working directory, so where it is
        // found depends on the directory the application was started from.
        File workingDir = new File(System.getProperty("user.dir"));
        File index = new File(workingDir, "conf/help/Index.html");
        try {
            // A platform without a desktop browser throws UnsupportedOperationException, which is
            // reported like a failure to open the page.
            Desktop.getDesktop().browse(index.toURI());
        }
        catch (IOException | UnsupportedOperationException ex) {
            String excMsg = ex.getMessage() == null ? "Null reference" : ex.getMessage();
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + "Error opening help in browser.  See the following message for details:<br><br>(" + excMsg + ")" + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows a file open dialog so a file can be selected for input
     */
    private void performSetInputFile() {
        // The chooser is created on first use and then kept, so later openings reuse the same
        // dialog with its last directory and filter.
        if (_inputFileChooser == null) {
            _inputFileChooser = new JFileChooser();
            _inputFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            _inputFileChooser.setDialogTitle("Specify the Input File Location");
            _inputFileChooser.setApproveButtonToolTipText("Specify the Input File Location");
            _inputFileChooser.setMultiSelectionEnabled(false);
            // Add file filters
            for (String ext : _fileExtensionMap.keySet())
                _inputFileChooser.addChoosableFileFilter(_fileExtensionMap.get(ext));
            // Data files ending in .dat are the filter offered first for input.
            _inputFileChooser.setFileFilter(_fileExtensionMap.get("dat"));
        }
        int returnVal = _inputFileChooser.showDialog(this, "Select");
        // Cancelling the dialog or an error leaves the current input path unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;

        // Check that the file is different from output file
        if (!_outputFileFld.getText().equals(_inputFileChooser.getSelectedFile().getPath()))
            _inputFileFld.setText(_inputFileChooser.getSelectedFile().getPath()); // Set text box to selected file
        else
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + "Input file and output destination cannot be the same." + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a file save dialog so a file can be selected for output
     */
    private void performSetOutputFile() {
        if (_outputFileChooser == null) {
            _outputFileChooser = new JFileChooser();
            _outputFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            _outputFileChooser.setDialogTitle("Specify the Output File Destination");
            _outputFileChooser.setApproveButtonToolTipText("Specify the Output File Destination");
            _outputFileChooser.setMultiSelectionEnabled(false);
            // Add file filters
            for (String ext : _fileExtensionMap.keySet())
                _outputFileChooser.addChoosableFileFilter(_fileExtensionMap.get(ext));
            // GZIP is preselected for output, so a name typed without an extension gets .gz
            // appended.
            _outputFileChooser.setFileFilter(_fileExtensionMap.get("gz"));
        }
        int returnVal = _outputFileChooser.showDialog(this, "Select");
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        // The chosen path is adjusted below before it is checked and stored.
        String filename = _outputFileChooser.getSelectedFile().getPath();

        // Format file path with given extension
        String extension;
        try {
            // Determines what file type user selected
            extension = ((FileNameExtensionFilter)_outputFileChooser.getFileFilter()).getExtensions()[0];
        }
        catch (Exception e) {
            extension = "txt";
        }
        // Examples with the gz filter active: "out" becomes "out.gz"; "out.csv" becomes
        // "out.csv.gz" because csv is not a key of the map; "out.dat" is kept as it is. A dot in a
        // folder name also counts, so "my.dir/out" gives the suffix "dir/out", which is not a key,
        // and ".gz" is appended.
        if (filename.lastIndexOf(".") < 0)
            filename = filename + "." + extension;
        else if (!_fileExtensionMap.containsKey(filename.substring(filename.lastIndexOf(".") + 1, filename.length())))
            filename = filename + "." + extension;
        // Check that the file is different from input file
        if (!_inputFileFld.getText().equals(filename))
            _outputFileFld.setText(filename); // Set text box to selected file
        else
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + "Input file and output destination cannot be the same." + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Exports data based on the selected options.
     */
    private void performExportData() {
        // Retrieve data
        final String inputFileStr = _inputFileFld.getText(); // Name of input file
        String outputFileStr = _outputFileFld.getText(); // Name of output file
        // The record-type label is turned into a layout id through _layoutIdMap;
        // validateParameters receives the result before it is used.
        final String outputFormat = _layoutIdMap.get(_recordTypeBox.getSelectedItem()); // Record ID of output file format
        final Integer dxStart = (Integer)_startRangeBox.getSelectedItem(), dxEnd = (Integer)_endRangeBox.getSelectedItem(), survCut = (Integer)_survCutBox.getSelectedItem(); // Start/End DX range and survival cutoff
        // "1" is the default and covers the first NHIA option; the second option gives "2" and
        // "All Records" gives "0".
        String nhiaOpt = "1";
        if (_nhiaBox.getSelectedItem().equals(_NHIA_7))
            nhiaOpt = "2";
        else if (_nhiaBox.getSelectedItem().equals(_NHIA_ALL))
            nhiaOpt = "0";
        final String nhia = nhiaOpt; // NHIA option
        // Get selected fields
        final Set<String> retained = _retainedTable.getSelectedFieldNames();
        final Set<String> calculated = _calcTable.getSelectedFieldNames();
        // Validate fields
        String msg = NaaccrPrepUtils.validateParameters(inputFileStr, outputFileStr, outputFormat);
        if (msg != null) {
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + msg + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // At least one retained field is required, while an empty calculated set is allowed to
        // continue.
        msg = retained.size() > 0 ? null : "0 fields were selected for retention.";
        if (msg != null) {
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + msg + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Instantiate input and output data FixedColumnsLayout
        try {
            final File inputFile = new File(inputFileStr);
            // The input layout is the first format that discovery reports. An input of no known
            // format never gets here: validateParameters has refused it above.
            final FixedColumnsLayout inputLayout = (FixedColumnsLayout)LayoutFactory.getLayout(LayoutFactory.discoverFormat(inputFile).get(0).getLayoutId());
            final File outputFile = new File(outputFileStr);
            // The output layout is looked up by the id chosen through the record-type box, which
            // was registered in the constructor.
            final FixedColumnsLayout outputLayout = (FixedColumnsLayout)LayoutFactory.getLayout(outputFormat);
            // Display progress bar
            final ProgressDialog observer = new ProgressDialog(this);
            String purp = null;
            // The purpose label becomes the code passed to processing. The purpose box is not
            // editable and holds only these eight strings, so one branch always matches.
            if(_filePurposeBox.getSelectedItem().equals(_NAACCR_CINA_AND_CERT))
                purp = "NAACCR-CINA-CERT";
            else if(_filePurposeBox.getSelectedItem().equals(_NAACCR_CERT))
                purp = "NAACCR-CERT";
            else if(_filePurposeBox.getSelectedItem().equals(_NPCR_CER_ALL))
                purp = "NPCR-CER-ALL";
            else if(_filePurposeBox.getSelectedItem().equals(_NPCR_CER_ONE))
                purp = "NPCR-CER-ONE";
            else if(_filePurposeBox.getSelectedItem().equals(_NPCR_CSS_ALL))
                purp = "NPCR-CSS-ALL";
            else if(_filePurposeBox.getSelectedItem().equals(_NPCR_CON_ALL))
                purp = "NPCR-CON-ALL";
            else if(_filePurposeBox.getSelectedItem().equals(_NPCR_PCOR_ONE))
                purp = "NPCR-PCOR-ONE";
            else if(_filePurposeBox.getSelectedItem().equals(_VPR_CLS))
                purp = "VPR-CLS";
            final String purpose = purp;
            // The dialog is given the output file before processing starts.
            observer.setOutputFile(outputFile);
            // Process the data file in a background thread
            //noinspection Convert2Lambda
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NaaccrPrepUtils.processDataFile(purpose, inputFile, inputLayout, outputFile, outputLayout, retained, calculated, dxStart, dxEnd, survCut, nhia, observer);
                }
            }).start();
            // The worker has already started, so it runs even if showing the dialog blocks this
            // call.
            SeerGuiUtils.showAndPosition(observer, this);
        }
        catch (IOException e) {
            String excMsg = e.getMessage() == null ? "Null reference" : e.getMessage();
            JOptionPane.showMessageDialog(this, _MSG_DIALOG_HTML_BEGIN + "Error exporting data file.  See the following message for details:<br><br>(" + excMsg + ")" + _MSG_DIALOG_HTML_END, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Enables/disables a set of GUI components based on whether or not the
     * customize check box is selected and redisplays the data tables.
     */
    private void performSetCustomizeEnabled() {
        // When checked, the customization controls are enabled; when unchecked, they are disabled
        // and the current purpose's defaults are restored.
        if (_customizeCheck.isSelected()) {
            // Customize is checked, allow customize options
            _recordTypePnl.setEnabled(true);
            String purpose = (String)_filePurposeBox.getSelectedItem();
            // These three purposes use a single fixed year, so the date range and survival cutoff
            // stay locked even while customizing.
            if (purpose.equals(_NAACCR_CERT) || purpose.equals(_NPCR_CER_ONE) || purpose.equals(_NPCR_PCOR_ONE)) {
                // Date range options are disabled
                _dateRangePnl.setEnabled(false);
                _throughLbl.setEnabled(false);
                _startRangeBox.setEnabled(false);
                _endRangeBox.setEnabled(false);
                _survCutPnl.setEnabled(false);
                _survCutBox.setEnabled(false);
            }
            else {
                _dateRangePnl.setEnabled(true);
                _throughLbl.setEnabled(true);
                _startRangeBox.setEnabled(true);
                _endRangeBox.setEnabled(true);
                _survCutPnl.setEnabled(true);
                _survCutBox.setEnabled(true);
            }
            // Enable the following components
            _nhiaPnl.setEnabled(true);
            _nhiaBox.setEnabled(true);
            _recordTypeBox.setEnabled(true);
            _retainedTable.setEnabled(true);
            _calcTable.setEnabled(true);
            // Remove filtering on fields in both tables
            _retainedTable.removeFilter();
            _calcTable.removeFilter();
        }
        else {
            // Customize is unchecked
            // Disable the following components
            _recordTypePnl.setEnabled(false);
            _dateRangePnl.setEnabled(false);
            _throughLbl.setEnabled(false);
            _endRangeBox.setEnabled(false);
            _startRangeBox.setEnabled(false);
            _survCutPnl.setEnabled(false);
            _survCutBox.setEnabled(false);
            _nhiaPnl.setEnabled(false);
            _nhiaBox.setEnabled(false);
            _recordTypeBox.setEnabled(false);
            _retainedTable.setEnabled(false);
            _calcTable.setEnabled(false);
            // Reset values to default settings
            _survCutBox.setSelectedItem(_SURVIVAL_TIME_CUTOFF_YEAR);
            _nhiaBox.setSelectedItem(_NHIA_7_OR_9);
            String purpose = (String)_filePurposeBox.getSelectedItem();
            // The same purpose set is passed to both tables. The CER and PCOR single-year purposes
            // and VPR-CLS choose the confidential record type, and the others choose the incidence
            // type.
            if (purpose.equals(_NAACCR_CINA_AND_CERT)) {
                _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCinaSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCinaSelected());
            }
            else if (purpose.equals(_NAACCR_CERT)) {
                _startRangeBox.setSelectedItem(_CERT_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CERT_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCertSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNaaccrCertSelected());
            }
            else if (purpose.equals(_NPCR_CER_ALL)) {
                _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCerAllSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCerAllSelected());
            }
            else if (purpose.equals(_NPCR_CER_ONE)) {
                _startRangeBox.setSelectedItem(_CER_PCOR_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCerOneSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCerOneSelected());
            }
            else if (purpose.equals(_NPCR_CSS_ALL)) {
                _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCssAllSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrCssAllSelected());
            }
            else if (purpose.equals(_NPCR_CON_ALL)) {
                _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrConAllSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrConAllSelected());
            }
            else if (purpose.equals(_NPCR_PCOR_ONE)) {
                _startRangeBox.setSelectedItem(_CER_PCOR_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrPcorOneSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getNpcrPcorOneSelected());
            }
            else if (purpose.equals(_VPR_CLS)) {
                _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
                _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
                _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
                _retainedTable.selectTheseAndHideOthers(NaaccrPrepUtils.getVprSelected());
                _calcTable.selectTheseAndHideOthers(NaaccrPrepUtils.getVprSelected());
            }
        }
    }

    /**
     * Forces the end of the calendar range to be greater than or equal to the
     * beginning range.
     */
    private void performSelectEndRange() {
        // Only do this if date range panel is here
        if (_startRangeBox != null && _endRangeBox != null) {
            Integer startRange = (Integer)_startRangeBox.getSelectedItem();
            Integer endRange = (Integer)_endRangeBox.getSelectedItem();
            // Get the file purpose
            String purpose = _filePurposeBox == null ? "" : (String)_filePurposeBox.getSelectedItem();
            // For fixed-year purposes any end year the user picks is put back; for example,
            // choosing 2012 under the 2014 certification purpose returns the box to 2014.
            if (purpose.equals(_NAACCR_CERT))
                _endRangeBox.setSelectedItem(_CERT_END_RANGE_DEFAULT);
            else if (purpose.equals(_NPCR_CER_ONE) || purpose.equals(_NPCR_PCOR_ONE))
                _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
            else if (startRange > endRange)
                _endRangeBox.setSelectedItem(startRange);
        }
    }

    /**
     * Forces the beginning of the calendar range to be less than or equal to the
     * end range.
     */
    private void performSelectStartRange() {
        // Only do this if date range panel is here
        if (_startRangeBox != null && _endRangeBox != null) {
            // Mirrors performSelectEndRange, with the same null check needed during construction.
            Integer startRange = (Integer)_startRangeBox.getSelectedItem();
            Integer endRange = (Integer)_endRangeBox.getSelectedItem();
            // Get the file purpose
            String purpose = _filePurposeBox == null ? "" : (String)_filePurposeBox.getSelectedItem();
            // For fixed-year purposes the end box is put back to its default year, whatever start
            // year was chosen.
            if (purpose.equals(_NAACCR_CERT))
                _endRangeBox.setSelectedItem(_CERT_END_RANGE_DEFAULT);
            else if (purpose.equals(_NPCR_CER_ONE) || purpose.equals(_NPCR_PCOR_ONE))
                _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
            else if (startRange > endRange)
                _startRangeBox.setSelectedItem(endRange);
        }
    }

    /**
     * Redisplays the data tables based on the selected record type.
     */
    private void performSelectRecordType() {
        // Have the retained fields table reset its rows
        String type = (String)_recordTypeBox.getSelectedItem();
        FixedColumnsLayout layout = (FixedColumnsLayout)LayoutFactory.getLayout(_layoutIdMap.get(type));
        _retainedTable.resetTable(NaaccrPrepUtils.getRetainedFields(layout));
    }

    /**
     * Selects the record type, date range and table fields matching
     * the user's selected file purpose.
     */
    private void performSelectFilePurpose() {
        // Collects the field names for the chosen purpose; only the CINA-and-certification branch
        // also adds the calculated names.
        Set<String> theSet = new HashSet<>();
        String purpose = (String)_filePurposeBox.getSelectedItem();
        if (purpose.equals(_NAACCR_CINA_AND_CERT)) {
            theSet.addAll(NaaccrPrepUtils.getNaaccrCinaSelected());
            theSet.addAll(NaaccrPrepUtils.getCalculated());
            // Each setSelectedItem here fires the box's own listener. A record-type change reloads
            // the retained rows, and a start-year change runs performSelectStartRange. Switching
            // to certification sets start to 2014 while end is still 2015, and that handler then
            // sets end to 2014.
            _recordTypeBox.setSelectedItem(_NAACCR_INCIDENCE);
            _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NAACCR_CERT)) {
            theSet.addAll(NaaccrPrepUtils.getNaaccrCertSelected());
            _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
            _startRangeBox.setSelectedItem(_CERT_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CERT_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NPCR_CER_ALL)) {
            theSet.addAll(NaaccrPrepUtils.getNpcrCerAllSelected());
            _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
            _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NPCR_CER_ONE)) {
            theSet.addAll(NaaccrPrepUtils.getNpcrCerOneSelected());
            _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
            _startRangeBox.setSelectedItem(_CER_PCOR_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NPCR_CSS_ALL)) {
            theSet.addAll(NaaccrPrepUtils.getNpcrCssAllSelected());
            _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
            _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NPCR_CON_ALL)) {
            theSet.addAll(NaaccrPrepUtils.getNpcrConAllSelected());
            _recordTypeBox.setSelectedItem(_RECORD_TYPE_DEFAULT);
            _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_NPCR_PCOR_ONE)) {
            theSet.addAll(NaaccrPrepUtils.getNpcrPcorOneSelected());
            _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
            _startRangeBox.setSelectedItem(_CER_PCOR_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CER_PCOR_END_RANGE_DEFAULT);
        }
        else if (purpose.equals(_VPR_CLS)) {
            theSet.addAll(NaaccrPrepUtils.getVprSelected());
            _recordTypeBox.setSelectedItem(_NAACCR_CONFIDENTIAL);
            _startRangeBox.setSelectedItem(_CINA_START_RANGE_DEFAULT);
            _endRangeBox.setSelectedItem(_CINA_END_RANGE_DEFAULT);
        }
        // With Customize on, the purpose's fields are selected but every row stays visible for
        // editing; with it off, the other rows are hidden.
        if (_customizeCheck.isSelected()) {
            _retainedTable.selectThese(theSet);
            _calcTable.selectThese(theSet);
        }
        else {
            _retainedTable.selectTheseAndHideOthers(theSet);
            _calcTable.selectTheseAndHideOthers(theSet);
        }
    }

    //------ Overrides ------//
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are matched by string; a command with no match does nothing. Putting the
        // constant first keeps a null command from causing an exception.
        String cmd = e.getActionCommand();
        if ("menu-item-exit".equals(cmd))
            performClose();
        else if ("menu-item-about".equals(cmd))
            performDisplayAboutDialog();
        else if ("menu-item-help".equals(cmd))
            performDisplayHelp();
        else if ("select-input-file".equals(cmd))
            performSetInputFile();
        else if ("select-output-file".equals(cmd))
            performSetOutputFile();
        else if ("export-data".equals(cmd))
            performExportData();
        else if ("check-customize".equals(cmd))
            performSetCustomizeEnabled();
        else if ("select-end-range".equals(cmd))
            performSelectEndRange();
        else if ("select-start-range".equals(cmd))
            performSelectStartRange();
        else if ("select-record-type".equals(cmd))
            performSelectRecordType();
        else if ("select-file-purpose".equals(cmd)) {
            // The purpose defaults are applied first, and the enabled state is then brought in
            // line. With Customize off, the second call applies the purpose's defaults again, so
            // its field sets are the ones the tables end with.
            performSelectFilePurpose();
            performSetCustomizeEnabled();
        }
    }

    //------ Main ------//
    public static void main(String[] args) throws Exception {
        // The GUI environment is set up before any component exists. An exception from the
        // MainFrame constructor, such as a layout that fails to load, propagates out of main.
        SeerGuiUtils.setupGuiEnvForSeerProject();
        // Create and show frame
        SeerGuiUtils.showAndPosition(new MainFrame(), null);
    }
}
