package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.outputwriter.FlatOutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.OutputWriter;
import com.brasavia.naaccrprep.engine.outputwriter.XMLOutputWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a job belonging to a decryption or execution session.
 */
public class Job implements Comparable<Job> {

    /** Options related to this job. */
    private final JobOptions _options;

    /** The type of this job. */
    private final Type _type;

    /** The embedded configuration DTO. */
    private ConfigurationDto _cfg;

    /** The path to this job's configuration file. */
    private String _cfgPath;

    /** The path to this job's input ZIP file. */
    private String _zipInputPath,

    /** The path to this job's output file. */
    _outputPath,

    /** The path to this job's temporary file. */
    _tempPath,

    /** The path to this job's job options file. */
    _jobOptPath,

    /** The path to this job's AES file. */
    _aesPath,

    /** The status of this job. */
    _status;

    /** The ID of this job. */
    private int _id;

    /** The time this job started. */
    private long _timeStarted,

    /** The time this job ended. */
    _timeEnded;

    /**
     * Enumeration for types of jobs.
     */
    public enum Type {
        /**
         * Execution job, built by the constructor that takes a configuration and an output path.
         */
        EXE,
        /**
         * Decryption job, built by the constructor that takes only a ZIP input path.
         */
        DEC
    }

    /** If failed, the reasons why this job failed. */
    private List<String> _reasonsFailed = new ArrayList<>();

    /** The number of patients written to this job's file. */
    private int _patientsWritten;

    /** The number of tumors written to this job's file. */
    private int _tumorsWritten;

    /** Counts list of calculations related to patients that resulted in a change. */
    private Map<String, Integer> _patientCalculationCounts = new TreeMap<>();

    /** Counts list of calculations related to tumors that resulted in a change. */
    private Map<String, Integer> _tumorCalculationCounts = new TreeMap<>();

    /** Collected (unknown code, list of calculations that encountered it) pairs. */
    private Map<String, List<String>> _unknownValues = new TreeMap<>();

    /** Status indicating job was canceled. */
    public static final String JOB_STATUS_CANCELED = "Canceled";

    /** Status indicating execution for a job completed with no issues. */
    public static final String JOB_STATUS_COMPLETED = "Completed";

    /** Status indicating a job failed in the session. */
    public static final String JOB_STATUS_FAILED = "FAILED";

    /** Status indicating a job is queued to run. */
    public static final String JOB_STATUS_QUEUED = "Queued";

    /** Status indicating a job is running. */
    public static final String JOB_STATUS_RUNNING = "Running...";

    /**
     * Constructor for an execution job.
     * @param id ID number to track this job in a session.
     * @param cfgPath Path to configuration file.
     * @param outPath Path to output file.
     * @param fileFormat NAACCR record type.
     * @param nhiaOption Selected NHIA option.
     * @param suppressCounty Whether or not County should be suppressed.
     * @param suppressDays Whether or not Days should be suppressed.
     * @param suppressCensusTract Whether or not Census Tract should be suppressed.
     */
    public Job(int id, String cfgPath, String outPath, String fileFormat, String nhiaOption, boolean suppressCounty, boolean suppressDays, boolean suppressCensusTract) {
        // An execution job starts queued; its configuration is not loaded until setStatusRunning.
        _id = id;
        _type = Type.EXE;
        _status = JOB_STATUS_QUEUED;
        _cfgPath = cfgPath;
        _outputPath = outPath;
        _options = new JobOptions(fileFormat, nhiaOption, suppressCounty, suppressDays, suppressCensusTract);
    }

    /**
     * Constructor for a decryption job.
     * @param id ID number to track this job in a session.
     * @param zipInputPath Path to the input ZIP file.
     */
    public Job(int id, String zipInputPath) {
        // A decryption job has no configuration or output path.
        _id = id;
        _type = Type.DEC;
        _status = JOB_STATUS_QUEUED;
        _zipInputPath = zipInputPath;
        // Decryption jobs have no options, so getOptions() returns null for them. Call
        // options-dependent methods such as createOutputWriter only on execution jobs.
        _options = null;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(Job o) {
        // Jobs are ordered by ID alone, which is the order of the session queue.
        return Integer.compare(_id, o._id);
    }

    /**
     * Creates an output writer for this job.
     * @param reader Input reader this job is reading.
     * @return an output writer appropriate for this job; for example, if this job's options indicate the
     * NAACCR XML format should be written, this method will return a {@link XMLOutputWriter}.
     * @throws Exception just in case.
     */
    public OutputWriter createOutputWriter(InputReader reader) throws Exception {
        // Requires setStatusRunning to have loaded the configuration and the temporary path to be
        // set; otherwise the writer receives nulls. The writer targets the temporary file, not the
        // final output path.
        OutputWriter writer = null;

        // Both writers get the same arguments; only the output format option decides which one is
        // built.
        if (getOptions().isOutputFileFormatXML())
            writer = new XMLOutputWriter(getTemporaryFilePath(), getConfigurationDto().getOptionRecordType(), reader, getConfigurationDto().getRetainedAndCalculatedFields());
        else
            writer = new FlatOutputWriter(getTemporaryFilePath(), getConfigurationDto().getOptionRecordType(), reader, getConfigurationDto().getRetainedAndCalculatedFields());

        return writer;
    }

    /**
     * Returns the configuration attached to this job.
     * @return Attached configuration.
     */
    public final ConfigurationDto getConfigurationDto() {
        return _cfg;
    }

    /**
     * Returns the path to the configuration file.
     * @return Path to the configuration file.
     */
    public String getConfigurationPath() {
        return _cfgPath;
    }

    /**
     * Getter for a numeric identifier to map this job back to the job queue.
     * @return Numeric identifier to map this job back to the job queue.
     */
    public final int getID() {
        return _id;
    }

    /**
     * Returns the full path of the AES job options filename.
     * @return Full path of the AES job options filename.
     */
    public final String getJobOptionsFilePath() {
        return _jobOptPath;
    }

    /**
     * Returns the options attached to this job.
     * @return Attached options.
     */
    public JobOptions getOptions() {
        return _options;
    }

    /**
     * Getter for the output file path.
     * @return the output file path.
     */
    public final String getOutputFilePath() {
        return _outputPath;
    }

    /**
     * Returns a map with a list of calculations that resulted in a value change and how many times it occurred on a patient record.
     * @return A map with a list of calculations that resulted in a value change and how many times it occurred on a patient record.
     */
    public Map<String, Integer> getPatientCalculationCounts() {
        // Returns the map itself, so callers record counts in place; TreeMap keeps calculation
        // names sorted.
        return _patientCalculationCounts;
    }

    /**
     * Returns the total number of patients that were read and written out.
     * @return Total number of patients that were read and written out.
     */
    public final int getPatientsWritten() {
        return _patientsWritten;
    }

    /**
     * Returns the reasons the job failed if the job's status is FAILED; if for some
     * reason the status is FAILED and no reasons are returned, an ambiguous message
     * may later be shown in some GUI elements.
     * @return Reasons why the job failed.
     */
    public final List<String> getReasonsFailed() {
        // Returns the list itself so callers can add reasons directly; setStatusRunning clears it.
        return _reasonsFailed;
    }

    /**
     * Returns this job's status.
     * @return This job's status.
     */
    public final String getStatus() {
        return _status;
    }

    /**
     * Returns the full path to the job's temporary file. This file may contain patient IDs and
     * should be deleted immediately at the end of job processing.
     * @return Full path of the path's temporary file.
     */
    public final String getTemporaryFilePath() {
        return _tempPath;
    }

    /**
     * Returns the time the job ended, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     * @return Return time the job ended, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     */
    public final long getTimeEnded() {
        return _timeEnded;
    }

    /**
     * Returns the time the job started, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     * @return Return time the job started, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     */
    public final long getTimeStarted() {
        return _timeStarted;
    }

    /**
     * Returns a map with a list of calculations that resulted in a value change and how many times it occurred on a tumor record.
     * @return A map with a list of calculations that resulted in a value change and how many times it occurred on a tumor record.
     */
    public Map<String, Integer> getTumorCalculationCounts() {
        // Returns the map itself, sorted by calculation name, for in-place updates.
        return _tumorCalculationCounts;
    }

    /**
     * Returns the total number of tumors that were written out.
     * @return Total number of tumors that were written out.
     */
    public final int getTumorsWritten() {
        return _tumorsWritten;
    }

    /**
     * Returns collected (unknown code, list of calculations that encountered it) pairs.
     * @return Collected (unknown code, list of calculations that encountered it) pairs.
     */
    public Map<String, List<String>> getUnknownValues() {
        // Returns the map itself; keys are unknown codes in sorted order.
        return _unknownValues;
    }

    /**
     * Getter for the full ZIP file path.
     * @return The full ZIP file path.
     */
    public final String getZipInputPath() {
        return _zipInputPath;
    }

    /**
     * Increments the patients written scoreboard by 1.
     */
    public void incrementPatientsWritten() {
        _patientsWritten++;
    }

    /**
     * Increments the tumors written scoreboard by the specified value.
     * @param count The value to increment the scoreboard by.
     */
    public void incrementTumorsWritten(int count) {
        // The count may be any value, since one patient can contribute several tumors.
        _tumorsWritten += count;
    }

    /**
     * Checks if the job is currently running.
     * @return True if the job is currently running, false if not.
     */
    public boolean isStatusRunning() {
        // Statuses are display strings, so running is detected by comparing against the constant,
        // not by a flag.
        return JOB_STATUS_RUNNING.equals(_status);
    }

    /**
     * Sets the full path of the AES file where the job is being written.
     * @param val Full path of the AES file where the job is being written.
     */
    public void setAESFilePath(String val) {
        _aesPath = val;
    }

    /**
     * Sets the full path of this job's job options filename.
     * @param val Full path of this job's job options filename.
     */
    public void setJobOptionsFilePath(String val) {
        _jobOptPath = val;
    }

    /**
     * Flags this job as being canceled.
     */
    public void setStatusCanceled() {
        _status = JOB_STATUS_CANCELED;
    }

    /**
     * Flags this job as completed.
     */
    public void setStatusCompleted() {
        _status = JOB_STATUS_COMPLETED;
    }

    /**
     * Flags this job as failed; it is up to the caller to print out the reasons why.
     */
    public void setStatusFailed() {
        _status = JOB_STATUS_FAILED;
    }

    /**
     * Flags this job as running and re-reads the configuration file.
     * @throws Exception if unable to create a ConfigurationDto given this job's configuration file.
     */
    public void setStatusRunning() throws Exception {

        // Only execution jobs have a configuration file; for decryption jobs the configuration stays null.
        if (_type == Type.EXE)
            _cfg = ConfigurationDto.readConfiguration(new File(_cfgPath));

        // Status changes only after the configuration was read. If reading throws, the job keeps
        // its previous status and failure reasons.
        _status = JOB_STATUS_RUNNING;
        // Reasons left over from an earlier run are cleared so a rerun does not show stale
        // failures.
        _reasonsFailed.clear();
    }

    /**
     * Sets the full path to the job's temporary file. Such file may contain patient IDs and
     * should be deleted immediately at the end of job processing.
     * @param val Full path of the path's temporary file.
     */
    public void setTemporaryFilePath(String val) {
        _tempPath = val;
    }

    /**
     * Sets the time when the job ended, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     * @param val Value to set.
     */
    public void setTimeEnded(long val) {
        _timeEnded = val;
    }

    /**
     * Sets the time when the job started, in milliseconds, from January 1, 1970, 00:00:00 GMT.
     * @param val Value to set.
     */
    public void setTimeStarted(long val) {
        _timeStarted = val;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The ID is the display text, as used by the job queue.
        return String.valueOf(_id);
    }
}
