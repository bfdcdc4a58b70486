package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordTypeException;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordVersionException;
import com.brasavia.naaccrprep.engine.inputreader.XMLInputReader;
import com.brasavia.naaccrprep.engine.outputwriter.FlatOutputWriter;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.GuiConstants.MessageType;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Runs each job of a session in order on a SwingWorker thread: extract the zip, then flatten the
 * data file to a fixed-width gzip file. Each step records problems in the job's failure reasons
 * instead of throwing, and later steps skip their work once any reason is present.
 */
public final class Decrypter extends SwingWorker<Void, MessageTuple> {
    private final AtomicBoolean _isRunning = new AtomicBoolean(false);
    private final AtomicBoolean _stopExecution = new AtomicBoolean(false);
    private SessionDto _sessionDto;
    private Job _currentJob;
    private MainFrame _observer;
    private long progress_time;
    /**
     * Paths of the files extracted from the current zip. endJob deletes whichever of them are
     * non-null.
     */
    private String _tmpDataGZ, _tmpCfg, _tmpDict, _tmpOpt, _tmpKeys;
    private String _tempOutputPath, _finalOutputPath;
    /**
     * Set by validateDataFile. The record count counts every record read, and the patient count
     * counts distinct patient ids.
     */
    private int _recordCount, _patientCount;
    private int _jobIndex;

    /**
     * Constructor.
     * @param observer reference to the main user interface
     * @param sessionDto session DTO
     */
    public Decrypter(MainFrame observer, SessionDto sessionDto) {

        // store a reference to the observers
        _observer = observer;
        _sessionDto = sessionDto;

        // initialize
        setRunning(false);
    }

    /**
     * Start the current instantiation of the job
     */
    private void beginJob() {

        // exception handler
        try {
            if (!isStopped()) {

                // mark the job as started and notify the observer
                _currentJob.setTimeStarted(System.currentTimeMillis());
                _currentJob.setStatusRunning();
                // The observer receives a 1-based job number.
                _sessionDto.getObserver().jobBegan(_sessionDto, _currentJob, _jobIndex + 1);
            }
        } catch (Exception e) {

            // 1.0. Fail the job
            reportProgress("Failed to start job.\n", MessageType.APPEND);
            // Both the message and the full stack trace are kept. A job with any reason is marked
            // failed in endJob.
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Start the current instantiation of the process.
     */
    private void beginProcess() {

        // initialize variables
        setStopped(false);

        // mark the session as started and notify the observer
        _sessionDto.setStartTime(System.currentTimeMillis());
        _sessionDto.getObserver().sessionBegan(_sessionDto);
    }

    /**
     * Flattens the extracted data file and writes the output to file.
     */
    private void decryptToFlat() {

        // create variables
        final String progress = "Processed %s patients.";
        String prefix;
        int _decryptionFailedCount;
        InputReader _reader = null;

        // exception handler
        try {

            // are we good to go?
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {

                // initialize variables
                prefix = "\nFlattening the records and decrypting the encrypted geolocations ... ";
                _decryptionFailedCount = 0;
                String _line, _ls, _rs, _value, patientRecord;

                // report our progress
                reportProgress(prefix, MessageType.APPEND);

                // create a temporary output file
                _tempOutputPath = GuiConstants.TEMP_DIRECTORY + File.separator + "tmp_" + UtilityFunctions.getRandomString() + ".txt.gz";
                NaaccrDictionaryItem _dictItem;
                Patient _patient;

                // create an input reader
                _reader = InputReader.createReader(_tmpDataGZ, _tmpDict);

                // create a new file
                try (PrintWriter writer = new PrintWriter(new GZIPOutputStream(new FileOutputStream(_tempOutputPath)))) {

                    // now, process the patients into flat lines of data
                    while ((_patient = _reader.getNextPatient()) != null && !isStopped()) {

                        // rebuild the line of data
                        _line = StringUtils.rightPad(_reader.getNaaccrDataLine(), _reader.getLRECL());

                        // iterate through the patient items and replace their values on the line
                        for (Item item : _patient.getItems()) {

                            // get the naaccr dictionary item associated with this patient item
                            _dictItem = _reader.createNaaccrDictionaryItem(item.getNaaccrId());

                            // replace the positions on the line
                            _ls = _line.substring(0, _dictItem.getStartColumn() - 1);
                            // Start columns are 1-based. For a field at column 10 of length 3, the
                            // left part keeps indexes 0 to 8, the right part resumes at index 12,
                            // and the value fills the three characters in between. The line keeps
                            // its length only if the padded value is exactly the field length.
                            _rs = _line.substring(_dictItem.getStartColumn() - 1 + _dictItem.getLength());
                            _value = FlatOutputWriter.padValue(item, _dictItem, false);
                            _line = _ls + _value + _rs;
                        }

                        // count the patient
                        _currentJob.incrementPatientsWritten();

                        // if there are no tumor items then write a patient-only records
                        if (_patient.getTumors().size() == 0) {
                            writer.println(_line);
                            writer.flush();

                            // increment the number of tumors written
                            _currentJob.incrementTumorsWritten(1);

                            // else, there are one or more tumor records, write them...
                        } else {

                            // store the line of data
                            patientRecord = _line;

                            // iterate through the tumors
                            _currentJob.incrementTumorsWritten(_patient.getTumors().size());
                            for (Tumor tumor : _patient.getTumors()) {

                                // start from the patient line
                                _line = patientRecord;

                                // iterate through the tumor items and replace their values on the line
                                for (Item item : tumor.getItems()) {

                                    // get the naaccr dictionary item associated with this tumor item
                                    _dictItem = _reader.createNaaccrDictionaryItem(item.getNaaccrId());

                                    // replace the positions on the line
                                    _ls = _line.substring(0, _dictItem.getStartColumn() - 1);
                                    _rs = _line.substring(_dictItem.getStartColumn() - 1 + _dictItem.getLength());
                                    _value = FlatOutputWriter.padValue(item, _dictItem, false);
                                    _line = _ls + _value + _rs;
                                }

                                // write the line
                                writer.println(_line);
                                writer.flush();
                            }
                        }

                        // update the progress periodically
                        if ((_currentJob.getPatientsWritten() % 9) == 0) {
                            reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten())), MessageType.OVERWRITE);
                            reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten())), MessageType.PROGRESS);
                        }
                    }
                }

                // close the reader
                _reader.close();

                // a canceled job leaves no partial output
                if (isStopped()) {
                    UtilityFunctions.deleteQuietly(new File(_tempOutputPath));
                    return;
                }

                // delete the existing output file if it exists
                UtilityFunctions.deleteQuietly(new File(_finalOutputPath));

                // move the temporary file (a rename fails across file systems)
                Files.move(Paths.get(_tempOutputPath), Paths.get(_finalOutputPath));

                // write status to UI
                if (_decryptionFailedCount == 0) {
                    reportProgress(String.format("\n%s was created successfully.\nThe file contains %s tumor records belonging to %s patients.", _finalOutputPath, GuiConstants.NUM_FORMAT.format(_currentJob.getTumorsWritten()),
                            GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten())), MessageType.APPEND);
                } else {
                    reportProgress(String.format("\n%s was created but decryption failed %s times.\nThe file contains %s tumor records belonging to %s patients.", _finalOutputPath,
                            GuiConstants.NUM_FORMAT.format(_decryptionFailedCount), GuiConstants.NUM_FORMAT.format(_currentJob.getTumorsWritten()),
                            GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten())), MessageType.APPEND);
                }
            }
        } catch (Exception e) {

            // close the reader, which the failure left open
            if (_reader != null)
                _reader.close();

            // 1.1. Delete the temporary file if it was created
            UtilityFunctions.deleteQuietly(new File(this._tempOutputPath));

            // update the status of the flattening progress
            reportProgress(" FAILED!", MessageType.BACKSPACE);

            // 1.1. Fail the job
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Decrypt the AES keys extracted from the zip file
     */
    private void decryptAESKeys() {

        // create variables
        BufferedReader _keysFile = null;

        // exception handler
        try {

            // are we good to go?
            if (!isStopped()) {

                // create variables
                String _encryptedAESKeyStr, _encryptedAESIVStr;
                String prefix;

                // initialize variables
                prefix = "Decrypting the AES Keys using the RSA private key ... ";

                // report our progress
                reportProgress(prefix, MessageType.APPEND);

                // read the RSA key file
                new String(Files.readAllBytes(Paths.get(_sessionDto.getInputFileOrRsaKeyPath())));

                // create a file reader
                _keysFile = new BufferedReader(new FileReader(_tmpKeys));

                // read the encrypted AES key
                if ((_encryptedAESKeyStr = _keysFile.readLine()) != null) {

                    // read the encrypted AES initialization vector
                    if ((_encryptedAESIVStr = _keysFile.readLine()) != null) {

                        // exception handler
                        try {

                            // report our progress
                            reportProgress(" OK!", MessageType.BACKSPACE);
                            reportProgress(prefix + " OK!", MessageType.PROGRESS);
                        } catch (Exception _aesKeysEx) {

                            // update the status of the decryptKeys progress
                            reportProgress(" FAILED!", MessageType.BACKSPACE);
                            reportProgress(prefix + "FAILED!", MessageType.PROGRESS);

                            // 1.1. Fail the job
                            _currentJob.getReasonsFailed().add("\nThe AES keys could not be decrypted. RSA decryption failed.");
                        }
                    }
                }

                // close the file reader
                _keysFile.close();
            }
        } catch (Exception e) {

            // update the status of the decryptKeys progress
            reportProgress("FAILED!", MessageType.BACKSPACE);

            // 1.0. Fail the job
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        } finally {

            // exception handler
            try {
                if (_keysFile != null) {
                    _keysFile.close();
                }
            } catch (Exception _finalEx) {
            }
        }
    }

    @Override
    public Void doInBackground() {

        // set the name of the current thread, the worker's
        Thread.currentThread().setName("Decrypter Thread");

        // mark the worker as running
        setRunning(true);

        // begin the session while the session is running
        while (!isStopped() && _sessionDto != null) {

            // begin the session
            beginProcess();

            // process the current session of jobs
            for (_jobIndex = 0; _jobIndex < _sessionDto.getJobs().size(); _jobIndex++) {

                // create convenience variable
                _currentJob = _sessionDto.getJobs().get(_jobIndex);

                // begin the execution of this job
                beginJob();

                // unzip the zip file
                extractFiles();

                // flatten the extracted data
                decryptToFlat();

                // complete the execution of this job
                endJob();
            }

            // end the process
            endProcess();

            // clean up the current session
            _sessionDto = null;
            _observer = null;
        }

        // done with the process
        return null;
    }

    @Override
    public void done() {

        // flush memory
        reset();
    }

    /**
     * Extracts the contents of the zip file to a temporary directory
     */
    private void extractFiles() {

        // create variables
        InputStream is = null;
        FileOutputStream fos = null;
        ZipFile file = null;

        // exception handler
        try {

            // are we good to go?
            if (!isStopped()) {

                // create variables
                byte[] _buffer;
                int _numRead;
                String _tmpFileName, prefix;
                ZipEntry _zipEntry;
                Enumeration<? extends ZipEntry> entries;
                double _totalFileSize = 0;
                double _bytesCopied = 0;
                int numFilesInZip = 0;

                // initialize variables
                prefix = "Extracting the contents of the zip file ... ";

                // report our progress
                reportProgress(prefix, MessageType.APPEND);

                // open the zip file
                file = new ZipFile(_currentJob.getZipInputPath());
                // The first pass over the entries only sums their sizes, so the percentage below
                // covers the whole archive.
                entries = file.entries();

                // get the total file size of the compressed entries
                while (entries.hasMoreElements()) {
                    _zipEntry = entries.nextElement();

                    // add on the length of the file
                    _totalFileSize += _zipEntry.getSize();
                }

                // reset the entries
                entries = file.entries();

                // initialize variable to store the filenames of the gzip data file, the data dictionary xml file and the configuration file
                String _gzipDataFileName = "", _xmlDictionaryFileName = "", _xmlConfigurationFileName = "";

                // read the files from the zip file
                while (!isStopped() && entries.hasMoreElements()) {

                    // get the zip file entry
                    _zipEntry = entries.nextElement();

                    // create a temporary file name
                    _tmpFileName = GuiConstants.TEMP_DIRECTORY + File.separator + "tmp_" + UtilityFunctions.getRandomString();

                    // The entry's suffix, compared case-insensitively, decides which role it
                    // fills. If the zip holds two entries of the same kind, the later one wins,
                    // and the extra entry makes the count check below fail. An entry with no known
                    // suffix is still extracted and counted.
                    if (_zipEntry.getName().toLowerCase().endsWith(".xml.gz")) {
                        _tmpFileName = _tmpFileName + ".xml.gz";
                        _gzipDataFileName = _zipEntry.getName();
                        _tmpDataGZ = _tmpFileName;
                        String parentFolder = new File(_currentJob.getZipInputPath()).getParent();
                        // The original case of the name is kept. For example, "abc.XML.GZ" gives
                        // "abc" and the output "abc.txt.gz" beside the zip.
                        String fileName = _zipEntry.getName().substring(0, _zipEntry.getName().length() - ".xml.gz".length());
                        _finalOutputPath = parentFolder + File.separator + fileName + ".txt.gz";
                        // Both paths are normalized, so an entry name containing ".." cannot place
                        // the output outside the zip's folder. With the zip in /data, the entry
                        // "../x.xml.gz" resolves to /x.txt.gz, which is rejected.
                        Path _outputBase = Paths.get(String.valueOf(parentFolder)).toAbsolutePath().normalize();
                        Path _outputTarget = Paths.get(_finalOutputPath).toAbsolutePath().normalize();
                        if (!_outputTarget.startsWith(_outputBase)) {
                            // The outer catch turns this into a job failure reason.
                            throw new IOException("The zip entry " + _zipEntry.getName() + " resolves to a location outside of the zip file's folder.");
                        }
                    } else if (_zipEntry.getName().toLowerCase().endsWith(".prep")) {
                        _tmpFileName = _tmpFileName + ".prep";
                        _xmlConfigurationFileName = _zipEntry.getName();
                        _tmpCfg = _tmpFileName;

                    } else if (_zipEntry.getName().toLowerCase().endsWith(".xml")) {
                        _tmpFileName = _tmpFileName + ".xml";
                        _xmlDictionaryFileName = _zipEntry.getName();
                        _tmpDict = _tmpFileName;

                    } else if (_zipEntry.getName().toLowerCase().endsWith(".options")) {
                        _tmpFileName = _tmpFileName + ".options";
                        _tmpOpt = _tmpFileName;

                    }

                    // get the zip file entry stream
                    is = file.getInputStream(_zipEntry);

                    // create the output file to store the extracted file
                    fos = new FileOutputStream(new File(_tmpFileName));

                    // create a buffer to improve copy performance
                    _buffer = new byte[1024];

                    // transfer bytes from the input stream to the output stream
                    // keep transferring the bytes while we have more bytes to transfer and we are not stopped
                    while (!isStopped() && (_numRead = is.read(_buffer)) >= 0) {

                        // write the bytes to the output file
                        fos.write(_buffer, 0, _numRead);

                        // update the bytes copied
                        _bytesCopied += _numRead;

                        // update the status
                        reportProgress(String.format(prefix + "%s%%", GuiConstants.PCT_0_FORMAT.format(_bytesCopied / _totalFileSize * 100)), MessageType.OVERWRITE);
                        reportProgress(String.format(prefix + "%s%%", GuiConstants.PCT_0_FORMAT.format(_bytesCopied / _totalFileSize * 100)), MessageType.PROGRESS);
                    }

                    // close the streams
                    is.close();
                    fos.close();

                    // update number of files in zip
                    numFilesInZip++;
                }

                // close the zip file
                file.close();

                // are we good to go?
                if (!isStopped()) {

                    // do we have the necessary files?
                    if (_tmpCfg != null && _tmpDict != null && _tmpDataGZ != null && _tmpOpt != null) {

                        // check to see that there are only the four files extracted
                        if (numFilesInZip != 4) {

                            // update the status of the extraction progress
                            reportProgress(" FAILED!", MessageType.BACKSPACE);

                            // fail the job
                            _currentJob.getReasonsFailed().add("\n\"The zip file you selected is not a valid NAACCR*Prep output file.");

                        } else {

                            // report our progress
                            reportProgress(String.format("Extracted %s", "the G-zipped data file: " + _gzipDataFileName), MessageType.APPEND);
                            reportProgress(String.format("Extracted %s", "the NAACCR*Prep XML dictionary: " + _xmlDictionaryFileName), MessageType.APPEND);
                            reportProgress(String.format("Extracted %s", "the NAACCR*Prep configuration file: " + _xmlConfigurationFileName), MessageType.APPEND);
                            reportProgress(String.format("Extracted %s", "the job options file"), MessageType.APPEND);
                        }
                    } else {

                        // update the status of the extraction progress
                        reportProgress(" FAILED!", MessageType.BACKSPACE);

                        // add the reasons for failure
                        if (_tmpDataGZ == null) {
                            _currentJob.getReasonsFailed().add("\nThe zip file is missing the G-zipped data file.");
                        }
                        if (_tmpDict == null) {
                            _currentJob.getReasonsFailed().add("\nThe zip file is missing the NAACCR*Prep XML dictionary file.");
                        }
                        if (_tmpCfg == null) {
                            _currentJob.getReasonsFailed().add("\nThe zip file is missing the NAACCR*Prep configuration file.");
                        }
                        if (_tmpOpt == null) {
                            _currentJob.getReasonsFailed().add("\nThe zip file is missing the job options file.");
                        }
                    }
                }
            }
        } catch (Exception e) {

            // update the status of the extraction progress
            reportProgress(" FAILED!", MessageType.BACKSPACE);

            // 1.0. Fail the job
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        } finally {

            // ensure the file and stream is closed
            try {
                // If the copy throws partway through, this closes the streams of the entry that
                // was being copied.
                if (is != null) {
                    is.close();
                }
            } catch (Exception _finalEx) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception _finalEx) {
            }
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Exception _finalEx) {
            }
        }
    }

    /**
     * Stop the current instantiation of the job
     */
    private void endJob() {

        // delete temp files
        // delete the cfg file, if it was created
        if (_tmpCfg != null)
            UtilityFunctions.deleteQuietly(new File(_tmpCfg));

        //delete the zipped data file, if it was created
        if (_tmpDataGZ != null)
            UtilityFunctions.deleteQuietly(new File(_tmpDataGZ));

        // delete the temp dict file, if it was created
        if (_tmpDict != null)
            UtilityFunctions.deleteQuietly(new File(_tmpDict));

        // delete the temp opt file, if it was created
        if (_tmpOpt != null)
            UtilityFunctions.deleteQuietly(new File(_tmpOpt));

        // delete the temp keys file, if it was created
        if (_tmpKeys != null)
            UtilityFunctions.deleteQuietly(new File(_tmpKeys));

        // the next zip starts with no extracted files
        _tmpCfg = _tmpDataGZ = _tmpDict = _tmpOpt = null;

        // record the end time of the job
        _currentJob.setTimeEnded(System.currentTimeMillis());

        // failed
        if (!_currentJob.getReasonsFailed().isEmpty()) {
            // Failure reasons take precedence over a stop. A job stopped with no recorded reasons
            // is reported as canceled, not failed.
            _currentJob.setStatusFailed();
            _observer.jobFailed(_sessionDto, _currentJob, _jobIndex + 1);

            // else, check the status of the current job. if the current job was not stopped abnormally (ie cancelled prematurely) or by
            // a failure from within the thread then the status will be running.
        } else if (_currentJob.isStatusRunning() && !this.isStopped()) {
            _currentJob.setStatusCompleted();
            _observer.jobFinished(_sessionDto, _currentJob, _jobIndex + 1);

            // else, the current job was stopped abnormally (ie cancelled prematurely)
        } else {
            _currentJob.setStatusCanceled();
            _observer.jobCanceled(_sessionDto, _currentJob, _jobIndex + 1);
        }
    }

    /**
     * Stop the current instantiation of the process.
     */
    private void endProcess() {

        // stop the session
        _sessionDto.setEndTime(System.currentTimeMillis());

        // failed
        if (!_sessionDto.getReasonsFailed().isEmpty()) {
            // The same precedence applies to the session: failed first, then canceled, then
            // finished.
            _observer.sessionFailed(_sessionDto, _sessionDto.getReasonsFailed());

            // else, the current session was stopped (ie cancelled prematurely)
        } else if (this.isStopped()) {
            _observer.sessionCanceled(_sessionDto);

            // else, the current session finished normally
        } else {
            _observer.sessionFinished(_sessionDto);
        }
    }

    /**
     * Query whether the internal thread is running
     * @return whether the internal thread is running
     */
    public boolean isRunning() {
        return _isRunning.get();
    }

    /**
     * Query whether the internal thread is stopped
     * @return whether the internal thread is stopped
     */
    public boolean isStopped() {
        return _stopExecution.get();
    }

    @Override
    protected void process(List<MessageTuple> tuples) {

        // report the progress
        if (!isStopped()) {

            // create local variables
            String msg;
            MessageType type;

            // iterate through each message
            for (MessageTuple tuple : tuples) {

                // get the message and its type
                msg = tuple.getMessage();
                type = tuple.getMessageType();

                // process the latest status
                if (type == MessageType.OVERWRITE) {

                    // pass the message along with its text up to the first space
                    _observer.sessionProgressed(_sessionDto, msg, msg.substring(0, msg.indexOf(" ")));
                } else {
                    _observer.sessionProgressed(_sessionDto, msg, type);
                }
            }
        }

    }

    /**
     * Publish the progress (at most every 50 milliseconds unless the delay is overridden)
     * @param msg message to report.
     * @param type spec'd by the MesageType enumeration.
     * @param overrideDelay whether to report regardless of the delay
     */
    public void reportProgress(String msg, MessageType type, boolean overrideDelay) {

        // report the message to the progress table (at most every 50 milliseconds)
        long now = System.currentTimeMillis();
        // progress_time starts at 0, so the first message always passes. The two-argument overload
        // passes true, so only explicit callers with false are throttled.
        if (now - this.progress_time > 50 || overrideDelay) {
            List<MessageTuple> list = new ArrayList<>();
            list.add(new MessageTuple(msg, type));
            // process is called directly instead of through publish. The observer therefore runs
            // on the reporting thread, and SwingWorker does no batching.
            process(list);

            // update the time of the last message
            this.progress_time = now;
        }
    }

    /**
     * Publish the progress without any delay.
     * @param msg message to report.
     * @param type spec'd by the MesageType enumeration.
     * @see MessageType
     */
    public void reportProgress(String msg, MessageType type) {

        // report the progress
        this.reportProgress(msg, type, true);
    }

    /**
     * Reset the jobs processor
     */
    private void reset() {

        // clear the job queue
        _sessionDto = null;

        // clear the decrypted list observers
        _observer = null;

        // done with the process
        setRunning(false);
    }

    /**
     * Only stores the session and clears the stop flag. The worker itself is started through
     * SwingWorker.
     */
    public void run(SessionDto session) {
        setStopped(false);
        _sessionDto = session;
    }

    /**
     * Set whether the thread is running
     * @param running whether the internal thread is running
     */
    private void setRunning(boolean running) {
        _isRunning.set(running);
    }

    /**
     * Set whether the thread is stopped
     * @param stopped whether the internal thread is stopped
     */
    private void setStopped(boolean stopped) {
        _stopExecution.set(stopped);
    }

    /**
     * The stop is cooperative. Loops check the flag between records or reads, and the current job
     * then ends as canceled unless it has failure reasons.
     */
    public void stopExecution() {
        // trigger the thread to interrupt itself
        setStopped(true);
    }

    /**
     * Checks the cleansed files and makes sure that the records are grouped together by patient id.
     */
    private void validateDataFile() {

        // create variables
        final String progress = "Scanned %s records.";
        boolean _sorted = true, _isConsistentType = true, _isConsistentVersion = true;
        InputReader _reader = null;

        // exception handler
        try {

            // are we good to go?
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {

                // create variables
                String prefix, _oldPatientId = null;
                PatientStore _allPatientIds = new PatientStore();

                // initialize variables
                prefix = "\nValidating the G-zipped data file ... ";
                _recordCount = 0;
                _isConsistentType = true;
                _isConsistentVersion = true;

                // report our progress
                reportProgress(prefix, MessageType.APPEND);

                // open the file to confirm that the data grouped together by patient id
                // and that the file has a single record type

                // create an input reader
                _reader = InputReader.createReader(_tmpDataGZ, _tmpDict);

                // use the recordtype and naaccr version as the baseline
                String _baseRecordType = _reader.getRecordType();
                String _baseRecordVersion = _reader.getNaaccrRecordVersion();
                Map<String, String> _lineEntries;

                // read in the current line
                while ((_lineEntries = _reader.getNextRecord()) != null && !isStopped() && _isConsistentType && _isConsistentVersion && _sorted) {

                    // increment the record count
                    _recordCount++;

                    // check to see that all the record types in the zipped datafile are all the same
                    _isConsistentType = _reader instanceof XMLInputReader || _baseRecordType.equals(_lineEntries.get("recordType"));
                    _isConsistentVersion = _reader instanceof XMLInputReader || _baseRecordVersion.equals(_lineEntries.get("naaccrRecordVersion"));

                    // are we good to go?
                    if (!_isConsistentType || !_isConsistentVersion)
                        continue;

                    // read the patient id of the record
                    final String patientIdKey = "patientIdNumber";
                    // A record without a patient id is grouped under the empty string.
                    String _patientId = _lineEntries.getOrDefault(patientIdKey, "");

                    // check to see that records are grouped by patient id
                    if (!_patientId.equals(_oldPatientId) && _allPatientIds.contains(_patientId)) {
                        _sorted = false;
                    }

                    // add the patient ID to the store for checking later
                    _allPatientIds.add(_patientId);

                    // update our reference
                    _oldPatientId = _patientId;

                    // update the status
                    if ((this._recordCount % 9) == 0) {
                        reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), MessageType.OVERWRITE);
                        reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), MessageType.PROGRESS);
                    }
                }

                // report the final status
                reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), MessageType.OVERWRITE);
                reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), MessageType.PROGRESS);

                // report the success or failure of the validation
                if (!isStopped()) {

                    // validation failed No. 1
                    if (!_sorted) {
                        reportProgress(".  Validation failed!", MessageType.BACKSPACE);
                        _currentJob.getReasonsFailed()
                                .add("\nThe records in the G-zipped data file are not grouped together by Patient ID. If the data file is a fixed-width file, please sort the records in the file by Patient ID. If the data file is a NAACCR XML file, please ensure that there is only one set of patient tags per patient.");

                        // validation failed No. 2
                    } else if (!_isConsistentType) {
                        reportProgress(".  Validation failed!", MessageType.BACKSPACE);
                        _currentJob.getReasonsFailed().add("\nThe records in the G-zipped data file do not share the same NAACCR record type.");

                        // validation failed No. 3
                    } else if (!_isConsistentVersion) {
                        reportProgress(".  Validation failed!", MessageType.BACKSPACE);
                        _currentJob.getReasonsFailed().add("\nThe records in the G-zipped data file do not share the same NAACCR record version.");

                        // validation success
                    } else {
                        // set the number of unique patient ids in the current zip file
                        _patientCount = _allPatientIds.getNumberOfPatients();

                        // report our progress
                        reportProgress(".  Validation was successful!", MessageType.BACKSPACE);
                        reportProgress(String.format("The G-zipped data file contains %s tumor records belonging to %s patients.", GuiConstants.NUM_FORMAT.format(_recordCount),
                                GuiConstants.NUM_FORMAT.format(_patientCount)), MessageType.APPEND);
                    }
                }
            }
        } catch (UnsupportedNaaccrRecordTypeException _utEx) {

            // update the status of the validation progress
            reportProgress(" FAILED!", MessageType.BACKSPACE);

            // 1.0. Fail the job
            _currentJob.getReasonsFailed().add(_utEx.getMessage());
        } catch (UnsupportedNaaccrRecordVersionException _uvEx) {

            // update the status of the validation progress
            reportProgress(" FAILED!", MessageType.BACKSPACE);

            // 1.0. Fail the job
            _currentJob.getReasonsFailed().add(_uvEx.getMessage());
        } catch (Exception _vEx) {

            // update the status of the validation progress
            reportProgress(" FAILED!", MessageType.BACKSPACE);

            // 1.0. Fail the job
            _currentJob.getReasonsFailed().add(_vEx.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(_vEx));
        } finally {

            // exception handler
            try {
                // The reader is closed here on every path, including after an exception.
                if (_reader != null) {
                    _reader.close();
                }
            } catch (Exception _finalEx) {
            }
        }
    }
}
