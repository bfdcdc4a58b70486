/*
 * Main window of a desktop tool with a configuration editor, an export tab and, when started with
 * -ims, a decryption tab. main sorts the command-line arguments, and startApplication builds the
 * single frame, then uses a loopback socket either to hand file paths to a copy that is already
 * running or to start a Server thread that opens them here. Button clicks arrive as action command
 * strings in actionPerformed, which routes each one to an event method. Export and decryption runs
 * go to an Executor or Decrypter that is given this frame, and the public job* and session*
 * methods write progress into that tab's log and switch controls on or off. _savedSettings keeps
 * the last loaded or saved configuration, and checkForChanges compares it with getCurrentSettings
 * before any step that would discard the editor state.
 */
package com.brasavia.naaccrprep.gui;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
import com.brasavia.naaccrprep.engine.Decrypter;
import com.brasavia.naaccrprep.engine.Executor;
import com.brasavia.naaccrprep.engine.Job;
import com.brasavia.naaccrprep.engine.SessionDto;
import com.brasavia.naaccrprep.gui.components.FileChooser;
import com.brasavia.naaccrprep.gui.components.HeaderPanel;
import com.brasavia.naaccrprep.gui.components.HelpButton;
import com.brasavia.naaccrprep.gui.components.IconButton;
import com.brasavia.naaccrprep.gui.components.RibbonButton;
import com.brasavia.naaccrprep.gui.components.combobox.RecordTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YearComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.table.DecryptJobPane;
import com.brasavia.naaccrprep.gui.components.table.ExeJobPane;
import com.brasavia.naaccrprep.gui.components.table.FieldPane;
import com.brasavia.naaccrprep.gui.components.table.JobPane;
import com.brasavia.naaccrprep.gui.components.ui.FlatTabPaneUI;
import com.brasavia.naaccrprep.gui.components.ui.GroupBorder;
import com.brasavia.naaccrprep.gui.dialog.Dialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.AboutDialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.JobDialog;
import com.brasavia.naaccrprep.gui.dialog.dialogs.PasswordDialog;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * One window, kept in _INSTANCE so the process-wide uncaught-exception handler can use it as the
 * parent of its error dialog. It is the ActionListener for the ribbon, arrow, tab, browse and icon
 * buttons, keyed by their action commands, and it is registered as a PropertyChangeListener on
 * each session worker it starts.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public final class MainFrame extends JFrame implements ActionListener, PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    //*********************** INSTANCE **********************
    private static MainFrame _INSTANCE = null;

    //*********************** FIELDS ************************

    private Executor _executor;
    /**
     * Holds the most recently started decryption worker. A new run replaces it, and
     * eventCancelSession stops it.
     */
    private Decrypter _decrypter;
    /**
     * Created the first time help is asked for, then reused, so every help request goes to the
     * same window.
     */
    private HelpFrame _helpFrame;
    /**
     * Listener thread started by isFirstInstance when no other copy answered. closeApplication
     * closes it so its accept call ends.
     */
    private Server _server;
    /**
     * File the configuration was last loaded from or saved to. It is null for a new configuration,
     * which makes Save act as Save As and makes the status bar show NEW_CONFIG.
     */
    private File _cfgFile;

    /**
     * Snapshot of the configuration as last loaded or saved. checkForChanges compares it with the
     * live settings. It starts as a default DTO and is replaced on each load and on each
     * successful save.
     */
    private ConfigurationDto _savedSettings = new ConfigurationDto();
    /**
     * Next IDs for new export jobs and new decryption zips. They only ever increase, so an ID is
     * never handed out twice, even after rows are removed.
     */
    private int _exeJobID = 1;
    private int _decJobID = 1;

    private JLabel _cfgFilePathLbl;
    private JLabel _cfgFileModifiedLbl;
    /**
     * These labels are recolored by setEnabledControls, so a locked configuration shows its option
     * captions in the disabled color.
     */
    private JLabel _recordTypeLbl;
    private JLabel _dxRangeLbl;
    private JLabel _survivalLbl;
    private JLabel _submissionTypeLbl;

    /**
     * getCurrentSettings calls toString on each combo's selected item, so a combo with nothing
     * selected would throw there.
     */
    private JComboBox<String> _recordTypeCb;
    private JComboBox<String> _dxRangeBeginCb;
    private JComboBox<String> _dxRangeEndCb;
    private JComboBox<String> _survivalCb;
    private JComboBox<String> _submissionTypeCb;


    /**
     * Status-bar text for the current job or session step. The tab listener shows it only on the
     * execution and decryption tabs.
     */
    private JLabel _progressLbl;

    /**
     * Each chooser is built on first use and kept, so later openings reuse the same chooser with
     * its filters already added.
     */
    private FileChooser _exeInputFc;
    private FileChooser _decRsaFc;
    private FileChooser _zipFc;

    /**
     * Path fields for the export input file and the RSA key. setEnabledControls makes them
     * unfocusable, so their text changes only through the browse and clear buttons.
     */
    private JTextField _exeInputLocTf;
    private JTextField _decRsaLocTf;
    /**
     * In each pair, the left pane is the pick list and the right pane holds the chosen fields.
     * getCurrentSettings reads only the right panes, and the count on the tab buttons comes from
     * them.
     */
    private FieldPane _leftRetainFldPnl;
    private FieldPane _rightRetainFldPnl;
    private FieldPane _leftCalcFldPnl;
    private FieldPane _rightCalcFldPnl;
    /**
     * _exeJobPane is an ExeJobPane and _decZipPane a DecryptJobPane. Both are used through JobPane
     * and cast to Component when they are added to a layout.
     */
    private JobPane _exeJobPane;
    private JobPane _decZipPane;

    private JButton _retainMoveRightBtn;
    private JButton _retainMoveLeftBtn;
    private JButton _calcMoveRightBtn;
    private JButton _calcMoveLeftBtn;
    private JButton _retainBtn;
    private JButton _retainSelBtn;
    private JButton _calcBtn;
    private JButton _calcSelBtn;
    private JButton _exeInputBrowseBtn;
    private JButton _exeInputClearBtn;
    private JButton _decRsaBrowseBtn;
    private JButton _decRsaClearBtn;

    /**
     * Each of these holds one group's pair of arrow buttons and is shown or hidden together with
     * that group's lists.
     */
    private JPanel _retainBtnPnl;
    private JPanel _calcBtnPnl;
    /**
     * Left-hand ribbon column holding all three button panels. Switching tabs toggles their
     * visibility rather than swapping them.
     */
    private JPanel _btnPnlContainer;
    private JPanel _cfgBtnPnl;
    private JPanel _exeBtnPnl;
    private JPanel _decBtnPnl;
    /**
     * Center area with a single child, the active tab's control panel. The tab listener removes it
     * and adds the new one on each switch.
     */
    private JPanel _ctrlPnlContainer;
    private JPanel _cfgCtrlPnl;
    private JPanel _exeCtrlPnl;
    private JPanel _decCtrlPnl;

    private RibbonButton _newBtn;
    private RibbonButton _openBtn;
    private RibbonButton _saveBtn;
    private RibbonButton _saveAsBtn;
    private RibbonButton _lockBtn;
    private RibbonButton _unlockBtn;
    private RibbonButton _exeInputBtn;
    private RibbonButton _exeAddJobBtn;
    private RibbonButton _exeEditJobBtn;
    private RibbonButton _exeRemoveJobBtn;
    private RibbonButton _exeRunBtn;
    private RibbonButton _exeCancelBtn;
    private RibbonButton _decRsaBtn;
    private RibbonButton _decAddZipBtn;
    private RibbonButton _decRemoveZipBtn;
    private RibbonButton _decRunBtn;
    private RibbonButton _decCancelBtn;

    private HeaderPanel _retainHdr;
    private HeaderPanel _calcHdr;
    private HeaderPanel _cfgOptionsHdr;
    private HeaderPanel _exeInputHdr;
    private HeaderPanel _exeJobHdr;
    private HeaderPanel _exeLogHdr;
    private HeaderPanel _decRsaHdr;
    private HeaderPanel _decZipHdr;
    private HeaderPanel _decLogHdr;

    /**
     * One log per tab. Every sessionProgressed variant that takes a SessionDto rewrites the whole
     * text and moves the caret to the end, so the view follows new output.
     */
    private JTextArea _exeLogTA;
    private JTextArea _decLogTA;

    /**
     * Password of the current configuration as loaded or entered. getCurrentSettings puts it into
     * the DTO, and isPasswordProtected on that DTO is what setEnabledControls and the lock dialog
     * treat as the locked state.
     */
    private String _password;

    /**
     * Parent folders of the configuration and output paths last chosen in the job dialog. They are
     * passed back as starting folders and are null until a job is added.
     */
    private File _mostRecentJobConfigDirectory;
    private File _mostRecentJobOutputDirectory;

    //****************** CLASS CONSTANTS ********************

    private static final String CALCULATE                  = "Fields to Calculate (%s)";
    private static final String RETAIN                     = "Fields to Retain (%s)";
    /**
     * Status-bar text when _cfgFile is null. The tab listener also compares the path label with it
     * to decide whether to show the modified date.
     */
    private static final String NEW_CONFIG                 = "New Configuration";
    private static final String TOOLTIP_INPUT              = "<html>The input file location should point to a NAACCR<br>version 180 file (in fixed-width or XML format).</html>";
    private static final String TOOLTIP_ADD_JOB            = "<html>Add a job to the queue.</html>";
    private static final String TOOLTIP_EDIT_JOB           = "<html>Edit the selected job.</html>";
    private static final String TOOLTIP_REMOVE_JOB         = "<html>Remove the selected job from the queue.</html>";
    private static final String TOOLTIP_RSA                = "<html>The RSA private key location should point to the<br>file containing NAACCR*Prep's private RSA key.</html>";
    private static final String TOOLTIP_ADD_ZIP            = "<html>Add a zip file to the queue.</html>";
    private static final String TOOLTIP_REMOVE_ZIP         = "<html>Remove the selected zip file from the queue.</html>";

    //************************* MAIN ************************
    public static void main(String[] args) throws Exception {
        // The look-and-feel request is queued on the event thread, and any failure is swallowed so
        // startup goes on with the current look and feel.
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.basic.WindowsLookAndFeel");
            } catch (Exception e) {
                // ignore...
            }
        });
        // Collects the .prep paths to open, plus the -ims marker when given. The same list goes
        // either to startApplication or to the ProcessLauncher.
        List<String> filesToOpen = new ArrayList<>();
        boolean isValidStartUp = false;
        boolean showDecryptionTab = false;

        // Arguments are checked by extension first, case-insensitively, so report.PREP is taken as
        // a file to open and is never compared with the startup key or -ims. Any other argument is
        // ignored.
        for (String arg : args) {
            String ext = FilenameUtils.getExtension(arg);
            boolean isAssociated = ext.equalsIgnoreCase(GuiConstants.EXT_PREP);
            if (isAssociated) {
                // Ensure the filename argument points to a valid path...
                Path p = Paths.get(arg);
                // Only existing, readable regular files are kept, and each path is kept once, so a
                // repeated argument opens one file. Paths are made absolute, since a running copy
                // that receives them may work in another folder.
                if (Files.isRegularFile(p) && Files.isReadable(p) && !Files.isDirectory(p)) {
                    if (!filesToOpen.contains(p.toAbsolutePath().toString()))
                        filesToOpen.add(p.toAbsolutePath().toString());
                }
            }
            else if (ProcessLauncher.STARTUP_KEY.equals(arg)) {
                // Marks a process that should open the window itself rather than go through a
                // ProcessLauncher.
                isValidStartUp = true;
            }
            else if ("-ims".equals(arg)) {
                showDecryptionTab = true;
                // The marker travels in the file list. When that list is opened,
                // eventOpenRecentFile skips it because it does not end with the prep extension.
                filesToOpen.add("-ims");
            }
        }
        // With the startup key the frame starts here at once. Otherwise a ProcessLauncher is tried
        // first, and this process opens the window only when the launcher reports a nonzero exit
        // code.
        if (isValidStartUp) {
            startApplication(filesToOpen, showDecryptionTab);
        }
        else {
            ProcessLauncher launcher = new ProcessLauncher(filesToOpen);
            if (launcher.getExitCode() != 0) {
                startApplication(filesToOpen, showDecryptionTab);
            }
        }
    }

    //************************* SERVER **********************
    private class Server extends Thread {
        /**
         * The same port is used for listening here and for connecting in isFirstInstance, so both
         * sides always agree.
         */
        private static final int PORT = 27954;
        /**
         * Null until run binds it. If close is called first, the null call throws inside close's
         * own catch and is ignored.
         */
        private ServerSocket _serverSocket = null;
        /**
         * Files given at startup. They are opened once, after the bind succeeds, and then cleared
         * so they are not opened again.
         */
        public List<String> _filesFromMain;

        /**
         * Closing the socket makes the blocked accept in run throw, which leaves the loop and ends
         * the thread.
         */
        public void close() {
            try {
                _serverSocket.close();
            } catch (Exception e) {
                // ignore
            }
        }

        public Server(List<String> filesFromMain) {
            this._filesFromMain = filesFromMain;
        }

        /**
         * The caller is the listener thread, so each path is opened in its own event-thread task,
         * because Swing components must be touched only on that thread. A null frame or list opens
         * nothing.
         */
        private void openFiles(MainFrame frame, List<String> files) {
            if ((frame != null) && (files != null)) {
                for (String file : files) {
                    SwingUtilities.invokeLater(() -> frame.eventOpenRecentFile(file));
                }
            }
        }

        @Override
        public void run() {
            try {
                // Binds on the loopback interface with a backlog of 50, so only local processes
                // can connect. If the port is already taken, the exception ends run before any
                // file is opened.
                _serverSocket = new ServerSocket(PORT, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
                _serverSocket.setReuseAddress(true);

                // Startup files are opened only after binding, so a copy that fails to bind does
                // not open them.
                if (!_filesFromMain.isEmpty()) {
                    openFiles(MainFrame.this, _filesFromMain);
                    _filesFromMain.clear();
                }

                // Handles one connection at a time: read one object, close the stream, open the
                // paths, close the socket, then wait for the next client.
                while (true) {
                    Socket clientSocket = _serverSocket.accept();
                    // resolveClass admits only ArrayList and String, so a stream that names any
                    // other class fails with InvalidClassException. That exception reaches the
                    // outer catch and stops the listener for good.
                    ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name))
                                throw new InvalidClassException(name, "Unsupported class");
                            return super.resolveClass(desc);
                        }
                    };
                    // The cast checks only the list type, but the class filter lets nothing except
                    // String resolve inside it.
                    List<String> files = (ArrayList<String>) ois.readObject();
                    ois.close();
                    openFiles(MainFrame.this, files);
                    clientSocket.close();
                }
            } catch (Exception e) {
                // Shutting down...
            }
        }
    }

    //*********************** METHODS ***********************
    private MainFrame(boolean showDecryptionTab) {
        setTitle("NAACCR*Prep v2019.11.13");
        setIconImages(UtilityFunctions.getIconImages());
        setName("main-frame");
        // The window does nothing on its own when closed. The listener decides, and only
        // closeApplication disposes the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // A running export needs a Yes before it is stopped and the app closes. An idle executor
        // is stopped and no executor closes at once. The stop comes before closeApplication's
        // unsaved-changes prompt, so answering Cancel there keeps the window open with the export
        // already stopped.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (_executor != null) {
                    if (_executor.isRunning()) {
                        int response = UtilityFunctions.showConfirmDialog(MainFrame.this,
                                "Cancel the execution of the current session and close the application?",
                                JOptionPane.YES_NO_OPTION);
                        if (response == JOptionPane.YES_OPTION) {
                            _executor.stopExecution();
                            closeApplication();
                        }
                    } else {
                        _executor.stopExecution();
                        closeApplication();
                    }
                } else {
                    closeApplication();
                }
            }
        });

        getContentPane().setLayout(new BorderLayout());
        // Tooltips appear after 10 ms and stay for 15 seconds.
        ToolTipManager.sharedInstance().setInitialDelay(10);
        ToolTipManager.sharedInstance().setDismissDelay(15000);

        // First, build ALL the panels for each of the tabs, which will allow for us to swap them out...
        _cfgBtnPnl = zzBuildConfigurationButtonPanel();
        // The execution and decryption ribbons start hidden because the configuration tab is
        // selected first.
        _exeBtnPnl = zzBuildExecutionButtonPanel();
        _exeBtnPnl.setVisible(false);
        _decBtnPnl = zzBuildDecryptionButtonPanel();
        _decBtnPnl.setVisible(false);

        // The execution and decryption ribbons share one container placed east of the
        // configuration ribbon, and only one of them is visible at a time.
        JPanel inner = SeerGuiUtils.createPanel();
        inner.add(_exeBtnPnl, BorderLayout.WEST);
        inner.add(_decBtnPnl, BorderLayout.EAST);

        _btnPnlContainer = SeerGuiUtils.createPanel();
        _btnPnlContainer.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        _btnPnlContainer.add(_cfgBtnPnl, BorderLayout.WEST);
        _btnPnlContainer.add(inner, BorderLayout.EAST);

        // This has to come after the button panels: the execution and decryption control builders
        // set tooltips on _exeInputBtn and _decRsaBtn, which would still be null before.
        _ctrlPnlContainer = zzBuildControlPanelContainer();
        _ctrlPnlContainer.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 12));

        JPanel contentPnl = SeerGuiUtils.createPanel();
        contentPnl.setBackground(GuiConstants.COLOR_GRAY_230);
        contentPnl.setBorder(BorderFactory.createMatteBorder(3, 0, 0, 0, Color.WHITE));
        contentPnl.setOpaque(true);
        contentPnl.add(_btnPnlContainer, BorderLayout.WEST);
        contentPnl.add(_ctrlPnlContainer, BorderLayout.CENTER);
        contentPnl.add(zzBuildTabPanel(showDecryptionTab), BorderLayout.NORTH);
        contentPnl.add(zzBuildStatusPanel(), BorderLayout.SOUTH);
        getContentPane().add(contentPnl, BorderLayout.CENTER);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Routes on the command string set when each button was created. An unknown command does
        // nothing, and commands shared by two buttons, such as choose-input from the ribbon and
        // from the browse button, reach the same handler.
        String command = e.getActionCommand();
        if ("about".equals(command)) {
            eventShowAboutDialog();
        } else if ("add-job".equals(command)) {
            eventShowAddJobDialog();
        } else if ("add-zip".equals(command)) {
            eventAddDecryptionJob();
        } else if ("cancel-session".equals(command)) {
            eventCancelSession();
        } else if ("choose-input".equals(command)) {
            eventChooseInput();
        } else if ("choose-rsa".equals(command)) {
            eventChooseRSAPrivateKey();
        } else if ("dictionary".equals(command)) {
            eventSaveDictionary();
        } else if ("edit-job".equals(command)) {
            eventShowEditJobDialog();
        } else if ("exit".equals(command)) {
            // Exit is sent as a WINDOW_CLOSING event so it gets the same running-export and
            // unsaved-changes prompts as the window's close box.
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        } else if ("help".equals(command)) {
            eventShowHelpDialog(null);
        } else if ("help-topic".equals(command)) {
            // Only HelpButton sources send help-topic. The cast would fail for any other
            // component.
            eventShowHelpDialog((HelpButton) e.getSource());
        } else if ("lock".equals(command)) {
            // Lock and unlock open the same dialog. eventShowPasswordDialog reads the current
            // locked state to decide whether to set or remove the password.
            eventShowPasswordDialog();
        } else if ("move-calc-left".equals(command)) {
            // Each call passes (source, destination), so left means from the chosen list back to
            // the pick list.
            eventMoveFields(_rightCalcFldPnl, _leftCalcFldPnl);
        } else if ("move-calc-right".equals(command)) {
            eventMoveFields(_leftCalcFldPnl, _rightCalcFldPnl);
        } else if ("move-retain-left".equals(command)) {
            eventMoveFields(_rightRetainFldPnl, _leftRetainFldPnl);
        } else if ("move-retain-right".equals(command)) {
            eventMoveFields(_leftRetainFldPnl, _rightRetainFldPnl);
        } else if ("new".equals(command)) {
            eventNewConfigurationFile();
        } else if ("open".equals(command)) {
            eventOpenConfigurationFile();
        } else if ("remove-job".equals(command)) {
            _exeJobPane.eventRemoveSelectedJobs();
        } else if ("remove-zip".equals(command)) {
            _decZipPane.eventRemoveSelectedJobs();
        } else if ("run-dec-session".equals(command)) {
            // Validation runs before any reset, so a failed check leaves job statuses untouched
            // and replaces the log with the reasons, one blank line apart.
            SessionDto dto = getDecryptionSessionDto();
            List<String> validationErrors = dto.getValidationErrors();
            if (validationErrors.isEmpty()) {
                _decZipPane.resetJobs();
                eventStartSession(dto);
            } else {
                _decLogTA.setText("The session could not run for the following reason(s):\n\n" + StringUtils.join(validationErrors, "\n\n"));
            }
        } else if ("run-exe-session".equals(command)) {
            SessionDto dto = getExecutionSessionDto();
            List<String> validationErrors = dto.getValidationErrors();
            if (validationErrors.isEmpty()) {
                _exeJobPane.resetJobs();
                eventStartSession(dto);
            } else {
                _exeLogTA.setText("The session could not run for the following reason(s):\n\n" + StringUtils.join(validationErrors, "\n\n"));
            }
        } else if ("save".equals(command)) {
            // Save with no current file falls back to Save As, which asks for a location.
            if (UtilityFunctions.isNullOrEmpty(_cfgFile))
                eventSaveAs();
            else
                eventSave(_cfgFile);
        } else if ("save-as".equals(command)) {
            eventSaveAs();
        } else if ("show-calculate".equals(command)) {
            eventShowCalculateControls();
        } else if ("show-retain".equals(command)) {
            eventShowRetainControls();
        } else if ("unlock".equals(command)) {
            eventShowPasswordDialog();
        }
    }

    /**
     * Asks to save only when the current settings differ from _savedSettings. It returns 0
     * (JOptionPane.YES_OPTION) when nothing changed, otherwise the user's answer or the save
     * result. Callers go on for anything but CANCEL_OPTION, so No continues without saving. A
     * declined Save As, a failed validation or a save that fails returns CANCEL_OPTION and stops
     * the caller.
     */
    public int checkForChanges(String message) {
        int result = JOptionPane.YES_OPTION;
        ConfigurationDto currentSettings = getCurrentSettings();
        if (!_savedSettings.equals(currentSettings)) {
            result = UtilityFunctions.showConfirmDialog(this, message, JOptionPane.YES_NO_CANCEL_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                try {
                    if (UtilityFunctions.isNullOrEmpty(_cfgFile))
                        result = saveConfigurationFileAs();
                    else
                        result = saveConfigurationFile(_cfgFile);
                } catch (Exception e) {
                    UtilityFunctions.handleException(this, e);
                    result = JOptionPane.CANCEL_OPTION;
                }
            }
        }
        return result;
    }

    /**
     * The null checks let this run before both the button and the pane exist. Remove is enabled
     * and given a tooltip only while rows are selected.
     */
    public void checkIfRemoveDecryptionJobsButtonShouldBeEnabled() {
        if (_decRemoveZipBtn != null && _decZipPane != null) {
            _decRemoveZipBtn.setEnabled(_decZipPane.hasSelectedRows());
            _decRemoveZipBtn.setToolTipText(_decZipPane.hasSelectedRows() ? TOOLTIP_REMOVE_ZIP : null);
        }
    }

    /**
     * Edit and Remove follow the job table's selection. With no selected row both are disabled and
     * lose their tooltips.
     */
    public void checkIfRemoveExecutionJobsButtonShouldBeEnabled() {
        if (_exeEditJobBtn != null && _exeRemoveJobBtn != null && _exeJobPane != null) {
            _exeEditJobBtn.setEnabled(_exeJobPane.hasSelectedRows());
            _exeEditJobBtn.setToolTipText(_exeJobPane.hasSelectedRows() ? TOOLTIP_EDIT_JOB : null);
            _exeRemoveJobBtn.setEnabled(_exeJobPane.hasSelectedRows());
            _exeRemoveJobBtn.setToolTipText(_exeJobPane.hasSelectedRows() ? TOOLTIP_REMOVE_JOB : null);
        }
    }

    /**
     * Deletes the program's own temporary files (names starting with tmp_ or temp_) in the temp
     * directory that are older than the given number of days. With 0, any such file modified before
     * now is removed. Other files and folders are left alone. A null listing (missing folder or I/O
     * error) does nothing.
     */
    private void cleanTemporaryFiles(int days) {
        File[] tempFiles = GuiConstants.TEMP_DIRECTORY.listFiles((dir, name) -> name.startsWith("tmp_") || name.startsWith("temp_"));
        if (tempFiles != null) {
            for (File tempFile : tempFiles) {
                long diff = new Date().getTime() - tempFile.lastModified();
                // The limit is days converted to milliseconds: 0 days gives 0 ms, and 1 day gives
                // 86,400,000 ms, so a matching file last changed 25 hours ago is deleted while one
                // from 23 hours ago is kept.
                if (diff > days * 24 * 60 * 60 * 1000) {
                    UtilityFunctions.deleteQuietly(tempFile);
                }
            }
        }
    }

    /**
     * Order matters: the unsaved-changes prompt comes first, so Cancel leaves everything running.
     * Only after that are the listener socket closed, all matching temp files deleted (days 0) and
     * the window disposed.
     */
    private void closeApplication() {
        if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before closing?")) {
            _server.close();
            cleanTemporaryFiles(0);
            dispose();
        }
    }

    /**
     * Installs the process-wide uncaught-exception handler before the frame exists, then loads UI
     * resources, builds the frame and applies the initial control state.
     */
    private static MainFrame createInstance(boolean showDecryptionTab) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // Ignore NullPointerExceptions thrown from within the Swing file chooser classes...
            if (e instanceof NullPointerException) {
                for (StackTraceElement elem : e.getStackTrace()) {
                    if (StringUtils.startsWithIgnoreCase(elem.getClassName(), "javax.swing.filechooser"))
                        return;
                }
            }
            // _INSTANCE is read when the dialog runs, so an error raised before the frame is
            // assigned is shown with a null parent. The message carries the full stack trace.
            SwingUtilities.invokeLater(() -> UtilityFunctions.showMessageDialog(_INSTANCE, "System error.\n\n" + ExceptionUtils.getStackTrace(e), GuiConstants.ERROR_TITLE, JOptionPane.ERROR_MESSAGE));
        });
        UtilityFunctions.loadUIManagerResource();
        _INSTANCE = new MainFrame(showDecryptionTab);
        // With enabled true the second flag changes nothing, because both Cancel buttons need
        // enabled to be false. This call sets the real lock and selection states that the builders
        // only preset.
        _INSTANCE.setEnabledControls(true, true);
        return _INSTANCE;
    }

    public void eventAddDecryptionJob() {
        try {
            if (_zipFc == null) {
                // Built once with the zip filter, and its title comes from the zip header text.
                _zipFc = new FileChooser(JFileChooser.FILES_ONLY, _decZipHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_ADD_ZIP_SMALL, 16, 16));
                _zipFc.addChoosableFileFilter(GuiConstants.ZIP_EXT_FILTER);
            }
            if (FileChooser.APPROVE_OPTION == _zipFc.showOpenDialog(this)) {
                String path = _zipFc.getSelectedFile().getAbsolutePath();

                // Each entry name is lower-cased and checked against both suffix lists.
                // data.txt.gz counts only in the flat list, data.xml.gz only in the XML list, and
                // a .prep, .xml or .options entry counts in both. Other entries are ignored.
                ZipFile zipFile = new ZipFile(path);
                Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
                List<String> flatExtExpected = Arrays.asList(".txt.gz", ".prep", ".xml", ".options");
                List<String> xmlExtExpected = Arrays.asList(".xml.gz", ".prep", ".xml", ".options");
                List<String> flatExtFound = new ArrayList<>();
                List<String> xmlExtFound = new ArrayList<>();
                while (enumeration.hasMoreElements()) {
                    ZipEntry entry = enumeration.nextElement();
                    String fileName = entry.getName().toLowerCase();
                    for (String ext : flatExtExpected)
                        if (fileName.endsWith(ext))
                            flatExtFound.add(ext);
                    for (String ext : xmlExtExpected)
                        if (fileName.endsWith(ext))
                            xmlExtFound.add(ext);
                }
                zipFile.close();

                // Accepted when either list is matched exactly: four hits made of four distinct
                // suffixes. a.txt.gz, a.prep, a.xml and a.options pass as flat. A second .prep
                // gives five flat hits and fails, and a zip with no .options gives three hits and
                // fails.
                if (!((flatExtFound.size() == flatExtExpected.size() && new HashSet<>(flatExtFound).size() == flatExtExpected.size())
                        || (xmlExtFound.size() == xmlExtExpected.size() && new HashSet<>(xmlExtFound).size() == xmlExtExpected.size()))) {
                    UtilityFunctions.showMessageDialog(this, "The zip file you selected is not a valid NAACCR*Prep output file.", "Invalid file", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Only a zip that passes gets an ID, and the counter then moves on so the next zip
                // gets a new one.
                _decZipPane.addJob(new Job(_decJobID, path));
                _decJobID++;
            }
        } catch (Exception e) {
            // Any failure, including a file that cannot be read as a zip, is shown as the same
            // invalid-file message.
            UtilityFunctions.showMessageDialog(this, "The zip file you selected is not a valid NAACCR*Prep output file.", "Invalid file", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void eventCancelSession() {
        try {
            // Each field keeps the last worker of its kind, so both are asked to stop when both
            // have been created, including one that has already finished.
            if (_decrypter != null) {
                _decrypter.stopExecution();
            }
            if (_executor != null) {
                _executor.stopExecution();
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventChooseInput() {
        try {
            if (_exeInputFc == null) {
                _exeInputFc = new FileChooser(JFileChooser.FILES_ONLY, _exeInputHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_SET_INPUT_SMALL, 16, 16));
                _exeInputFc.addChoosableFileFilter(GuiConstants.GZ_EXT_FILTER);
                _exeInputFc.addChoosableFileFilter(GuiConstants.XML_EXT_FILTER);
                _exeInputFc.addChoosableFileFilter(GuiConstants.DAT_EXT_FILTER);
                _exeInputFc.addChoosableFileFilter(GuiConstants.TXD_EXT_FILTER);
                _exeInputFc.addChoosableFileFilter(GuiConstants.TXT_EXT_FILTER);
            }
            // Preselects the path currently in the field, or the chooser's default, and remembers
            // it. A cancelled dialog then restores that selection instead of keeping whatever was
            // browsed.
            File file = _exeInputFc.setAndGetSelectedFileOrDefault(new File(_exeInputLocTf.getText()), true);

            if (FileChooser.APPROVE_OPTION == _exeInputFc.showOpenDialog(this))
                _exeInputLocTf.setText(_exeInputFc.getSelectedFile().getAbsolutePath());
            else
                _exeInputFc.setSelectedFile(file);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventChooseRSAPrivateKey() {
        try {
            if (_decRsaFc == null) {
                _decRsaFc = new FileChooser(JFileChooser.FILES_ONLY, _decRsaHdr.getText(), UtilityFunctions.createScaledIcon(GuiConstants.ICON_UNLOCK, 16, 16));
                _decRsaFc.addChoosableFileFilter(GuiConstants.RSA_EXT_FILTER);
            }
            // Same preselect-and-restore pattern as the input chooser, applied to the RSA key
            // field.
            File file = _decRsaFc.setAndGetSelectedFileOrDefault(new File(_decRsaLocTf.getText()), true);

            if (FileChooser.APPROVE_OPTION == _decRsaFc.showOpenDialog(this))
                _decRsaLocTf.setText(_decRsaFc.getSelectedFile().getAbsolutePath());
            else
                _decRsaFc.setSelectedFile(file);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    public void eventShowAddJobDialog() {
        try {
            // Adding is ignored while the job pane is disabled, which is the case during a
            // session.
            if (_exeJobPane.isEnabled()) {
                JobDialog dlg = new JobDialog(this, _mostRecentJobConfigDirectory, _mostRecentJobOutputDirectory);
                SeerGuiUtils.centerWindow(dlg, this);

                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    Job job = dlg.createJob(_exeJobID);
                    // The new job's folders become the starting folders for the next add or edit
                    // dialog.
                    _mostRecentJobConfigDirectory = new File(job.getConfigurationPath()).getParentFile();
                    _mostRecentJobOutputDirectory = new File(job.getOutputFilePath()).getParentFile();

                    _exeJobPane.addJob(job);
                    // The counter moves on only after OK, so a cancelled dialog does not use up an
                    // ID.
                    _exeJobID++;
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    public void eventShowEditJobDialog() {
        try {
            Job job = _exeJobPane.getSelectedJob();
            if (job != null) {
                JobDialog dlg = new JobDialog(this, _mostRecentJobConfigDirectory, _mostRecentJobOutputDirectory, job);
                SeerGuiUtils.centerWindow(dlg, this);
                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    // The edited job keeps the original ID so updateJob replaces the same row. The
                    // remembered folders move only when a path actually changed.
                    Job dlgJob = dlg.createJob(job.getID());
                    if (!dlgJob.getConfigurationPath().equals(job.getConfigurationPath()))
                        _mostRecentJobConfigDirectory = new File(dlgJob.getConfigurationPath()).getParentFile();
                    if (!dlgJob.getOutputFilePath().equals(job.getOutputFilePath()))
                        _mostRecentJobOutputDirectory = new File(dlgJob.getOutputFilePath()).getParentFile();
                    _exeJobPane.updateJob(dlgJob);
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    public void eventShowPasswordDialog() {
        try {
            // Locked means the current settings carry a password. The dialog is told whether the
            // configuration is unlocked and whether a password is stored.
            boolean isLocked = getCurrentSettings().isPasswordProtected();

            PasswordDialog dlg = new PasswordDialog(this, !isLocked, !UtilityFunctions.isNullOrEmpty(_password));
            SeerGuiUtils.centerWindow(dlg, this);

            String oldPw = "", newPw = "";
            boolean cancel = false;
            if (dlg.showDialog() == Dialog.DialogResult.OK) {
                oldPw = dlg.getOldPassword();
                newPw = dlg.getPassword();
            } else {
                cancel = true;
            }

            // Invalid password?
            while (!cancel && !UtilityFunctions.isNullOrEmpty(_password) &&
                    !oldPw.equals(_password) &&
                    !ConfigurationDto.isPasswordOverriden(oldPw)) {
                // The loop repeats until the old password equals _password or passes
                // isPasswordOverriden, or the user cancels. With no stored password it never runs,
                // and each retry builds a new dialog.
                UtilityFunctions.showMessageDialog(this, "The password you entered is incorrect.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                dlg = new PasswordDialog(this, !isLocked, UtilityFunctions.isNullOrEmpty(_password) || isLocked);
                SeerGuiUtils.centerWindow(dlg, this);
                if (dlg.showDialog() == Dialog.DialogResult.OK) {
                    oldPw = dlg.getOldPassword();
                    newPw = dlg.getPassword();
                } else {
                    cancel = true;
                    break;
                }
            }

            // It was valid, let's remove the password (if the configuration was locked) or set the new one...
            if (!cancel) {
                // Removing or setting the password changes only memory. setEnabledControls
                // re-reads the lock at once, and because _password is part of the settings,
                // checkForChanges now sees unsaved changes.
                if (isLocked) {
                    _password = "";
                    setEnabledControls(true, true);
                    UtilityFunctions.showMessageDialog(this, "The password was removed.  You will need to save the configuration to make the change permanent.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                } else {
                    _password = newPw;
                    setEnabledControls(true, true);
                    UtilityFunctions.showMessageDialog(this, "The password was set.  You will need to save the configuration to make the change permanent.", GuiConstants.APP_TITLE, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventMoveFields(FieldPane source, FieldPane dest) {
        try {
            // Move the selected field or fields...
            source.moveFieldsTo(dest);
            // The source takes the destination's preferred size so the two lists of a pair keep
            // matching sizes.
            source.setPreferredSize(dest.getPreferredSize());

            // Update the counts...
            if (source.equals(_rightCalcFldPnl) || dest.equals(_rightCalcFldPnl)) {
                // Only right-hand counts are shown, so the check looks for the right pane on
                // either side. If a move brings the right retain pane from 5 rows to 7, both
                // retain buttons read Fields to Retain (7).
                int count = _rightCalcFldPnl.getRowCount();
                _calcBtn.setText(String.format(CALCULATE, count));
                _calcSelBtn.setText(String.format(CALCULATE, count));
            }
            else if (source.equals(_rightRetainFldPnl) || dest.equals(_rightRetainFldPnl)) {
                int count = _rightRetainFldPnl.getRowCount();
                _retainBtn.setText(String.format(RETAIN, count));
                _retainSelBtn.setText(String.format(RETAIN, count));
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventNewConfigurationFile() {
        try {
            // A null file resets the status bar to NEW_CONFIG and makes the next Save ask for a
            // location.
            if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before creating a new one?"))
                loadConfiguration(new ConfigurationDto(), null);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventOpenConfigurationFile() {
        try {
            if (JOptionPane.CANCEL_OPTION != checkForChanges("Do you want to save the changes made to this configuration before loading another one?")) {
                FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY, "Select a configuration file to load...", UtilityFunctions.createScaledIcon(GuiConstants.ICON_OPEN_CFG, 16, 16));
                fileChooser.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);
                if (fileChooser.showOpenDialog(this) == FileChooser.APPROVE_OPTION) {
                    // path starts empty, so a failure before it is filled still gives
                    // handleInvalidFile a value to report.
                    String path = "";
                    try {
                        path = UtilityFunctions.getSelectedFilePathWithExtension(fileChooser);
                        openConfigurationFile(path);
                    } catch (Exception e) {
                        UtilityFunctions.handleInvalidFile(this, path);
                    }
                }
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventOpenRecentFile(Object source) {
        // Accepts a menu item, whose text is the path, or a String from the listener, and anything
        // else leaves the path empty. Paths that do not end with the prep extension, such as the
        // -ims marker, are skipped without a message.
        String path = "";
        try {
            if (source instanceof JMenuItem)
                path = ((JMenuItem) source).getText();
            else if (source instanceof String)
                path = source.toString();
            if (path == null)
                path = "";
            if (StringUtils.endsWithIgnoreCase(path, GuiConstants.EXT_PREP)) {
                openConfigurationFile(path);
            }
        } catch (Exception e) {
            UtilityFunctions.handleInvalidFile(this, path);
        }
    }

    private void eventSave(File file) {
        try {
            saveConfigurationFile(file);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventSaveAs() {
        try {
            saveConfigurationFileAs();
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventSaveDictionary() {
        FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY, "Specify the destination folder for the user dictionary...", UtilityFunctions.createScaledIcon(GuiConstants.ICON_DICTIONARY, 16, 16));
        // The chooser is switched to folders only, and the dictionary is written into the chosen
        // folder under its fixed file name.
        fileChooser.setFileSelectionMode(FileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        if (fileChooser.showDialog(this, "Save") == FileChooser.APPROVE_OPTION) {
            String path = fileChooser.getSelectedFile().getPath();
            String file = "naaccr-prep-dictionary-180.xml";
            // Success or failure is reported from copyFromJar's boolean result, and nothing is
            // thrown to the caller.
            if (UtilityFunctions.copyFromJar("text" + File.separator + file, path + File.separator + file))
                UtilityFunctions.showMessageDialog(this, "The user dictionary was saved.", "Information", JOptionPane.INFORMATION_MESSAGE);
            else
                UtilityFunctions.showMessageDialog(this, "The dictionary could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void eventShowAboutDialog() {
        try {
            AboutDialog dlg = new AboutDialog(this);
            SeerGuiUtils.showAndPosition(dlg, this);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Only one field group is visible at a time. The other group's plain button appears, while its
     * selected-look button, header, lists and arrows are hidden.
     */
    private void eventShowCalculateControls() {
        try {
            _retainBtn.setVisible(true);
            _retainSelBtn.setVisible(false);
            _retainHdr.setVisible(false);
            _leftRetainFldPnl.setVisible(false);
            _rightRetainFldPnl.setVisible(false);
            _retainBtnPnl.setVisible(false);

            _calcBtn.setVisible(false);
            _calcSelBtn.setVisible(true);
            _calcHdr.setVisible(true);
            _leftCalcFldPnl.setVisible(true);
            _rightCalcFldPnl.setVisible(true);
            _calcBtnPnl.setVisible(true);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    private void eventShowHelpDialog(HelpButton sender) {
        try {
            // The help frame is built once. Showing it is queued on the event thread while showURL
            // runs now, so the page is set before the frame appears.
            if (_helpFrame == null)
                _helpFrame = new HelpFrame();

            SwingUtilities.invokeLater(() -> SeerGuiUtils.showAndPosition(_helpFrame, MainFrame.this));

            // Without a HelpButton sender, the default topic is shown.
            String reference = "About NAACCR*Prep";
            if (sender != null) {
                reference = sender.getReference();
            }
            _helpFrame.showURL(reference);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Mirror of eventShowCalculateControls. loadConfiguration calls it, so every load comes back
     * to the retain view.
     */
    private void eventShowRetainControls() {
        _calcBtn.setVisible(true);
        _calcSelBtn.setVisible(false);
        _calcHdr.setVisible(false);
        _leftCalcFldPnl.setVisible(false);
        _rightCalcFldPnl.setVisible(false);
        _calcBtnPnl.setVisible(false);

        _retainBtn.setVisible(false);
        _retainSelBtn.setVisible(true);
        _retainHdr.setVisible(true);
        _leftRetainFldPnl.setVisible(true);
        _rightRetainFldPnl.setVisible(true);
        _retainBtnPnl.setVisible(true);
    }

    private void eventStartSession(SessionDto dto) {
        try {
            // A new worker replaces the previous one in its field on each run. This frame is
            // registered for its property changes before execute is called.
            if (dto.isExecutionSession()) {
                _executor = new Executor(this, dto);
                _executor.addPropertyChangeListener(this);
                _executor.execute();
            } else {
                _decrypter = new Decrypter(this, dto);
                _decrypter.addPropertyChangeListener(this);
                _decrypter.execute();
            }
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Builds a new DTO from what is on screen on each call. Field lists come only from the
     * right-hand panes, and options come from each combo's selected text.
     */
    private ConfigurationDto getCurrentSettings() {
        ConfigurationDto dto = new ConfigurationDto();
        dto.setPassword(_password);
        dto.setRetainedFields(_rightRetainFldPnl.getItemNumbers());
        dto.setCalculatedFields(_rightCalcFldPnl.getItemNumbers());
        dto.setOptionDxBegin(_dxRangeBeginCb.getSelectedItem().toString());
        dto.setOptionDxEnd(_dxRangeEndCb.getSelectedItem().toString());
        dto.setOptionRecordType(_recordTypeCb.getSelectedItem().toString());
        dto.setOptionSubmissionType(_submissionTypeCb.getSelectedItem().toString());
        dto.setOptionSurvYear(_survivalCb.getSelectedItem().toString());
        return dto;
    }

    private SessionDto getDecryptionSessionDto() {
        // The RSA key path goes in the same slot that holds the input file for exports, and
        // jobBegan reads it back through getInputFileOrRsaKeyPath.
        return new SessionDto(this, Job.Type.DEC, _decRsaLocTf.getText(), _decZipPane.getJobs());
    }

    private SessionDto getExecutionSessionDto() {
        return new SessionDto(this, Job.Type.EXE, _exeInputLocTf.getText(), _exeJobPane.getJobs());
    }

    /**
     * Single-instance check. A successful connection on the loopback port means another copy is
     * already listening, so this process sends it the file list and exits with status 0 (the
     * launcher that started it reads any other status as a failed start and would hand the list
     * over again). A refused connection lands in the catch, and this copy becomes the listener and
     * opens the files itself.
     */
    private boolean isFirstInstance(List<String> files) {
        try {
            // The list is sent as one serialized object, matching the single readObject on the
            // listening side.
            Socket clientSocket = new Socket(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), Server.PORT);
            ObjectOutputStream oos = new ObjectOutputStream(clientSocket.getOutputStream());
            oos.writeObject(files);
            oos.flush();
            oos.close();
            System.exit(0);
            return false;
        } catch (Exception e) {
            // No listener answered, so the list is handed to a new Server, which opens it only
            // after binding the port.
            _server = new Server(files);
            _server.start();
        }
        return true;
    }

    /**
     * Updates the job's row status, writes a 148-star separator and a header line to the tab's
     * log, and shows a short line in the status bar.
     */
    public void jobBegan(SessionDto dto, Job job, int jobNumber) {
        (dto.isExecutionSession() ? _exeJobPane : _decZipPane).updateJob(job.getID(), job.getStatus());
        int jobCount = dto.getJobs().size();

        // NAACCR*Prep logging...
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "Job #" + jobNumber + " of " + jobCount + " began on " + GuiConstants.DATETIME_FORMAT.format(job.getTimeStarted()) + ".\n", GuiConstants.MessageType.APPEND);
        // The one-argument overload changes only the status label, not the log.
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " started.");

        if (dto.isExecutionSession()) {
            // Export jobs log the shared input file, the job's configuration and output paths, and
            // its options.
            sessionProgressed(dto, "Input File: " + dto.getInputFileOrRsaKeyPath(), GuiConstants.MessageType.APPEND);
            sessionProgressed(dto, "Configuration File: " + job.getConfigurationPath(), GuiConstants.MessageType.APPEND);
            sessionProgressed(dto, "Output File: " + job.getOutputFilePath(), GuiConstants.MessageType.APPEND);
            sessionProgressed(dto, "Options: " + job.getOptions().toString() + "\n", GuiConstants.MessageType.APPEND);
        } else {
            sessionProgressed(dto, "Input File: " + job.getZipInputPath(), GuiConstants.MessageType.APPEND);
            // The decryption output name is the zip path without its last four characters plus
            // .txt.gz, so out/run1.zip is shown as out/run1.txt.gz.
            sessionProgressed(dto, "Output File: " + job.getZipInputPath().substring(0, job.getZipInputPath().length() - 4) + ".txt.gz\n", GuiConstants.MessageType.APPEND);
        }
    }

    public void jobCanceled(SessionDto dto, Job job, int jobNumber) {
        (dto.isExecutionSession() ? _exeJobPane : _decZipPane).updateJob(job.getID(), job.getStatus());
        int jobCount = dto.getJobs().size();

        // NAACCR*Prep logging...
        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " was canceled on " + GuiConstants.DATETIME_FORMAT.format(job.getTimeEnded()) + ".", GuiConstants.MessageType.APPEND);
        // Run time is logged only when the start time is above 0, so a job canceled before it
        // began gets no run-time line.
        if (job.getTimeStarted() > 0) {
            long totalTime = job.getTimeEnded() - job.getTimeStarted();
            String dayStr = "";
            // Whole days are counted apart from the time format. 90,000,000 ms gives 1 day and the
            // prefix "1 day, ", and 200,000,000 ms gives "2 days, ". Under one day there is no
            // prefix.
            long days = TimeUnit.MILLISECONDS.toDays(totalTime);
            if (days > 0)
                dayStr = days == 1 ? "1 day, " : days + " days, ";
            sessionProgressed(dto, "The run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)) + ".", GuiConstants.MessageType.APPEND);
        }
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " was canceled.");
    }

    /**
     * Always logs run time, since a finished job has both start and end times. The day prefix
     * follows the same rule as in jobCanceled.
     */
    public void jobFinished(SessionDto dto, Job job, int jobNumber) {
        long totalTime = job.getTimeEnded() - job.getTimeStarted();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);
        if (days > 0)
            dayStr = days == 1 ? "1 day, " : days + " days, ";
        (dto.isExecutionSession() ? _exeJobPane : _decZipPane).updateJob(job.getID(), job.getStatus());
        int jobCount = dto.getJobs().size();

        // NAACCR*Prep logging...
        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " finished on " + GuiConstants.DATETIME_FORMAT.format(job.getTimeEnded()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " finished.");
    }

    /**
     * Logs the end time and run time, then the job's failure reasons one line each through the
     * list overload.
     */
    public void jobFailed(SessionDto dto, Job job, int jobNumber) {
        long totalTime = job.getTimeEnded() - job.getTimeStarted();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);
        if (days > 0)
            dayStr = days == 1 ? "1 day, " : days + " days, ";
        (dto.isExecutionSession() ? _exeJobPane : _decZipPane).updateJob(job.getID(), job.getStatus());
        int jobCount = dto.getJobs().size();

        // NAACCR*Prep logging...
        sessionProgressed(dto, "\nJob #" + jobNumber + " of " + jobCount + " failed on " + GuiConstants.DATETIME_FORMAT.format(job.getTimeEnded()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)), GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "\nThe job failed for the following reason(s):", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, job.getReasonsFailed());
        sessionProgressed("Job #" + jobNumber + " of " + jobCount + " failed.");
    }

    /**
     * Both panes of a pair get the same saved list, and what each one shows depends on FieldPane.
     * The caption counts come from the right panes after loading.
     */
    private void loadConfiguration(ConfigurationDto dto, File file) {
        try {
            // The password is set first so the snapshot taken later includes it and the lock state
            // is right.
            _password = dto.getPassword();
            _leftRetainFldPnl.clear();
            _rightRetainFldPnl.clear();
            _leftCalcFldPnl.clear();
            _rightCalcFldPnl.clear();

            _leftRetainFldPnl.loadFields(dto.getRetainedFields());
            _rightRetainFldPnl.loadFields(dto.getRetainedFields());
            int count = _rightRetainFldPnl.getRowCount();
            _retainBtn.setText(String.format(RETAIN, count));
            _retainSelBtn.setText(String.format(RETAIN, count));

            _leftCalcFldPnl.loadFields(dto.getCalculatedFields());
            _rightCalcFldPnl.loadFields(dto.getCalculatedFields());
            count = _rightCalcFldPnl.getRowCount();
            _calcBtn.setText(String.format(CALCULATE, count));
            _calcSelBtn.setText(String.format(CALCULATE, count));

            _submissionTypeCb.setSelectedItem(dto.getOptionSubmissionType());
            _recordTypeCb.setSelectedItem(dto.getOptionRecordType());
            _dxRangeBeginCb.setSelectedItem(dto.getOptionDxBegin());
            _dxRangeEndCb.setSelectedItem(dto.getOptionDxEnd());
            _survivalCb.setSelectedItem(dto.getOptionSurvYear());

            // The snapshot is taken after every control is set, so a freshly loaded file compares
            // equal and checkForChanges does not prompt. If a combo lacks a saved value, its
            // selection does not change, and the snapshot records what is actually shown.
            _savedSettings = getCurrentSettings();

            _cfgFile = file;
            updateConfigurationPath();

            eventShowRetainControls();
            // Re-applies the lock state for the loaded password and refreshes button selection
            // states.
            setEnabledControls(true, true);
        } catch (Exception e) {
            UtilityFunctions.handleException(this, e);
        }
    }

    /**
     * Missing paths and folders get a file-not-found message, and existing files without the prep
     * extension go to handleInvalidFile. A read error is thrown to the caller, which reports the
     * path as invalid.
     */
    private void openConfigurationFile(String path) throws Exception {
        File file = new File(path);
        if (!file.exists() || file.isDirectory())
            UtilityFunctions.showMessageDialog(this, path + "\n\nFile not found.", GuiConstants.APP_TITLE, JOptionPane.ERROR_MESSAGE);
        else if (StringUtils.endsWithIgnoreCase(path, GuiConstants.EXT_PREP)) {
            ConfigurationDto dto = ConfigurationDto.readConfiguration(new File(path));
            loadConfiguration(dto, file);
        }
        // The file is invalid.
        else {
            UtilityFunctions.handleInvalidFile(this, path);
        }
    }

    /**
     * Returns YES_OPTION after writing, or CANCEL_OPTION when validation fails without writing.
     * checkForChanges passes that value on to its caller.
     */
    private int saveConfigurationFile(File file) throws Exception {
        ConfigurationDto dto = getCurrentSettings();
        List<String> errors = dto.getValidationErrors();
        if (errors.isEmpty()) {
            ConfigurationDto.writeConfiguration(dto, file);
            // The snapshot is rebuilt from what was written, the file becomes current, and the
            // status bar re-reads its modified time.
            _savedSettings = new ConfigurationDto(dto);

            _cfgFile = file;
            updateConfigurationPath();

            return JOptionPane.YES_OPTION;
        } else {
            UtilityFunctions.showMessageDialog(this, "One or more issues with the configuration prevented it from being saved.  See the following message(s) for details...\n\n" + StringUtils.join(errors, "\n"),
                    "Validation Error", JOptionPane.ERROR_MESSAGE);
            return JOptionPane.CANCEL_OPTION;
        }
    }

    private int saveConfigurationFileAs() throws Exception {
        ConfigurationDto dto = getCurrentSettings();
        List<String> errors = dto.getValidationErrors();
        if (errors.isEmpty()) {
            FileChooser fileChooser = UtilityFunctions.createFileChooser(JFileChooser.FILES_ONLY, "Select the file to replace or enter a new file name...", UtilityFunctions.createScaledIcon(GuiConstants.ICON_SAVE, 16, 16));
            // The chooser starts on a default file name in its current folder.
            fileChooser.setSelectedFile(UtilityFunctions.createDefaultFile(fileChooser.getCurrentDirectory()));
            fileChooser.addChoosableFileFilter(GuiConstants.PREP_EXT_FILTER);
            int result = JOptionPane.CANCEL_OPTION;
            if (fileChooser.showDialog(this, "Save") == FileChooser.APPROVE_OPTION) {
                String path = UtilityFunctions.getSelectedFilePathWithExtension(fileChooser);
                File file = new File(path);
                // Replacing an existing file needs a Yes. Any other answer returns CANCEL_OPTION
                // without writing, the same as closing the chooser.
                if (file.exists()) {
                    int option = UtilityFunctions.showConfirmDialog(this, "The file will be replaced, are you sure?", JOptionPane.YES_NO_OPTION);
                    if (option != JOptionPane.YES_OPTION)
                        return result;
                }

                ConfigurationDto.writeConfiguration(dto, file);
                _savedSettings = new ConfigurationDto(dto);

                _cfgFile = file;
                updateConfigurationPath();

                result = JOptionPane.YES_OPTION;
            }
            return result;
        } else {
            UtilityFunctions.showMessageDialog(this, "One or more issues with the current configuration settings prevented it from being saved.  See the following message(s) for details...\n\n" + StringUtils.join(errors, "\n"),
                    "Validation Error", JOptionPane.ERROR_MESSAGE);
            return JOptionPane.CANCEL_OPTION;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Disables editing for the run. The second flag keeps only the matching Cancel button live,
     * and the tab's log is replaced, so each session starts a fresh log.
     */
    public void sessionBegan(SessionDto dto) {
        setEnabledControls(false, dto.isExecutionSession());
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setText("The session began on " + GuiConstants.DATETIME_FORMAT.format(dto.getStartTime()) + ".\n");
    }

    public void sessionCanceled(SessionDto dto) {
        // Logs the end time and total run time with the same day prefix as the job methods, then
        // re-enables all controls.
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);
        if (days > 0)
            dayStr = days == 1 ? "1 day, " : days + " days, ";
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The session was canceled on " + GuiConstants.DATETIME_FORMAT.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed("The session was canceled.");
        setEnabledControls(true, true);
    }

    public void sessionFinished(SessionDto dto) {
        // Same layout as sessionCanceled, with finished in place of canceled.
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);
        if (days > 0)
            dayStr = days == 1 ? "1 day, " : days + " days, ";
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The session finished on " + GuiConstants.DATETIME_FORMAT.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed("The session finished.");
        setEnabledControls(true, true);
    }

    public void sessionFailed(SessionDto dto, List<String> reasons) {
        // Logs the end time, run time and each failure reason, then re-enables all controls.
        long totalTime = dto.getEndTime() - dto.getStartTime();
        String dayStr = "";
        long days = TimeUnit.MILLISECONDS.toDays(totalTime);
        if (days > 0)
            dayStr = days == 1 ? "1 day, " : days + " days, ";
        sessionProgressed(dto, "\n" + StringUtils.repeat("*", 148) + "\n", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The session failed on " + GuiConstants.DATETIME_FORMAT.format(dto.getEndTime()) + ".", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "The total run time was " + dayStr + GuiConstants.TIME_FORMAT.format(new Date(totalTime)), GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, "\nThe session failed for the following reason(s):", GuiConstants.MessageType.APPEND);
        sessionProgressed(dto, reasons);
        sessionProgressed("The session failed.");
        setEnabledControls(true, true);
    }

    public void sessionProgressed(String message) {
        _progressLbl.setText(message);
    }

    public void sessionProgressed(SessionDto dto, List<String> messages) {
        for (String message : messages)
            sessionProgressed(dto, message, GuiConstants.MessageType.APPEND);
    }

    /**
     * Replaces everything from the last occurrence of delim to the end with message plus a
     * newline, and appends when delim is absent. Log "Reading 10%" with delim "Reading" and
     * message "Reading 20%" becomes "Reading 20%\n". A null delim rewrites the text unchanged.
     */
    public void sessionProgressed(SessionDto dto, String message, String delim) {
        String progressText = (dto.isExecutionSession() ? _exeLogTA : _decLogTA).getText();
        if (delim != null) {
            int lastIndex = progressText.lastIndexOf(delim);
            if (lastIndex == -1)
                progressText += message + "\n";
            else
                progressText = progressText.substring(0, lastIndex) + message + "\n";
        }
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setIgnoreRepaint(true);
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setText(progressText);
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setCaretPosition((dto.isExecutionSession() ? _exeLogTA : _decLogTA).getText().length());
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setIgnoreRepaint(false);
    }

    /**
     * APPEND adds a line. BACKSPACE first drops the last two characters, so "Working.\n" becomes
     * "Working" followed by the message and a newline. PROGRESS changes only the status label, and
     * the log is rewritten unchanged. BACKSPACE on text shorter than two characters throws.
     */
    public void sessionProgressed(SessionDto dto, String message, GuiConstants.MessageType type) {
        String progressText = (dto.isExecutionSession() ? _exeLogTA : _decLogTA).getText();
        if (type == GuiConstants.MessageType.APPEND) {
            progressText += message + "\n";
        } else if (type == GuiConstants.MessageType.BACKSPACE) {
            progressText = progressText.substring(0, progressText.length() - 2);
            progressText += message + "\n";
        } else if (type == GuiConstants.MessageType.PROGRESS) {
            sessionProgressed(message);
        }
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setIgnoreRepaint(true);
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setText(progressText);
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setCaretPosition((dto.isExecutionSession() ? _exeLogTA : _decLogTA).getText().length());
        (dto.isExecutionSession() ? _exeLogTA : _decLogTA).setIgnoreRepaint(false);
    }

    /**
     * enabled false means a session is running, and isExecutionSession then picks which Cancel
     * button stays live. The editors also need the configuration unlocked, and the colors follow
     * that same rule.
     */
    public void setEnabledControls(boolean enabled, boolean isExecutionSession) {
        boolean isUnlocked = !getCurrentSettings().isPasswordProtected();
        // A VPR submission keeps the DX begin year and its label active even while locked. The DX
        // end year follows the lock alone.
        boolean isVPR = getCurrentSettings().getOptionSubmissionType().equals(SubmissionTypeComboBoxFactory.VPR_OPTION);

        Color backColor = enabled && isUnlocked ? Color.WHITE : GuiConstants.COLOR_DISABLED_BACKGROUND;
        Color textColor = enabled && isUnlocked ? Color.BLACK : GuiConstants.COLOR_DISABLED_TEXT;
        Color labelColor = enabled && isUnlocked ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL;
        Color labelColorVPR = enabled && (isUnlocked || isVPR) ? Color.DARK_GRAY : GuiConstants.COLOR_DISABLED_LABEL;
        Color bordColor = enabled && isUnlocked ? GuiConstants.COLOR_COMPONENT_BORDER : GuiConstants.COLOR_DISABLED_BORDER;

        // Configuration buttons...
        _newBtn.setEnabled(enabled);
        _openBtn.setEnabled(enabled);
        _saveBtn.setEnabled(enabled);
        _saveAsBtn.setEnabled(enabled);
        // While idle, exactly one of Lock and Unlock is enabled, depending on whether a password
        // is stored.
        _lockBtn.setEnabled(enabled && isUnlocked);
        _unlockBtn.setEnabled(enabled && !isUnlocked);

        // Retain (Fields to Keep) controls...
        _retainHdr.setEnabled(enabled && isUnlocked);
        _leftRetainFldPnl.setEnabled(enabled && isUnlocked);
        _rightRetainFldPnl.setEnabled(enabled && isUnlocked);
        _retainMoveLeftBtn.setEnabled(enabled && isUnlocked);
        _retainMoveRightBtn.setEnabled(enabled && isUnlocked);

        // Calculate (Algorithm) controls...
        _calcHdr.setEnabled(enabled && isUnlocked);
        _leftCalcFldPnl.setEnabled(enabled && isUnlocked);
        _rightCalcFldPnl.setEnabled(enabled && isUnlocked);
        _calcMoveLeftBtn.setEnabled(enabled && isUnlocked);
        _calcMoveRightBtn.setEnabled(enabled && isUnlocked);

        // Configuration options...
        _cfgOptionsHdr.setEnabled(enabled && isUnlocked);
        _recordTypeLbl.setForeground(labelColor);
        _recordTypeCb.setEnabled(enabled && isUnlocked);
        _submissionTypeLbl.setForeground(labelColor);
        _submissionTypeCb.setEnabled(enabled && isUnlocked);
        _dxRangeLbl.setForeground(labelColorVPR);
        _dxRangeBeginCb.setEnabled(enabled && (isUnlocked || isVPR));
        _dxRangeEndCb.setEnabled(enabled && isUnlocked);
        _survivalLbl.setForeground(labelColor);
        _survivalCb.setEnabled(enabled && isUnlocked);

        // Execution control panel...
        _exeInputBtn.setEnabled(enabled);
        _exeInputBtn.setToolTipText(enabled ? TOOLTIP_INPUT : null);
        _exeAddJobBtn.setEnabled(enabled);
        _exeAddJobBtn.setToolTipText(enabled ? TOOLTIP_ADD_JOB : null);
        // Edit and Remove also need a selected row, the same rule as
        // checkIfRemoveExecutionJobsButtonShouldBeEnabled.
        _exeEditJobBtn.setEnabled(enabled && _exeJobPane.hasSelectedRows());
        _exeEditJobBtn.setToolTipText(enabled && _exeJobPane.hasSelectedRows() ? TOOLTIP_EDIT_JOB : null);
        _exeRemoveJobBtn.setEnabled(enabled && _exeJobPane.hasSelectedRows());
        _exeRemoveJobBtn.setToolTipText(enabled && _exeJobPane.hasSelectedRows() ? TOOLTIP_REMOVE_JOB : null);
        _exeRunBtn.setEnabled(enabled);
        // Cancel is live only during a session of its own kind.
        _exeCancelBtn.setEnabled(!enabled && isExecutionSession);
        _exeInputHdr.setEnabled(enabled);
        _exeInputBrowseBtn.setEnabled(enabled);
        _exeInputClearBtn.setEnabled(enabled);
        _exeInputLocTf.setBackground(backColor);
        _exeInputLocTf.setForeground(textColor);
        _exeInputLocTf.setBorder(UtilityFunctions.createBorderForTextField(bordColor));
        _exeInputLocTf.setToolTipText(enabled ? TOOLTIP_INPUT : null);
        // The path fields stay unfocusable in every state, so they can be changed only through
        // browse and clear.
        _exeInputLocTf.setFocusable(false);
        _exeInputLocTf.setRequestFocusEnabled(false);
        _exeJobHdr.setEnabled(enabled);
        _exeJobPane.setEnabled(enabled);
        _exeLogHdr.setEnabled(enabled);
        _exeLogTA.setBackground(backColor);
        _exeLogTA.setForeground(textColor);
        _exeLogTA.setBorder(BorderFactory.createMatteBorder(2, 3, 2, 3, backColor));
        _exeLogTA.setFocusable(enabled);
        _exeLogTA.setRequestFocusEnabled(enabled);

        // Decryption control panel...
        _decRsaBtn.setEnabled(enabled);
        _decRsaBtn.setToolTipText(enabled ? TOOLTIP_RSA : null);
        _decAddZipBtn.setEnabled(enabled);
        _decAddZipBtn.setToolTipText(enabled ? TOOLTIP_ADD_ZIP : null);
        _decRemoveZipBtn.setEnabled(enabled && _decZipPane.hasSelectedRows());
        _decRemoveZipBtn.setToolTipText(enabled && _decZipPane.hasSelectedRows() ? TOOLTIP_REMOVE_ZIP : null);
        _decRunBtn.setEnabled(enabled);
        _decCancelBtn.setEnabled(!enabled && !isExecutionSession);
        _decRsaHdr.setEnabled(enabled);
        _decRsaBrowseBtn.setEnabled(enabled);
        _decRsaClearBtn.setEnabled(enabled);
        _decRsaLocTf.setBackground(backColor);
        _decRsaLocTf.setForeground(textColor);
        _decRsaLocTf.setBorder(UtilityFunctions.createBorderForTextField(bordColor));
        _decRsaLocTf.setToolTipText(enabled ? TOOLTIP_RSA : null);
        _decRsaLocTf.setFocusable(false);
        _decRsaLocTf.setRequestFocusEnabled(false);
        _decZipHdr.setEnabled(enabled);
        _decZipPane.setEnabled(enabled);
        _decLogHdr.setEnabled(enabled);
        _decLogTA.setBackground(backColor);
        _decLogTA.setForeground(textColor);
        _decLogTA.setBorder(BorderFactory.createMatteBorder(2, 3, 2, 3, backColor));
        _decLogTA.setFocusable(enabled);
        _decLogTA.setRequestFocusEnabled(enabled);
    }

    /**
     * Environment setup and frame construction happen before the single-instance check. A second
     * copy therefore builds a frame that it never shows before isFirstInstance exits the process.
     */
    private static void startApplication(List<String> filesToOpen, boolean showDecryptionTab) {
        SeerGuiUtils.setupGuiEnvForSeerProject();

        MainFrame frame = createInstance(showDecryptionTab);
        if (frame.isFirstInstance(filesToOpen)) {
            // Only the first copy sets the size and shows the frame, and it does so on the event
            // thread.
            frame.setPreferredSize(new Dimension(917, 583));
            frame.setMinimumSize(new Dimension(917, 583));
            SwingUtilities.invokeLater(() -> SeerGuiUtils.showAndPosition(frame, null, true, true));
        }
    }

    private void updateConfigurationPath() {
        // The modified time is read from disk on each call, so after a save it shows the new write
        // time.
        if (_cfgFile == null) {
            _cfgFilePathLbl.setText(NEW_CONFIG);
            _cfgFileModifiedLbl.setVisible(false);
        } else {
            _cfgFilePathLbl.setText(_cfgFile.getAbsolutePath());
            _cfgFileModifiedLbl.setText("Last Modified:  " + GuiConstants.DATETIME_FORMAT.format(_cfgFile.lastModified()));
            _cfgFileModifiedLbl.setVisible(true);
        }
    }

    /**
     * Unlock starts disabled, but setEnabledControls sets the real states after construction. Each
     * button carries the command that actionPerformed routes on.
     */
    private JPanel zzBuildConfigurationButtonPanel() {
        _newBtn = new RibbonButton(GuiConstants.ICON_NEW_CFG, GuiConstants.ICON_NEW_CFG_DISABLED, "<html><center>New<br><p style=\"margin-top:-2;\">Config</p></center></html>", "new", this, 52);
        _newBtn.setEnabled(true);
        _openBtn = new RibbonButton(GuiConstants.ICON_OPEN_CFG, GuiConstants.ICON_OPEN_CFG_DISABLED, "<html><center>Load<br><p style=\"margin-top:-2;\">Config</p></center></html>", "open", this, 52);
        _openBtn.setEnabled(true);
        _saveBtn = new RibbonButton(GuiConstants.ICON_SAVE, GuiConstants.ICON_SAVE_DISABLED, "<html><center>Save<br><p style=\"margin-top:-2;\">Config</p></center></html>", "save", this, 52);
        _saveBtn.setEnabled(true);
        _saveAsBtn = new RibbonButton(GuiConstants.ICON_SAVE_AS, GuiConstants.ICON_SAVE_AS_DISABLED, "<html><center>Save<br><p style=\"margin-top:-2;\">As...</p></center></html>", "save-as", this, 52);
        _saveAsBtn.setEnabled(true);
        _lockBtn = new RibbonButton(GuiConstants.ICON_LOCK, GuiConstants.ICON_LOCK_DISABLED, "<html><center>Lock<br><p style=\"margin-top:-2;\">Config</p></center></html>", "lock", this, 52);
        _lockBtn.setEnabled(true);
        _unlockBtn = new RibbonButton(GuiConstants.ICON_UNLOCK, GuiConstants.ICON_UNLOCK_DISABLED, "<html><center>Unlock<br><p style=\"margin-top:-2;\">Config</p></center></html>", "unlock", this, 52);
        _unlockBtn.setEnabled(false);

        JPanel buttonPnl = SeerGuiUtils.createPanel();
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));
        buttonPnl.add(_newBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_openBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_saveBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_saveAsBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_lockBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_unlockBtn);
        return buttonPnl;
    }

    private JPanel zzBuildConfigurationControlPanel() {
        // Two buttons per group: the plain one has a command that switches groups, and the Sel one
        // has none and marks the active group. Retain starts active and Calculate hidden.
        _calcBtn = UtilityFunctions.createTabButton(String.format(CALCULATE, 0), "show-calculate", null, this, GroupBorder.Sides.ALL);
        _calcBtn.setVisible(true);
        _calcSelBtn = UtilityFunctions.createTabButton(String.format(CALCULATE, 0), null, null, this, GroupBorder.Sides.ALL);
        _calcSelBtn.setVisible(false);
        _retainBtn = UtilityFunctions.createTabButton(String.format(RETAIN, 0), "show-retain", null, this, GroupBorder.Sides.BLT);
        _retainBtn.setVisible(false);
        _retainSelBtn = UtilityFunctions.createTabButton(String.format(RETAIN, 0), null, null, this, GroupBorder.Sides.BLT);
        _retainSelBtn.setVisible(true);

        // Build up the button panel...
        JPanel btnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        btnPnl.setBorder(BorderFactory.createEmptyBorder(8, 0, 5, 0));
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        btnPnl.add(_retainBtn);
        btnPnl.add(_retainSelBtn);
        btnPnl.add(_calcBtn);
        btnPnl.add(_calcSelBtn);

        // Create the retained fields panel...
        _retainHdr = new HeaderPanel("Move the fields you would like to retain to the list on the right");
        _retainHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _leftRetainFldPnl = new FieldPane(FieldPane.ID.NAACCR_LEFT, new HashSet<>(), this);
        _rightRetainFldPnl = new FieldPane(FieldPane.ID.NAACCR_RIGHT, new HashSet<>(), this);
        // Every list takes the left retain pane's preferred size, so all four panes start the same
        // size.
        _rightRetainFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());
        _retainMoveRightBtn = UtilityFunctions.createArrowButton(true, "move-retain-right", this);
        _retainMoveLeftBtn = UtilityFunctions.createArrowButton(false, "move-retain-left", this);
        _retainBtnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _retainBtnPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        _retainBtnPnl.add(_retainMoveRightBtn, c);
        c.gridy = 1;
        _retainBtnPnl.add(Box.createVerticalStrut(12), c);
        c.gridy = 2;
        _retainBtnPnl.add(_retainMoveLeftBtn, c);

        // Create the calculated fields panel...
        _calcHdr = new HeaderPanel("Move the fields you would like to calculate to the list on the right");
        _calcHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _leftCalcFldPnl = new FieldPane(FieldPane.ID.ALGORITHMS_LEFT, new HashSet<>(), this);
        _rightCalcFldPnl = new FieldPane(FieldPane.ID.ALGORITHMS_RIGHT, new HashSet<>(), this);
        _leftCalcFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());
        _rightCalcFldPnl.setPreferredSize(_leftRetainFldPnl.getPreferredSize());
        _calcMoveRightBtn = UtilityFunctions.createArrowButton(true, "move-calc-right", this);
        _calcMoveLeftBtn = UtilityFunctions.createArrowButton(false, "move-calc-left", this);
        _calcBtnPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        _calcBtnPnl.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        _calcBtnPnl.add(_calcMoveRightBtn, c);
        c.gridy = 1;
        _calcBtnPnl.add(Box.createVerticalStrut(12), c);
        c.gridy = 2;
        _calcBtnPnl.add(_calcMoveLeftBtn, c);
        _calcHdr.setVisible(false);
        _leftCalcFldPnl.setVisible(false);
        _rightCalcFldPnl.setVisible(false);
        _calcBtnPnl.setVisible(false);

        // Retain and calculated fields panels...
        JPanel innerPnl = UtilityFunctions.createRoundPanel();
        {
            // Rows: 0 holds the group buttons across three columns, 1 and 3 the headers, and 2 and
            // 4 the lists with the arrow column between them. Only one group is visible, and
            // hidden components take no space in GridBagLayout.
            innerPnl.setLayout(new GridBagLayout());
            c = new GridBagConstraints();
            c.weightx = 1;
            c.weighty = 0;
            c.fill = GridBagConstraints.BOTH;

            // Top row (the toolbar above the Retained Fields area)...
            c.gridwidth = 3;
            innerPnl.add(btnPnl, c);

            // Second row (the Fields To Retain list area)...
            c.gridy = 1;
            innerPnl.add(_retainHdr, c);
            c.gridwidth = 1;
            c.gridy = 2;
            c.weighty = 1;
            innerPnl.add(_leftRetainFldPnl, c);
            c.gridx = 1;
            // Weight 0 keeps the arrow column at its natural width while both lists share any
            // extra width.
            c.weightx = 0;
            innerPnl.add(_retainBtnPnl, c);
            c.gridx = 2;
            c.weightx = 1;
            innerPnl.add(_rightRetainFldPnl, c);

            // Third row (the Fields To Calculate area)...
            c.weighty = 0;
            c.gridx = 0;
            c.gridwidth = 3;
            c.gridy = 3;
            innerPnl.add(_calcHdr, c);
            c.weighty = 1;
            c.gridwidth = 1;
            c.gridy = 4;
            innerPnl.add(_leftCalcFldPnl, c);
            c.gridx = 1;
            c.weightx = 0;
            innerPnl.add(_calcBtnPnl, c);
            c.gridx = 2;
            c.weightx = 1;
            innerPnl.add(_rightCalcFldPnl, c);
        }

        // Center panel...
        JPanel centerPnl = SeerGuiUtils.createPanel();
        {
            centerPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
            centerPnl.add(innerPnl, BorderLayout.CENTER);
        }

        // South panel...
        JPanel southPnl = UtilityFunctions.createRoundPanel();
        {
            southPnl.add(zzBuildConfigurationOptionsPanel(), BorderLayout.CENTER);
        }

        // Content panel...
        JPanel ctrlPnl = SeerGuiUtils.createPanel(new GridBagLayout());
        {
            c = new GridBagConstraints();
            // Puts 12 pixels above both the lists block and the options block. Only the lists
            // block grows when the window is resized.
            c.insets = new Insets(12, 0, 0, 0);
            c.fill = GridBagConstraints.BOTH;

            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            ctrlPnl.add(innerPnl, c);

            c.gridy = 1;
            c.weightx = 0;
            c.weighty = 0;
            ctrlPnl.add(southPnl, c);
        }
        return ctrlPnl;
    }

    /**
     * Builds the option controls in one row. WEST placement and the trailing glue keep them at
     * their natural widths instead of stretching.
     */
    private JPanel zzBuildConfigurationOptionsPanel() {
        _cfgOptionsHdr = new HeaderPanel("Configuration Options");
        _cfgOptionsHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _submissionTypeLbl = UtilityFunctions.createLabel("Submission Type");
        _submissionTypeCb = SubmissionTypeComboBoxFactory.create();
        _recordTypeLbl = UtilityFunctions.createLabel("Record Type");
        _recordTypeCb = RecordTypeComboBoxFactory.create();
        _dxRangeLbl = UtilityFunctions.createLabel("DX Years");
        _dxRangeBeginCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.DX_BEGIN);
        _dxRangeEndCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.DX_END);
        JLabel dashLbl = UtilityFunctions.createLabel("-", GuiConstants.COLOR_DISABLED_LABEL);
        _survivalLbl = UtilityFunctions.createLabel("Survival Cutoff");
        _survivalCb = YearComboBoxFactory.create(YearComboBoxFactory.DefaultYear.SURVIVAL);
        JPanel boxPnl = SeerGuiUtils.createPanel();
        boxPnl.setLayout(new BoxLayout(boxPnl, BoxLayout.X_AXIS));
        boxPnl.add(_submissionTypeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_submissionTypeCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_recordTypeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_recordTypeCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_dxRangeLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_dxRangeBeginCb);
        boxPnl.add(Box.createHorizontalStrut(8));
        boxPnl.add(dashLbl);
        boxPnl.add(Box.createHorizontalStrut(8));
        boxPnl.add(_dxRangeEndCb);
        boxPnl.add(Box.createHorizontalStrut(24));
        boxPnl.add(_survivalLbl);
        boxPnl.add(Box.createHorizontalStrut(12));
        boxPnl.add(_survivalCb);
        boxPnl.add(Box.createHorizontalGlue());
        JPanel northPnl = SeerGuiUtils.createPanel();
        JPanel inner = SeerGuiUtils.createPanel();
        northPnl.add(_cfgOptionsHdr, BorderLayout.NORTH);
        northPnl.add(inner, BorderLayout.CENTER);
        inner.add(boxPnl, BorderLayout.WEST);

        JPanel optionsPnl = SeerGuiUtils.createPanel();
        optionsPnl.add(northPnl, BorderLayout.NORTH);
        return optionsPnl;
    }

    private JPanel zzBuildControlPanelContainer() {
        JPanel contentPnl = SeerGuiUtils.createPanel();
        contentPnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // All three panels are built now so their fields exist, but only the configuration panel
        // is added. The tab listener swaps in the others.
        _cfgCtrlPnl = zzBuildConfigurationControlPanel();
        _exeCtrlPnl = zzBuildExecutionControlPanel();
        _exeCtrlPnl.setVisible(false);
        _decCtrlPnl = zzBuildDecryptionControlPanel();
        _decCtrlPnl.setVisible(false);

        contentPnl.add(_cfgCtrlPnl, BorderLayout.CENTER);
        return contentPnl;
    }

    private JPanel zzBuildDecryptionButtonPanel() {
        _decRsaBtn = new RibbonButton(GuiConstants.ICON_UNLOCK, GuiConstants.ICON_UNLOCK_DISABLED, "<html><center>Provide<br><p style=\"margin-top:-2;\">RSA Key</p></center></html>", "choose-rsa", this, 52);
        _decRsaBtn.setEnabled(true);
        _decAddZipBtn = new RibbonButton(GuiConstants.ICON_ADD_ZIP, GuiConstants.ICON_ADD_ZIP_DISABLED, "<html><center>Add<br><p style=\"margin-top:-2;\">Zip File</p></center></html>", "add-zip", this, 52);
        _decAddZipBtn.setEnabled(true);
        _decRemoveZipBtn = new RibbonButton(GuiConstants.ICON_REMOVE_ZIP, GuiConstants.ICON_REMOVE_ZIP_DISABLED, "<html><center>Remove<br><p style=\"margin-top:-2;\">Zip File</p></center></html>", "remove-zip", this, 52);
        // Remove waits for a selected zip, and Cancel waits for a running decryption.
        _decRemoveZipBtn.setEnabled(false);
        _decRunBtn = new RibbonButton(GuiConstants.ICON_START_SESSION, GuiConstants.ICON_START_SESSION_DISABLED, "<html><center>Decrypt<br><p style=\"margin-top:-2;\">Files</p></center></html>", "run-dec-session", this, 52);
        _decRunBtn.setEnabled(true);
        _decCancelBtn = new RibbonButton(GuiConstants.ICON_STOP_SESSION, GuiConstants.ICON_STOP_SESSION_DISABLED, "<html><center>Cancel<br><p style=\"margin-top:-2;\">All</p></center></html>", "cancel-session", this, 52);
        _decCancelBtn.setEnabled(false);

        JPanel buttonPnl = SeerGuiUtils.createPanel();
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));
        buttonPnl.add(_decRsaBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_decAddZipBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_decRemoveZipBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_decRunBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_decCancelBtn);
        return buttonPnl;
    }

    private JPanel zzBuildDecryptionControlPanel() {
        _decRsaHdr = new HeaderPanel("Provide the RSA private key location");
        _decRsaHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _decRsaLocTf = UtilityFunctions.createTextField();
        _decRsaLocTf.setToolTipText(TOOLTIP_INPUT);
        _decRsaBtn.setToolTipText(_decRsaLocTf.getToolTipText());
        _decRsaBrowseBtn = UtilityFunctions.createBrowseButton("choose-rsa", this);
        _decRsaClearBtn = UtilityFunctions.createClearButton(e -> _decRsaLocTf.setText(""), "Clear");
        JPanel rsaPnl = SeerGuiUtils.createPanel();
        rsaPnl.setLayout(new BoxLayout(rsaPnl, BoxLayout.X_AXIS));
        rsaPnl.add(_decRsaLocTf);
        rsaPnl.add(_decRsaBrowseBtn);
        rsaPnl.add(_decRsaClearBtn);
        JPanel rsaRnd = UtilityFunctions.createRoundPanel();
        rsaRnd.setLayout(new BoxLayout(rsaRnd, BoxLayout.Y_AXIS));
        rsaRnd.add(_decRsaHdr);
        rsaRnd.add(rsaPnl);

        // Create the job pane...
        _decZipHdr = new HeaderPanel("Add one or more NAACCR*Prep zip files to the queue");
        _decZipHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _decZipPane = new DecryptJobPane(this);
        JPanel jobRnd = UtilityFunctions.createRoundPanel();
        // Each side of the split pane has a minimum height of 100, so the divider cannot collapse
        // either one.
        jobRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));
        jobRnd.add(_decZipHdr, BorderLayout.NORTH);
        jobRnd.add((Component) _decZipPane, BorderLayout.CENTER);

        // Weld together the top half of the panel...
        JPanel northPnl = SeerGuiUtils.createPanel();
        northPnl.setLayout(new BoxLayout(northPnl, BoxLayout.Y_AXIS));
        northPnl.add(Box.createVerticalStrut(12));
        northPnl.add(rsaRnd);
        northPnl.add(Box.createVerticalStrut(12));

        // Build the results pane...
        _decLogHdr = new HeaderPanel("Decryption Log");
        _decLogHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _decLogTA = UtilityFunctions.createTextArea();
        _decLogTA.setText("Information will be displayed here when the decryption process begins.");
        JScrollPane jsp = new JScrollPane(_decLogTA);
        jsp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER));
        JPanel decLogRnd = UtilityFunctions.createRoundPanel();
        decLogRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));
        decLogRnd.add(_decLogHdr, BorderLayout.NORTH);
        decLogRnd.add(jsp, BorderLayout.CENTER);

        // Build the divider...
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobRnd, decLogRnd);
        splitPane.setBackground(GuiConstants.COLOR_GRAY_230);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(12);
        // The divider starts 150 pixels from the top, which sets the job queue's first height.
        splitPane.setDividerLocation(150);

        // Weld together the entire control panel...
        JPanel ctrlPnl = SeerGuiUtils.createPanel();
        ctrlPnl.add(northPnl, BorderLayout.NORTH);
        ctrlPnl.add(splitPane, BorderLayout.CENTER);
        return ctrlPnl;
    }

    private JPanel zzBuildExecutionButtonPanel() {
        _exeInputBtn = new RibbonButton(GuiConstants.ICON_SET_INPUT, GuiConstants.ICON_SET_INPUT_DISABLED, "<html><center>Specify<br><p style=\"margin-top:-2;\">Input</p></center></html>", "choose-input", this, 52);
        _exeInputBtn.setEnabled(true);
        _exeAddJobBtn = new RibbonButton(GuiConstants.ICON_ADD_JOB, GuiConstants.ICON_ADD_JOB_DISABLED, "<html><center>Add<br><p style=\"margin-top:-2;\">Job</p></center></html>", "add-job", this, 52);
        _exeAddJobBtn.setEnabled(true);
        _exeEditJobBtn = new RibbonButton(GuiConstants.ICON_EDIT_JOB, GuiConstants.ICON_EDIT_JOB_DISABLED, "<html><center>Edit<br><p style=\"margin-top:-2;\">Job</p></center></html>", "edit-job", this, 52);
        // Edit and Remove wait for a selected job, and Cancel waits for a running export.
        _exeEditJobBtn.setEnabled(false);
        _exeRemoveJobBtn = new RibbonButton(GuiConstants.ICON_REMOVE_JOB, GuiConstants.ICON_REMOVE_JOB_DISABLED, "<html><center>Remove<br><p style=\"margin-top:-2;\">Job</p></center></html>", "remove-job", this, 52);
        _exeRemoveJobBtn.setEnabled(false);
        _exeRunBtn = new RibbonButton(GuiConstants.ICON_START_SESSION, GuiConstants.ICON_START_SESSION_DISABLED, "<html><center>Export<br><p style=\"margin-top:-2;\">Data</p></center></html>", "run-exe-session", this, 52);
        _exeRunBtn.setEnabled(true);
        _exeCancelBtn = new RibbonButton(GuiConstants.ICON_STOP_SESSION, GuiConstants.ICON_STOP_SESSION_DISABLED, "<html><center>Cancel<br><p style=\"margin-top:-2;\">Export</p></center></html>", "cancel-session", this, 52);
        _exeCancelBtn.setEnabled(false);

        JPanel buttonPnl = SeerGuiUtils.createPanel();
        buttonPnl.setLayout(new BoxLayout(buttonPnl, BoxLayout.Y_AXIS));
        buttonPnl.add(_exeInputBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_exeAddJobBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_exeEditJobBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_exeRemoveJobBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_exeRunBtn);
        buttonPnl.add(Box.createVerticalStrut(6));
        buttonPnl.add(_exeCancelBtn);
        return buttonPnl;
    }

    private JPanel zzBuildExecutionControlPanel() {
        _exeInputHdr = new HeaderPanel("Specify the input file location");
        _exeInputHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _exeInputLocTf = UtilityFunctions.createTextField();
        _exeInputLocTf.setToolTipText(TOOLTIP_INPUT);
        _exeInputBtn.setToolTipText(_exeInputLocTf.getToolTipText());
        _exeInputBrowseBtn = UtilityFunctions.createBrowseButton("choose-input", this);
        _exeInputClearBtn = UtilityFunctions.createClearButton(e -> _exeInputLocTf.setText(""), "Clear");
        JPanel inputPnl = SeerGuiUtils.createPanel();
        inputPnl.setLayout(new BoxLayout(inputPnl, BoxLayout.X_AXIS));
        inputPnl.add(_exeInputLocTf);
        inputPnl.add(_exeInputBrowseBtn);
        inputPnl.add(_exeInputClearBtn);
        JPanel inputRnd = UtilityFunctions.createRoundPanel();
        inputRnd.setLayout(new BoxLayout(inputRnd, BoxLayout.Y_AXIS));
        inputRnd.add(_exeInputHdr);
        inputRnd.add(inputPnl);

        // Create the job pane...
        _exeJobHdr = new HeaderPanel("Add one or more jobs to the queue");
        _exeJobHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // The pane receives this frame, and the frame exposes
        // checkIfRemoveExecutionJobsButtonShouldBeEnabled for selection changes.
        _exeJobPane = new ExeJobPane(this);
        JPanel jobRnd = UtilityFunctions.createRoundPanel();
        jobRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));
        jobRnd.add(_exeJobHdr, BorderLayout.NORTH);
        jobRnd.add((Component) _exeJobPane, BorderLayout.CENTER);

        // Weld together the top half of the panel...
        JPanel northPnl = SeerGuiUtils.createPanel();
        northPnl.setLayout(new BoxLayout(northPnl, BoxLayout.Y_AXIS));
        northPnl.add(Box.createVerticalStrut(12));
        northPnl.add(inputRnd);
        northPnl.add(Box.createVerticalStrut(12));

        // Build the results pane...
        _exeLogHdr = new HeaderPanel("Execution Log");
        _exeLogHdr.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        _exeLogTA = UtilityFunctions.createTextArea();
        _exeLogTA.setText("Information will be displayed here when the export process begins.");
        JScrollPane jsp = new JScrollPane(_exeLogTA);
        jsp.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GuiConstants.COLOR_COMPONENT_BORDER));
        JPanel exeLogRnd = UtilityFunctions.createRoundPanel();
        exeLogRnd.setMinimumSize(new Dimension(jobRnd.getMinimumSize().width, 100));
        exeLogRnd.add(_exeLogHdr, BorderLayout.NORTH);
        exeLogRnd.add(jsp, BorderLayout.CENTER);

        // Build the divider...
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jobRnd, exeLogRnd);
        splitPane.setBackground(GuiConstants.COLOR_GRAY_230);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setDividerSize(12);
        // Same split as the decryption tab: minimum heights of 100 and a divider starting at 150
        // pixels.
        splitPane.setDividerLocation(150);

        // Weld together the entire control panel...
        JPanel ctrlPnl = SeerGuiUtils.createPanel();
        ctrlPnl.add(northPnl, BorderLayout.NORTH);
        ctrlPnl.add(splitPane, BorderLayout.CENTER);
        return ctrlPnl;
    }

    /**
     * The left side shows the configuration path and, once a file is current, its modified time.
     * The right side holds the progress label, hidden until a run tab is chosen. The bar is 29
     * pixels tall.
     */
    private JPanel zzBuildStatusPanel() {
        _cfgFilePathLbl = UtilityFunctions.createLabel(NEW_CONFIG, GuiConstants.COLOR_DISABLED_TEXT);
        _cfgFilePathLbl.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));
        _cfgFileModifiedLbl = UtilityFunctions.createLabel("", GuiConstants.COLOR_DISABLED_TEXT);
        _cfgFileModifiedLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        _cfgFileModifiedLbl.setVisible(false);
        _progressLbl = UtilityFunctions.createLabel("Standing by ...", GuiConstants.COLOR_DISABLED_TEXT);
        _progressLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
        _progressLbl.setVisible(false);

        JPanel statusInnerPnl = SeerGuiUtils.createPanel();
        statusInnerPnl.add(_cfgFilePathLbl, BorderLayout.WEST);
        statusInnerPnl.add(_cfgFileModifiedLbl, BorderLayout.EAST);

        JPanel statusPnl = SeerGuiUtils.createPanel();
        statusPnl.setBackground(Color.WHITE);
        statusPnl.setOpaque(true);
        statusPnl.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, GuiConstants.COLOR_COMPONENT_BORDER));
        statusPnl.setPreferredSize(new Dimension(statusInnerPnl.getPreferredSize().width, 29));
        statusPnl.add(statusInnerPnl, BorderLayout.CENTER);
        statusPnl.add(_progressLbl, BorderLayout.EAST);
        return statusPnl;
    }

    private JPanel zzBuildTabPanel(boolean showDecryptionTab) {
        JTabbedPane jtp = new JTabbedPane();
        jtp.setMinimumSize(new Dimension(333, 29));
        jtp.setMaximumSize(new Dimension(333, 29));
        jtp.setFocusable(false);
        jtp.setUI(new FlatTabPaneUI());

        // Tabs hold empty placeholder panels, and the real content lives in _ctrlPnlContainer,
        // which the listener swaps.
        jtp.add("Configuration", new JPanel());
        JLabel cfgLbl = new JLabel("Configuration");
        cfgLbl.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG, 16, 16));
        cfgLbl.setDisabledIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_CFG_DISABLED, 16, 16));
        cfgLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        cfgLbl.setHorizontalAlignment(SwingConstants.CENTER);
        cfgLbl.setVerticalAlignment(SwingConstants.CENTER);
        jtp.setTabComponentAt(0, cfgLbl);

        jtp.add("Execution", new JPanel());
        JLabel exeLbl = new JLabel("Execution");
        exeLbl.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_START_SESSION, 16, 16));
        exeLbl.setDisabledIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_START_SESSION_DISABLED, 16, 16));
        exeLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        exeLbl.setHorizontalAlignment(SwingConstants.CENTER);
        exeLbl.setVerticalAlignment(SwingConstants.CENTER);
        jtp.setTabComponentAt(1, exeLbl);

        // The decryption tab exists only with -ims, so index 2 can be selected only in that case.
        if (showDecryptionTab) {
            jtp.add("Decryption", new JPanel());
            JLabel decLbl = new JLabel("Decryption");
            decLbl.setIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_DECRYPT, 16, 16));
            decLbl.setDisabledIcon(UtilityFunctions.createScaledIcon(GuiConstants.ICON_DECRYPT_DISABLED, 16, 16));
            decLbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
            decLbl.setHorizontalAlignment(SwingConstants.CENTER);
            decLbl.setVerticalAlignment(SwingConstants.CENTER);
            jtp.setTabComponentAt(2, decLbl);
        }

        // Indexes 0, 1 and 2 stand for configuration, execution and decryption. Button panels are
        // toggled by visibility, while the control panel is removed and re-added as the
        // container's single child.
        jtp.addChangeListener(e -> {
            JTabbedPane tp = (JTabbedPane) e.getSource();

            _cfgBtnPnl.setVisible(tp.getSelectedIndex() == 0);
            _exeBtnPnl.setVisible(tp.getSelectedIndex() == 1);
            _decBtnPnl.setVisible(tp.getSelectedIndex() == 2);

            _ctrlPnlContainer.removeAll();

            if (tp.getSelectedIndex() == 0) {
                _ctrlPnlContainer.add(_cfgCtrlPnl, BorderLayout.CENTER);
                _cfgCtrlPnl.setVisible(true);
                _cfgFilePathLbl.setVisible(true);
                // The modified date comes back only when a file is current, judged by comparing
                // the path label with NEW_CONFIG.
                _cfgFileModifiedLbl.setVisible(!_cfgFilePathLbl.getText().equals(NEW_CONFIG));
                _progressLbl.setVisible(false);

                _exeCtrlPnl.setVisible(false);
                _decCtrlPnl.setVisible(false);
            } else if (tp.getSelectedIndex() == 1) {
                _ctrlPnlContainer.add(_exeCtrlPnl, BorderLayout.CENTER);
                _cfgFilePathLbl.setVisible(false);
                _cfgFileModifiedLbl.setVisible(false);
                _progressLbl.setVisible(true);

                _cfgCtrlPnl.setVisible(false);
                _exeCtrlPnl.setVisible(true);
                _decCtrlPnl.setVisible(false);
            } else if (tp.getSelectedIndex() == 2) {
                _ctrlPnlContainer.add(_decCtrlPnl, BorderLayout.CENTER);
                _cfgFilePathLbl.setVisible(false);
                _cfgFileModifiedLbl.setVisible(false);
                _progressLbl.setVisible(true);

                _cfgCtrlPnl.setVisible(false);
                _exeCtrlPnl.setVisible(false);
                _decCtrlPnl.setVisible(true);
            }
        });

        JPanel tabPnl = SeerGuiUtils.createPanel();
        tabPnl.setBackground(Color.WHITE);
        tabPnl.setOpaque(true);
        tabPnl.setPreferredSize(new Dimension(tabPnl.getPreferredSize().width, 26));
        tabPnl.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;

        c.weightx = 0;
        c.gridx = 0;
        tabPnl.add(jtp, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridx = 1;
        c.weightx = 1;
        // An empty label with weight 1 takes the spare width and pushes the icon buttons to the
        // right edge.
        tabPnl.add(new JLabel(), c);

        c.weightx = 0;
        c.gridx = 2;
        c.insets = new Insets(0, 0, 0, 2);
        tabPnl.add(new IconButton(this, tabPnl, GuiConstants.ICON_DICTIONARY, GuiConstants.ICON_DICTIONARY_DISABLED, "Export a copy of NAACCR*Prep's NAACCR XML user dictionary.", "dictionary"), c);
        c.insets = new Insets(0, 0, 0, 8);
        c.gridx = 3;
        tabPnl.add(new IconButton(this, tabPnl, GuiConstants.ICON_INFO, GuiConstants.ICON_INFO_DISABLED, "About NAACCR*Prep", "about"), c);
        return tabPnl;
    }
}
