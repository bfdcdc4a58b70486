/*
 * Shows a modal progress window for an export and turns a worker's ProgressObserver callbacks into
 * label text, progress-bar updates and final message boxes. Because the dialog is modal,
 * setVisible(true) blocks its caller, so the export has to run on another thread, and every
 * callback queues its work on the Swing event thread with invokeLater. A run is expected to call
 * processStarted once, then reportRecordsProcessed as records go by, then one of processEnded,
 * processCanceled or processFailed. performClose raises the shared cancel flag and disposes the
 * window. The outcome callbacks may delete the file given to setOutputFile, so that file should be
 * set before they run.
 */
package com.brasavia.naaccrprep;

import com.brasavia.seerutilsgui.SeerGuiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
public class ProgressDialog extends JDialog implements ProgressObserver {
    
    /**
     * Status line that starts with the analysis text and is overwritten by each message from
     * processStarted and reportRecordsProcessed.
     */
    private JLabel _text;
    /**
     * Its maximum is the record count from processStarted, and its value is the latest count from
     * reportRecordsProcessed.
     */
    private JProgressBar _progressBar;
    /**
     * Set only by performClose on the event thread; isCanceled hands it to whoever checks for a
     * stop request, such as the export thread, so it is volatile.
     */
    private volatile boolean _isCanceled = false;
    /**
     * Export target that the cancel and failure paths remove, as does processEnded when every
     * written record had a blank last name; it is null until setOutputFile is called.
     */
    private File _outputFile;
    
    /**
     * The fixed paragraph width makes the message-box label wrap at 300 pixels, or at 500 in the
     * wide variant used for failure reasons; the END string closes only the body and html tags.
     */
    private static String _MSG_DIALOG_HTML_BEGIN = "<html><body><p style='width: 300px;'>";
    private static String _MSG_DIALOG_HTML_WIDE_BEGIN = "<html><body><p style='width: 500px;'>";
    private static String _MSG_DIALOG_HTML_END = "</body></html>";
    
    
    /**
     * Builds the layout only; the caller still has to show the dialog, and showing it blocks until
     * performClose hides it.
     */
    public ProgressDialog(Window owner) {

        setTitle("Export Progress");
        setModal(true);
        setResizable(false);
        // The window close button must not just hide the dialog: routing it through performClose
        // also raises the cancel flag.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                performClose();
            }
        });

        JPanel contentPnl = SeerGuiUtils.createPanel();
        contentPnl.setBorder(new EmptyBorder(5, 5, 5, 5));
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPnl, BorderLayout.CENTER);
        
        _text = SeerGuiUtils.createLabel("Analyzing data file...");
        contentPnl.add(_text, BorderLayout.NORTH);
        
        _progressBar = new JProgressBar();
        // Keeps the look-and-feel's preferred height but fixes the bar width at 400 pixels.
        _progressBar.setPreferredSize(new Dimension(400, (int) _progressBar.getPreferredSize().getHeight()));
        // Stays disabled until processStarted supplies the record count as its maximum; until then
        // the bar keeps its default range of 0 to 100.
        _progressBar.setEnabled(false);
        contentPnl.add(_progressBar, BorderLayout.SOUTH);
    }

    /**
     * The flag is set before hiding, so a worker polling isCanceled sees the stop request even
     * while disposal is under way. processEnded and processFailed also close through here, so
     * isCanceled returns true after those outcomes too.
     */
    public void performClose() {
        _isCanceled = true;
        SeerGuiUtils.hideAndDestroy(this);
    }
    
    @Override
    public boolean isCanceled() {
        return _isCanceled;
    }

    /**
     * Stores the path that processCanceled, processFailed and processEnded may delete.
     */
    public void setOutputFile(File filename) {
        _outputFile = filename;
    }

    @Override
    public void processStarted(final String msg, final int numberRecords) {
        // The parameters are final so the anonymous Runnable can capture them, and invokeLater
        // keeps the component updates on the event thread whichever thread calls this.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _text.setText(msg);
                _progressBar.setMaximum(numberRecords);
                _progressBar.setEnabled(true);
            }
        });
    }

    @Override
    public void reportRecordsProcessed(final String msg, final int numberRecords) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                _text.setText(msg);
                _progressBar.setValue(numberRecords);
            }
        });
    }

    @Override
    public void processCanceled() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String msg = "The export process was canceled.";
                try {
                    // Only a regular file is deleted; a directory at that path is left alone and
                    // the default message is kept.
                    if (_outputFile.exists() && !_outputFile.isDirectory()) {
                        FileUtils.forceDelete(_outputFile);
                        msg = "The export process was canceled and the partial export file was removed.";
                    }
                } catch (Exception e)
                {
                    msg = "The export process was canceled but the partial export file could not be removed.<br><br><b>You should NOT submit this file.</b>";
                }                        
                finally {

                    // Placed in finally so the message box appears on every path, including after
                    // a failed delete.
                    JOptionPane.showMessageDialog(ProgressDialog.this, 
                            _MSG_DIALOG_HTML_BEGIN + msg + _MSG_DIALOG_HTML_END, "Information", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
    }

    @Override
    public void processEnded(final int numLinesInput, final SummaryDto summaryDto) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                performClose();
                
                // Written count is input minus excluded: 1,000 input lines with 25 excluded gives
                // 975 written.
                int numberWritten = numLinesInput - summaryDto.getRecordsExcluded();
                // NumberFormat with Locale.US adds comma grouping, so 1000 shows as 1,000 whatever
                // the default locale is.
                String msg = "Export completed.<br><br>The input file contained " + NumberFormat.getInstance(Locale.US).format(numLinesInput) + " records.<br><br>";
                // The excluded sentence appears only when at least one record was excluded.
                if (summaryDto.getRecordsExcluded() > 0) {
                    msg += NumberFormat.getInstance(Locale.US).format(summaryDto.getRecordsExcluded()) + 
                            " records were excluded on the basis of having a missing or invalid date of diagnosis or a date of diagnosis that was outside of the specified range.<br><br>";
                }
                msg +=  NumberFormat.getInstance(Locale.US).format(numberWritten) + 
                            " records were written to the output file.<br><br></p>";
                
                // Field checks run only when something was written; with zero records every
                // counter would be zero, and all 26 fields would be listed.
                if (numberWritten > 0) {
                    
                    // Each of the 26 counters that stayed at zero adds its display name here, in
                    // this fixed order.
                    ArrayList<String> unknowns = new ArrayList<>();
                    if (summaryDto.getCensusPovertyIndictrsWritten() == 0) { unknowns.add("Census Tract Poverty Indicator"); } 
                    if (summaryDto.getNhiasWritten() == 0) { unknowns.add("NHIA Derived Hisp Origin"); } 
                    if (summaryDto.getNapiiasWritten() == 0) { unknowns.add("Race--NAPIIA(derived API)"); }  
                    if (summaryDto.getRuralUrbanCommutingArea2000sWritten() == 0) { unknowns.add("Rural Urban Commuting Area 2000 (RUCA 00)"); } 
                    if (summaryDto.getRuralUrbanCommutingArea2010sWritten() == 0) { unknowns.add("Rural Urban Commuting Area 2010 (RUCA 10)"); } 
                    if (summaryDto.getRuralUrbanContinuum1993sWritten() == 0) { unknowns.add("Rural Urban Continuum 1993"); } 
                    if (summaryDto.getRuralUrbanContinuum2003sWritten() == 0) { unknowns.add("Rural Urban Continuum 2003"); } 
                    if (summaryDto.getRuralUrbanContinuum2013sWritten() == 0) { unknowns.add("Rural Urban Continuum 2013"); } 
                    if (summaryDto.getSeerOtherCauseOfDeathWritten() == 0) { unknowns.add("SEER Other Cause of Death Classification"); } 
                    if (summaryDto.getSeerSpecificCauseOfDeathWritten() == 0) { unknowns.add("SEER Specific Cuase of Death Classification"); } 
                    if (summaryDto.getSurvDateActiveFollowUpYearsWritten() == 0) { unknowns.add("Surv-Date Active Followup (Year)"); } 
                    if (summaryDto.getSurvDateActiveFollowUpMonthsWritten() == 0) { unknowns.add("Surv-Date Active Followup (Month)"); } 
                    if (summaryDto.getSurvDateActiveFollowUpDaysWritten() == 0) { unknowns.add("Surv-Date Active Followup (Day)"); } 
                    if (summaryDto.getSurvFlagActiveFollowUpsWritten() == 0) { unknowns.add("Surv-Flag Active Followup"); } 
                    if (summaryDto.getSurvMonthsActiveFollowUpsWritten() == 0) { unknowns.add("Surv-Mos Active Followup"); } 
                    if (summaryDto.getSurvDatePresumedAliveYearsWritten() == 0) { unknowns.add("Surv-Date Presumed Alive (Year)"); } 
                    if (summaryDto.getSurvDatePresumedAliveMonthsWritten() == 0) { unknowns.add("Surv-Date Presumed Alive (Month)"); } 
                    if (summaryDto.getSurvDatePresumedAliveDaysWritten() == 0) { unknowns.add("Surv-Date Presumed Alive (Day)"); } 
                    if (summaryDto.getSurvFlagPresumedAlivesWritten() == 0) { unknowns.add("Surv-Flag Presumed Alive"); } 
                    if (summaryDto.getSurvMonthsPresumedAlivesWritten() == 0) { unknowns.add("Surv-Mos Presumed Alive"); } 
                    if (summaryDto.getSurvDateDxRecodeYearsWritten() == 0) { unknowns.add("Surv-Date DX Recode (Year)"); } 
                    if (summaryDto.getSurvDateDxRecodeMonthsWritten() == 0) { unknowns.add("Surv-Date DX Recode (Month)"); } 
                    if (summaryDto.getSurvDateDxRecodeDaysWritten() == 0) { unknowns.add("Surv-Date DX Recode (Day)"); } 
                    if (summaryDto.getSurvRecordNumberRecodeWritten() == 0) { unknowns.add("Surv-Record Number Recode"); } 
                    if (summaryDto.getRuralUrbanIndicator2000sWritten() == 0) { unknowns.add("Urban Rural Indicator 2000 (URIC 00)"); } 
                    if (summaryDto.getRuralUrbanIndicator2010sWritten() == 0) { unknowns.add("Urban Rural Indicator 2010 (URIC 10)"); } 
                    
                    if (unknowns.size() > 0) {
                        msg +=  "<p style='width: 300px;'>The following fields could not be calculated " +
                                "due to insufficient data on the input record.&nbsp;&nbsp;";
                        msg +=  "Please check to make sure that the input file contained all of the fields needed for the calculations.&nbsp;&nbsp;";
                        msg +=  "Consult NAACCR Standards Volume 2 if you aren't sure which fields are needed for a particular calculation.</p>";
                        // Joining with "</li><li>" between names and wrapping the result gives one
                        // bullet per name: the names A and B become <ul><li>A</li><li>B</li></ul>.
                        msg +=  "<ul><li>" + StringUtils.join(unknowns, "</li><li>") + "</li></ul>";
                    }
                    
                    if (summaryDto.getBlankNames() == numberWritten) {  // All the written records had a blank Last Name
                        // Assignment replaces rather than appends, so the counts and field list
                        // built above are dropped from the message. Because numberWritten is
                        // positive here, this branch needs at least one blank name.
                        msg =   "<p style='width: 300px;'>You attempted to calculate NHIA and/or NAPIIA but Last Name was missing on all " +
                                "of the input records within the specified diagnosis date range.<br><br>";
                        
                        try {
                            // A second sentence is added only when a file was deleted or the
                            // delete threw; if no regular file exists, the message ends after the
                            // first sentence.
                            if (_outputFile.exists() && !_outputFile.isDirectory()) {
                                FileUtils.forceDelete(_outputFile);
                                msg +=  "The export file was not created.";
                            }
                        } catch (Exception e)
                        {
                            msg +=  "The partial export file could not be removed.<br><br><b>You should NOT submit this file.</b>";
                        }                        
                    }
                    
                }
                    
                // Shown for every outcome of processEnded, after the progress window has already
                // been closed.
                JOptionPane.showMessageDialog(ProgressDialog.this, _MSG_DIALOG_HTML_BEGIN + msg + _MSG_DIALOG_HTML_END, "Information", JOptionPane.INFORMATION_MESSAGE);
                    
            }
        });
    }

    @Override
    public void processFailed(final String reason) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String msg = "The export process failed.  See the following message for details:<br><br>" + reason;
                try {
                    // A successful delete leaves the message unchanged; only a failed delete swaps
                    // in the warning.
                    if (_outputFile.exists() && !_outputFile.isDirectory()) {
                        FileUtils.forceDelete(_outputFile);
                    }
                } catch (Exception e)
                {
                    msg = "The export process failed but the partial export file could not be removed.<br><br><b>You should NOT submit this file.</b>  " +
                                    "See the following message for details:<br><br>" + reason;
                } finally {
                    // The progress window is closed before the error appears, on every path.
                    performClose();
                    JOptionPane.showMessageDialog(ProgressDialog.this, _MSG_DIALOG_HTML_WIDE_BEGIN + msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }
}
