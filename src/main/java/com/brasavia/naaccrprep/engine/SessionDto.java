package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.UtilityFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A session to track the status and results of a decryption or execution session. One
 * SessionDto can track either decryption or execution, but not both simultaneously.
 */
public final class SessionDto {

    /** The top-level 'main' frame. */
    private MainFrame _observer;

    /** Whether or not this session deals with decryptions or executions. */
    private Job.Type _type;

    /** The filepath of the input file or RSA key used by this session. */
    private String _inputFileOrRsaKeyPath;

    /** Any jobs related to this session. */
    private List<Job> _jobs;

    /** The time when this session started, in milliseconds from January 1, 1970, 00:00:00 GMT. */
    private long _startTime,

    /** The time when this session ended, in milliseconds from January 1, 1970, 00:00:00 GMT. */
    _endTime;

    /** The reasons why the session failed if the session failed. */
    private List<String> _reasonsFailed;

    /**
     * Constructor.
     * @param observer The top-level 'main' frame to track status events.
     * @param type Whether or not this session deals with decryptions or executions.
     * @param inputFileOrRsaKeyPath The filepath of the input file used by this
     * session for executions, or the RSA private key file for decryptions.
     * @param jobs Any jobs that belong to this session.
     */
    public SessionDto(MainFrame observer, Job.Type type, String inputFileOrRsaKeyPath, List<Job> jobs) {
        // The job list is kept as passed in, not copied. It must be non-null, because
        // getValidationErrors calls size on it.
        _observer = observer;
        _type = type;
        _inputFileOrRsaKeyPath = inputFileOrRsaKeyPath;
        _jobs = jobs;
        _reasonsFailed = new ArrayList<>();
    }

    /**
     * Getter for the session's end time, in milliseconds from January 1, 1970, 00:00:00 GMT.
     * @return Session's end time, in milliseconds from January 1, 1970, 00:00:00 GMT.
     */
    public final long getEndTime() {
        return _endTime;
    }

    /**
     * Getter for the jobs that belong to this session.
     * @return The jobs that belong to this session.
     */
    public List<Job> getJobs() {
        return _jobs;
    }

    /**
     * Returns the filepath of the input file or RSA key used by this session.
     * @return The filepath of the input file or RSA key used by this session.
     */
    public final String getInputFileOrRsaKeyPath() {
        return _inputFileOrRsaKeyPath;
    }

    /**
     * Getter for the observer used to track status events.
     * @return The observer used to track status events.
     */
    public final MainFrame getObserver() {
        return _observer;
    }

    /**
     * Returns the reasons why this session failed if the session failed. If for some reason
     * the session status was failed and no reasons for the failure were provided, an
     * ambiguous message may later be presented in the GUI.
     * @return The reasons why this session failed.
     */
    public final List<String> getReasonsFailed() {
        return _reasonsFailed;
    }

    /**
     * Returns the time when this session started, in milliseconds from January 1, 1970, 00:00:00 GMT.
     * @return The time when this session started, in milliseconds from January 1, 1970, 00:00:00 GMT.
     */
    public final long getStartTime() {
        return _startTime;
    }

    /**
     * Validates some input properties for this session, for example the existence of the input
     * file for executions, and duplicate output or ZIP filenames.
     * @return Error messages detailing any issues with validation; if no issues exist, an empty list is returned.
     */
    public List<String> getValidationErrors() {

        // Label used in the input messages: the input file for executions, the RSA key for
        // decryptions.
        String lbl = _type == Job.Type.EXE ? "input file" : "RSA key";

        List<String> errors = new ArrayList<>();

        // Only execution sessions check their input path; a decryption session's RSA key path is
        // not checked here.
        if (_type == Job.Type.EXE) {

            // A blank path is reported instead of being tested for existence, so it gives one
            // message, not two.
            if (UtilityFunctions.isNullOrEmpty(_inputFileOrRsaKeyPath))
                errors.add("The " + lbl + " location is blank.");

            else {
                File input = new File(_inputFileOrRsaKeyPath);
                // Existence is checked only at validation time; the file can still disappear
                // before the session runs.
                if (!input.exists())
                    errors.add("The " + lbl + " no longer exists.");
            }
        }

        // Scan jobs to make sure the user didn't specify the same file more than once.
        Set<String> paths = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The set ignores case, so "Out.txt" and "out.TXT" count as the same file.
        if (_jobs.size() > 0) {
            for (Job job : _jobs)
                paths.add(_type == Job.Type.EXE ? job.getOutputFilePath() : job.getZipInputPath());

            // Duplicates are found by comparing sizes. For example, 3 jobs with 2 distinct paths
            // produce one error, however many paths repeat.
            if (paths.size() < _jobs.size()) {
                // The label is reused here for the duplicate message: output files for executions,
                // ZIP files for decryptions.
                lbl = _type == Job.Type.EXE ? "output" : "zip";
                errors.add("The same " + lbl + " file was specified for more than one job.");
            }
        }
        else {
            // An empty queue is itself a validation error.
            errors.add("There aren't any jobs in the queue.");
        }

        // All problems are collected rather than stopping at the first one; an empty list means
        // the session is valid.
        return errors;
    }

    /**
     * Returns true if this session deals with decryptions, false if not.
     * @return True if this session deals with decryptions, false if not.
     */
    public boolean isDecryptionSession() {
        return _type == Job.Type.DEC;
    }

    /**
     * Returns true if this session deals with executions, false if not.
     * @return True if this session deals with executions, false if not.
     */
    public boolean isExecutionSession() {
        return _type == Job.Type.EXE;
    }

    /**
     * Sets the session's end time, in milliseconds from January 1, 1970, 00:00:00 GMT.
     * @param val Value to set.
     */
    public void setEndTime(long val) {
        _endTime = val;
    }

    /**
     * Sets the session's start time, in milliseconds from January 1, 1970, 00:00:00 GMT.
     * @param val Value to set.
     */
    public void setStartTime(long val) {
        _startTime = val;
    }
}
