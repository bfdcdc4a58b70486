/*
 * Runs a session of jobs on a SwingWorker background thread: the input NAACCR file is validated
 * once, then each job reads it again patient by patient, runs the selected calculation algorithms,
 * keeps tumors in the job's diagnosis year range, drops or trims fields, and packages the result
 * into a zip. doInBackground calls beginProcess and validateInput, then for each job calls
 * beginJob, writeJobOptions, writeOutput, writeZipFile and endJob in that order. writeJobOptions,
 * writeOutput and writeZipFile each do work only while the stop flag is clear, the job is marked
 * running and it has no recorded failures, so a failure or stop turns the later steps into no-ops
 * and endJob reports the outcome. Steps hand data to each other through the current Job (temporary
 * file paths, calculation counts, unknown values) and through fields such as the validated patient
 * count and the warning list. Progress and results go to the MainFrame observer, and stopExecution
 * halts work at the next poll of the stop flag.
 */
package com.brasavia.naaccrprep.engine;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.AlgorithmOutput;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisInputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisOutputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisUtils;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordTypeException;
import com.brasavia.naaccrprep.engine.inputreader.UnsupportedNaaccrRecordVersionException;
import com.brasavia.naaccrprep.engine.inputreader.XMLInputReader;
import com.brasavia.naaccrprep.engine.outputwriter.OutputWriter;
import com.brasavia.naaccrprep.gui.MainFrame;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * This class reads the input source and processes the records and patients
 * based on the settings of the individual Job objects held by the Session.
 */
@SuppressWarnings("ConstantConditions")
public final class Executor extends SwingWorker<Void, MessageTuple> {

    /**
     * Both flags are read and written from the worker thread and from callers of isRunning or
     * stopExecution, hence AtomicBoolean. The stop flag is polled between records, patients and
     * steps rather than interrupting a step already running.
     */
    private final AtomicBoolean _isRunning = new AtomicBoolean(false), _stopExecution = new AtomicBoolean(false);

    /**
     * Set by the constructor or by run, and nulled once the session ends. doInBackground does no
     * work if it is null when the worker starts.
     */
    private SessionDto _sessionDto;

    /**
     * The job being processed. Every step method reads it, so doInBackground sets it before
     * beginJob runs.
     */
    private Job _currentJob;

    private MainFrame _observer;

    /**
     * Time in milliseconds of the last message that got past the 50 ms throttle in reportProgress.
     */
    private long progress_time;

    /**
     * Both are filled by validateInput. _patientCount is set only when validation succeeds, and it
     * is the denominator of the percentage that writeOutput shows.
     */
    private int _recordCount, _patientCount;

    /**
     * Zero-based index into the session's job list. Messages show it plus one, so index 0 of three
     * jobs reads "Job 1 of 3".
     */
    private int _jobIndex;

    /**
     * Built at the end of writeOutput and reported by writeZipFile for the same job. It is cleared
     * just before being rebuilt.
     */
    private List<String> _fieldsThatCouldntBeCalculated = new ArrayList<>();

    //constructor
    public Executor(MainFrame observer, SessionDto dto) {
        _observer = observer;
        _sessionDto = dto;
        setRunning(false);
    }

    /**
     * Adds one warning for each registered calculated field that got no known value on any written
     * record of this level. Example: tumor counts {x=0, y=5} with 20 tumors written warn only
     * about x. A denominator of 0, meaning nothing was written, produces no warnings at all.
     */
    private void appendFieldsThatCouldntBeCalculated(InputReader reader, List<Algorithm> algorithms, Map<String, Integer> map, int denominator, String desc) {
        // napiiaReasonForReview never gets a warning, whatever its count.
        List<String> ignore = Arrays.asList("napiiaReasonForReview");
        for (String naaccrId : map.keySet()) {
            if (denominator > 0 && !ignore.contains(naaccrId) && map.get(naaccrId) == 0) {
                NaaccrDictionaryItem item = reader.createNaaccrDictionaryItem(naaccrId);
                // The text reads like "... is blank, or '9' on every tumor record ...". It is
                // followed by the input field list from getInputFieldsForCalculation, which is
                // empty when the reader resolves none of the inputs.
                String msg = String.format(
                                               "\n*** WARNING! *** %s [%s] is %s on every " + desc +
                                               " record in the output file.  Please check to make sure that the input file contains all of the fields needed for this calculation." +
                                               "%s", item.getNaaccrName(), item.getNaaccrNum(),
                                               getUnknownValuesForCalculation(naaccrId, algorithms), getInputFieldsForCalculation(reader, naaccrId, algorithms));
                _fieldsThatCouldntBeCalculated.add(msg);
            }
        }
    }

    /**
     * Marks the job running and notifies the observer. If the session is already stopped, the job
     * is left not running; the later steps then skip it and endJob reports it canceled. An
     * exception here is recorded on the job, so endJob reports it failed.
     */
    private void beginJob() {
        try {
            if (!isStopped()) {
                _currentJob.setTimeStarted(System.currentTimeMillis());
                _currentJob.setStatusRunning();
                _sessionDto.getObserver().jobBegan(_sessionDto, _currentJob, _jobIndex + 1);
            }
        }
        catch (Exception e) {
            reportProgress("Failed to start job.\n", GuiConstants.MessageType.APPEND);
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Clears the stop flag and records the start time before validation. Because of this, a stop
     * requested before doInBackground began is discarded.
     */
    private void beginProcess() {
        setStopped(false);
        _sessionDto.setStartTime(System.currentTimeMillis());
        _sessionDto.getObserver().sessionBegan(_sessionDto);
    }

    /**
     * Builds the algorithm input: a map of patient items plus a "tumors" list with one map per
     * tumor. It is built anew for every algorithm, so the values updatePatient wrote for one
     * algorithm reach the input of the next.
     */
    private AlgorithmInput createAlgorithmInputFromPatient(Patient patient) {
        // does the user want us to overwrite a non-blank county at diagnosis analysis field?
        boolean calculateCountyAtDxAnalysisFirst = _currentJob.getConfigurationDto().getCalculatedFields().contains(GuiConstants.COUNTY_AT_DX_ANALYSIS_ITEM_NUMBER);
        // Item values are copied by NAACCR id into plain maps, so algorithms see only ids and
        // string values, not the Patient and Tumor objects.
        Map<String, Object> patientFieldMap = new HashMap<>();
        for (Item item : patient.getItems()) {
            patientFieldMap.put(item.getNaaccrId(), item.getValue());
        }

        List<Map<String, Object>> tumorList = new ArrayList<>();
        for (Tumor tumor : patient.getTumors()) {
            Map<String, Object> tumorFieldMap = new HashMap<>();
            for (Item item : tumor.getItems()) {
                tumorFieldMap.put(item.getNaaccrId(), item.getValue());
            }

            // are we going to run county at dx analysis first, or did the input file not have this value?
            if (calculateCountyAtDxAnalysisFirst || UtilityFunctions.isNullOrEmpty(tumorFieldMap.getOrDefault("countyAtDxAnalysis", null))) {
                // create county at dx analysis input dto
                CountyAtDxAnalysisInputDto idto = new CountyAtDxAnalysisInputDto();
                idto.setDateOfDiagnosis((String)tumorFieldMap.getOrDefault("dateOfDiagnosis", null));
                idto.setAddrAtDxState((String)tumorFieldMap.getOrDefault("addrAtDxState", null));
                idto.setCountyAtDx((String)tumorFieldMap.getOrDefault("countyAtDx", null));
                idto.setCountyAtDxGeocode1990((String)tumorFieldMap.getOrDefault("countyAtDxGeocode1990", null));
                idto.setCountyAtDxGeocode2000((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2000", null));
                idto.setCountyAtDxGeocode2010((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2010", null));
                idto.setCountyAtDxGeocode2020((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2020", null));
                idto.setStateAtDxGeocode19708090((String)tumorFieldMap.getOrDefault("stateAtDxGeocode19708090", null));
                idto.setStateAtDxGeocode2000((String)tumorFieldMap.getOrDefault("stateAtDxGeocode2000", null));
                idto.setStateAtDxGeocode2010((String)tumorFieldMap.getOrDefault("stateAtDxGeocode2010", null));
                idto.setStateAtDxGeocode2020((String)tumorFieldMap.getOrDefault("stateAtDxGeocode2020", null));
                idto.setCensusTrCert19708090((String)tumorFieldMap.getOrDefault("censusTrCert19708090", null));
                idto.setCensusTrCertainty2000((String)tumorFieldMap.getOrDefault("censusTrCertainty2000", null));
                idto.setCensusTrCertainty2010((String)tumorFieldMap.getOrDefault("censusTrCertainty2010", null));
                idto.setCensusTrCertainty2020((String)tumorFieldMap.getOrDefault("censusTrCertainty2020", null));

                // run county at dx analysis, updating the value map with the output
                CountyAtDxAnalysisOutputDto odto = CountyAtDxAnalysisUtils.computeCountyAtDiagnosis(idto);
                // When the field is configured as calculated, this replaces any value read from
                // the file; otherwise it only fills a blank one. The result lives only in this
                // input map, and the patient object is not changed here.
                tumorFieldMap.put("countyAtDxAnalysis", odto.getCountyAtDxAnalysis());
            }

            tumorList.add(tumorFieldMap);
        }

        // Tumors are nested under the key "tumors", the same key updatePatient reads back from the
        // algorithm output.
        patientFieldMap.put("tumors", tumorList);

        AlgorithmInput input = new AlgorithmInput();
        input.setPatient(patientFieldMap);
        // Parameters are rebuilt from the current job's options on every call.
        input.setParameters(createAlgorithmParameters());
        return input;
    }

    /**
     * Keeps each algorithm that has at least one output field which the reader can turn into an
     * item and which the job lists as calculated, in the order Algorithms.getAlgorithms returns
     * them. The break stops an algorithm from being added twice when several of its outputs match.
     * writeOutput runs the algorithms in this order.
     */
    private List<Algorithm> createAlgorithmList(InputReader reader) {
        List<Algorithm> algorithms = new ArrayList<>();
        for (Algorithm algorithm : Algorithms.getAlgorithms()) {
            for (AlgorithmField field : algorithm.getOutputFields()) {
                // When createItem gives null, the field cannot select the algorithm.
                Item item = reader.createItem(field.getId(), null);
                if (item != null && _currentJob.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                    algorithms.add(algorithm);
                    break;
                }
            }
        }
        return algorithms;
    }

    /**
     * Both cutoff years take the job's survival year option, and the census poverty flag is always
     * true.
     */
    private Map<String, Object> createAlgorithmParameters() {
        Map<String, Object> algorithmParameters = new HashMap<>();
        // The combo box factory maps the NHIA choice in the job options to the option value the
        // algorithms expect.
        algorithmParameters.put("nhiaOption", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(_currentJob.getOptions().getNhiaOption()));
        algorithmParameters.put("survivalCutoffYear", Integer.valueOf(_currentJob.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("seerCodClassCutoffYear", Integer.valueOf(_currentJob.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("censusPovertyIncludeRecentYears", true);
        return algorithmParameters;
    }

    /**
     * The loop body runs once per session: it nulls _sessionDto at the end, which ends the loop.
     * If the stop flag is already set when the worker starts, no work is done at all.
     */
    @Override
    public Void doInBackground() {
        Thread.currentThread().setName("Executor Thread");
        setRunning(true);
        while (!isStopped() && _sessionDto != null) {
            beginProcess();
            validateInput();
            UtilityFunctions.initializeAlgorithms();
            // Every job passes through all five steps, even after a stop or a failed validation.
            // The steps check the stop flag and job state themselves, so such jobs simply reach
            // endJob and are reported canceled.
            for (_jobIndex = 0; _jobIndex < _sessionDto.getJobs().size(); _jobIndex++) {
                _currentJob = _sessionDto.getJobs().get(_jobIndex);
                beginJob();
                writeJobOptions();
                writeOutput();
                writeZipFile();
                endJob();
            }

            // Only validateInput adds to the session's failure list. A session whose jobs failed
            // on their own is therefore still reported finished, while the jobs are reported
            // failed one by one.
            endProcess();
            _sessionDto = null;
            _observer = null;
        }
        return null;
    }

    /**
     * SwingWorker calls done on the Swing event thread after doInBackground returns or throws. It
     * clears the references so isRunning reports false.
     */
    @Override
    public void done() {
        reset();
    }

    /**
     * Picks exactly one outcome, in precedence order. Any recorded failure wins over a stop. A job
     * counts as completed only if it is still marked running and no stop was requested. A job that
     * beginJob never marked running ends as canceled.
     */
    private void endJob() {
        _currentJob.setTimeEnded(System.currentTimeMillis());
        if (!_currentJob.getReasonsFailed().isEmpty()) {
            _currentJob.setStatusFailed();
            _observer.jobFailed(_sessionDto, _currentJob, _jobIndex + 1);
        }
        else if (_currentJob.isStatusRunning() && !isStopped()) {
            _currentJob.setStatusCompleted();
            _observer.jobFinished(_sessionDto, _currentJob, _jobIndex + 1);
        }
        else {
            _currentJob.setStatusCanceled();
            _observer.jobCanceled(_sessionDto, _currentJob, _jobIndex + 1);
        }
    }

    /**
     * A failed validation adds reasons and also sets the stop flag. The failure branch is checked
     * first, so that session is reported failed, not canceled.
     */
    private void endProcess() {
        _sessionDto.setEndTime(System.currentTimeMillis());
        if (!_sessionDto.getReasonsFailed().isEmpty()) {
            _observer.sessionFailed(_sessionDto, _sessionDto.getReasonsFailed());
        }
        else if (isStopped()) {
            _observer.sessionCanceled(_sessionDto);
        }
        else {
            _observer.sessionFinished(_sessionDto);
        }
    }

    /**
     * Gets the name of the input fields needed for the specified calculation.
     *
     * @param reader    InputReader used to look up the dictionary items
     * @param naaccrId  the naaccr id to return the input items for
     * @param algorithms list of algorithms run on this job (and associated input information)
     * @return a message as a string listing all input fields needed for this calculation
     */
    private String getInputFieldsForCalculation(InputReader reader, String naaccrId, List<Algorithm> algorithms) {
        // Collects a "name [number]" label for every input of every run algorithm that produces
        // naaccrId. Inputs the reader's dictionary can't resolve are skipped.
        List<String> fields = new ArrayList<>();
        for (Algorithm algorithm : algorithms) {
            List<String> outputIds = algorithm.getOutputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
            if (outputIds.contains(naaccrId)) {
                List<String> inputIds = algorithm.getInputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
                for (String id : inputIds) {
                    NaaccrDictionaryItem item = reader.createNaaccrDictionaryItem(id);
                    if (item != null)
                        fields.add(String.format("%s [%s]", item.getNaaccrName(), item.getNaaccrNum()));
                }
            }
        }
        // Example: the labels A, B and C give "...following input fields: A, B and C." A single
        // label gives "...following input field: A." With no labels the result is an empty string.
        if (fields.size() > 0) {
            String msg = "  This calculation is reliant upon the following input field";
            if (fields.size() == 1) {
                msg += ": " + fields.get(0);
            }
            else {
                msg += "s: ";
                // The separator after index i is " and " before the last label, ", " before
                // earlier ones, and nothing after the last.
                for (int i = 0; i < fields.size(); i++) {
                    msg += fields.get(i);
                    if (i == fields.size() - 2) {
                        msg += " and ";
                    }
                    else if (i < fields.size() - 2) {
                        msg += ", ";
                    }
                }
            }
            msg += ".";
            return msg;
        }
        else
            return "";
    }

    /**
     * Returns text string of all of the unknown values of the specified calculated field.
     *
     * @param naaccrId   the naaccr id to return the unknown values for
     * @param algorithms list of algorithms run on this job (and associated input information)
     * @return a message as a string listing all unknowns for this calculation in the form "blank, 'x', or 'y'"
     */
    private String getUnknownValuesForCalculation(String naaccrId, List<Algorithm> algorithms) {
        // Gathers the unknown values that each run algorithm declares for naaccrId. A field that
        // several algorithms produce gets all of their lists combined.
        List<String> unknownValues = new ArrayList<>();
        for (Algorithm algorithm : algorithms) {
            List<String> outputIds = algorithm.getOutputFields().stream().map(AlgorithmField::getId).collect(Collectors.toList());
            if (outputIds.contains(naaccrId)) {
                List<String> unknowns = algorithm.getUnknownValues().getOrDefault(naaccrId, new ArrayList<>());
                unknownValues.addAll(unknowns);
            }
        }
        // "blank" always comes first. The unknowns ['9', '99'] give "blank, '9', or '99'", a
        // single '9' gives "blank, or '9'", and no unknowns give just "blank".
        String msg = "blank";
        for (int i = 0; i < unknownValues.size(); i++) {
            if (i == unknownValues.size() - 1) { // last item
                msg += ", or ";
            }
            else if (i < unknownValues.size() - 1) {
                msg += ", ";
            }
            msg += "'" + unknownValues.get(i) + "'";
        }
        return msg;
    }

    /**
     * Counts a patient-level value only when updatePatient registered the field and the value is
     * neither blank nor one of that field's unknown values. updatePatient fills the count map and
     * the unknown-value map together, so this get finds a list for any registered field.
     */
    private void incrementPatientCalculationCounter(Item item) {
        if (_currentJob.getPatientCalculationCounts().containsKey(item.getNaaccrId())) {
            if (!(UtilityFunctions.isNullOrEmpty(item.getValue())) && !(_currentJob.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))) {
                _currentJob.getPatientCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum); // fast incrementer
            }
        }
    }

    /**
     * Same rule for tumor fields. writeOutput calls this before it may remove the item, so a value
     * later dropped by suppression still counts as calculated.
     */
    private void incrementTumorCalculationCounter(Item item) {
        if (_currentJob.getTumorCalculationCounts().containsKey(item.getNaaccrId())) {
            if (!(UtilityFunctions.isNullOrEmpty(item.getValue())) && !(_currentJob.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))) {
                _currentJob.getTumorCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum); // fast incrementer
            }
        }
    }

    public boolean isRunning() {
        return _isRunning.get();
    }

    public boolean isStopped() {
        return _stopExecution.get();
    }

    /**
     * reportProgress calls this directly rather than going through publish, so the observer is
     * called on the reporting thread. Messages are dropped once the stop flag is set;
     * validateInput therefore reports its failure text before it sets the flag.
     */
    @Override
    protected void process(List<MessageTuple> tuples) {
        if (!isStopped()) {
            for (MessageTuple tuple : tuples) {
                String msg = tuple.getMessage();
                GuiConstants.MessageType type = tuple.getMessageType();
                if (type == GuiConstants.MessageType.OVERWRITE) {
                    // For OVERWRITE, the text before the first space is passed as the third
                    // argument. For example, "Processing the input file ... processed 9 patients.
                    // (45%)" passes "Processing". Every OVERWRITE message built in this class
                    // contains a space.
                    _observer.sessionProgressed(_sessionDto, msg, msg.substring(0, msg.indexOf(" ")));
                }
                else {
                    _observer.sessionProgressed(_sessionDto, msg, type);
                }
            }
        }
    }

    /**
     * Returns <code>void</code> after processing and taking appropriate action with intermediate messages from the
     * <code>doInBackground()</code> execution.
     *
     * @param msg (message) is the message that needs to be displayed to the user via MainFrame
     */
    public void reportProgress(String msg, GuiConstants.MessageType type, boolean override) {
        // A message sent within 50 ms of the last one is dropped, not queued, unless override is
        // true. For example, a message at 1000 ms after one at 980 ms is lost.
        long now = System.currentTimeMillis();
        if (now - progress_time > 50 || override) {
            List<MessageTuple> list = new ArrayList<>();
            list.add(new MessageTuple(msg, type));
            process(list);
            progress_time = now;
        }
    }

    /**
     * Every call in this class uses this form, so the throttle is bypassed and each message
     * reaches process.
     */
    public void reportProgress(String msg, GuiConstants.MessageType type) {
        reportProgress(msg, type, true);
    }

    /**
     * Clears the running flag but leaves the stop flag as it is; run and beginProcess clear that
     * one.
     */
    private void reset() {
        _sessionDto = null;
        _observer = null;
        setRunning(false);
    }

    /**
     * Only resets the stop flag and stores the session; it does not start the worker.
     */
    public void run(SessionDto exeDto) {
        setStopped(false);
        _sessionDto = exeDto;
    }

    private void setRunning(boolean running) {
        _isRunning.set(running);
    }

    private void setStopped(boolean stopped) {
        _stopExecution.set(stopped);
    }

    /**
     * Work sees the request at its next poll, so the record, patient or zip step in progress
     * finishes first.
     */
    public void stopExecution() {
        setStopped(true);
    }

    /**
     * True when the item is blank, when its number is not among the job's retained or calculated
     * fields, or when it is a county or census tract item and that suppression option is on.
     * writeOutput removes every item for which this is true.
     */
    public boolean thisItemShouldntBeWritten(Item item) {
        return UtilityFunctions.isNullOrEmpty(item.getValue()) ||
               !_currentJob.getConfigurationDto().getRetainedAndCalculatedFields().contains(item.getNaaccrNum()) ||
               (_currentJob.getOptions().isCountySuppressed() && GuiConstants.COUNTY_ITEM_NUMBERS.contains(item.getNaaccrNum())) ||
               (_currentJob.getOptions().isCensusTractSuppressed() && GuiConstants.CENSUS_TRACT_ITEM_NUMBERS.contains(item.getNaaccrNum()));
    }

    /**
     * Runs one algorithm on the input built from the patient as it stands and copies back
     * only the configured calculated fields. Output tumor maps are matched to the patient's tumors
     * by position, so the algorithm must keep tumor order, and it must not return more tumors than
     * the patient has. Each copied field is first registered with a zero count and its unknown
     * values. putIfAbsent keeps the first algorithm's list when two report the same field.
     */
    private void updatePatient(InputReader reader, Patient patient, Algorithm algorithm, AlgorithmInput input) {
        AlgorithmOutput ao = algorithm.execute(input);
        Map<String, Object> patientFieldMap = ao.getPatient();
        List<Map<String, Object>> listOfTumorFieldMap = (List<Map<String, Object>>)patientFieldMap.getOrDefault("tumors", new ArrayList<Map<String, Object>>());
        int tumorIndex = 0;
        for (Map<String, Object> tumorFieldMap : listOfTumorFieldMap) {
            for (String naaccrId : tumorFieldMap.keySet()) {
                // A null output value becomes an empty string, which thisItemShouldntBeWritten
                // later treats as blank.
                String value = tumorFieldMap.get(naaccrId) == null ? "" : String.valueOf(tumorFieldMap.get(naaccrId));
                Item item = reader.createItem(naaccrId, value);
                if (item == null)
                    continue;
                if (_currentJob.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                    patient.getTumors().get(tumorIndex).removeItem(item);
                    // Registering the field with a zero count is what lets
                    // incrementTumorCalculationCounter count it, and lets
                    // appendFieldsThatCouldntBeCalculated warn if the count stays zero.
                    _currentJob.getTumorCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                    _currentJob.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                    patient.getTumors().get(tumorIndex).addItem(item);
                }
            }
            tumorIndex++;
        }
        // Taking "tumors" out first keeps the list from being handled as a patient field. This
        // changes the algorithm's output map in place.
        patientFieldMap.remove("tumors");
        for (String naaccrId : patientFieldMap.keySet()) {
            String value = patientFieldMap.get(naaccrId) == null ? "" : String.valueOf(patientFieldMap.get(naaccrId));
            Item item = reader.createItem(naaccrId, value);
            if (item == null)
                continue;
            if (_currentJob.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                patient.removeItem(item);
                _currentJob.getPatientCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                _currentJob.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                patient.addItem(item);
            }
        }
    }

    /**
     * Reads the whole input once before any job runs. It checks that records are grouped by
     * patient and, for readers other than XMLInputReader, that each record carries the reader's
     * record type and version. The first failed check ends the scan. Any failure sets the stop
     * flag and adds a session reason, which cancels every job.
     */
    private void validateInput() {
        InputReader reader = null;
        try {
            if (!isStopped()) {
                String prevPatientID = null;
                boolean sorted = true, isConsistentType = true, isConsistentVersion = true;
                // Holds the patient ids seen so far and later supplies the patient count.
                PatientStore store = new PatientStore();
                Map<String, String> record;
                String prefix = "\nValidating the input file ... ";
                reportProgress(prefix, GuiConstants.MessageType.APPEND);
                String progress = "Scanned %s records.";
                _recordCount = 0;
                isConsistentType = true;
                isConsistentVersion = true;
                reader = InputReader.createReader(_sessionDto.getInputFileOrRsaKeyPath());
                String naaccrRecordType = reader.getRecordType();
                String naaccrRecordVersion = reader.getNaaccrRecordVersion();

                // The loop ends at end of input, on a stop request, or after the first failed
                // check. A record that fails the type or version check has already been counted.
                while ((record = reader.getNextRecord()) != null && !isStopped() && isConsistentType && isConsistentVersion && sorted) {
                    _recordCount++;
                    isConsistentType = ((reader instanceof XMLInputReader) || naaccrRecordType.equals(record.get("recordType")));
                    isConsistentVersion = ((reader instanceof XMLInputReader) || naaccrRecordVersion.equals(record.get("naaccrRecordVersion")));
                    if (!isConsistentType || !isConsistentVersion)
                        continue;
                    String patientID = record.getOrDefault("patientIdNumber", "");
                    // With ids A, A, B, A, the fourth record differs from the previous id B and A
                    // is already stored, so the records are marked not grouped.
                    if (!patientID.equals(prevPatientID) && store.contains(patientID))
                        sorted = false;
                    store.add(patientID);
                    prevPatientID = patientID;
                    // Each progress update is sent both as an OVERWRITE message for the log line
                    // and as a PROGRESS message.
                    if (_recordCount % 9 == 0) {//every 9th record passed.
                        reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.OVERWRITE);
                        reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.PROGRESS);
                    }
                }
                // The totals are reported again after the loop, so counts not divisible by nine
                // still show. For 20 records, the loop last shows 18 and this shows 20.
                reportProgress(String.format(prefix + progress.toLowerCase(), GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format(progress, GuiConstants.NUM_FORMAT.format(_recordCount)), GuiConstants.MessageType.PROGRESS);

                // A stop during the scan skips these messages and adds no session reason, so the
                // session ends as canceled, not failed.
                if (!isStopped()) {
                    if (!sorted) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file are not grouped together by Patient ID. If the input file is a fixed-width file, please sort the records in the file by Patient ID. If the input file is a NAACCR XML file, please ensure that there is only one set of patient tags per patient.");
                    }
                    else if (!isConsistentType) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file do not share the same NAACCR record type.");
                    }
                    else if (!isConsistentVersion) {
                        reportProgress(".  Validation failed!", GuiConstants.MessageType.BACKSPACE);
                        setStopped(true);
                        _sessionDto.getReasonsFailed().add("\nThe records in the input file do not share the same NAACCR record version.");
                    }
                    else {
                        // The patient count is stored only on success; writeOutput divides by it
                        // for its percentage.
                        _patientCount = store.getNumberOfPatients();
                        reportProgress(".  Validation was successful!", GuiConstants.MessageType.BACKSPACE);
                        reportProgress(String.format("The input file contains %s tumor records belonging to %s patients.", GuiConstants.NUM_FORMAT.format(_recordCount), GuiConstants.NUM_FORMAT.format(_patientCount)), GuiConstants.MessageType.APPEND);
                    }
                }
            }
        }
        catch (UnsupportedNaaccrRecordTypeException rte) {
            // Creating or reading the input can throw these exceptions. Each branch stops the
            // session and records the message, so endProcess reports the session failed.
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(rte.getMessage());
        }
        catch (UnsupportedNaaccrRecordVersionException rve) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(rve.getMessage());
        }
        catch (Exception e) {
            reportProgress(" FAILED!", GuiConstants.MessageType.BACKSPACE);
            setStopped(true);
            _sessionDto.getReasonsFailed().add(e.getMessage());
            _sessionDto.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
        finally {
            // A failure while closing is ignored so it can't change the outcome already recorded.
            try {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

    private void writeEncryptionKeys() {
        PrintWriter writer = null;
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                String fs = File.separator;
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString();
                _currentJob.setAESFilePath(temp + ".keys");
            }
        }
        catch (Exception e) {
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Writes the text form of the job options to a randomly named temporary file and stores the
     * path on the job. writeZipFile copies that file into the zip as job.options and then deletes
     * it.
     */
    private void writeJobOptions() {
        PrintWriter writer = null;
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                String fs = File.separator;
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString();
                _currentJob.setJobOptionsFilePath(temp + ".options");
                writer = new PrintWriter(_currentJob.getJobOptionsFilePath());
                writer.println(_currentJob.getOptions().toString());
                writer.flush();
                writer.close();
            }
        }
        catch (Exception e) {
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
        finally {
            try {
                if (writer != null)
                    writer.close();
            }
            catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Runs once per job as a new full pass over the input. Each patient runs every selected
     * algorithm. Then tumors outside the diagnosis year range, or left with no items, are dropped,
     * unwanted items are removed, and days are trimmed from dates when asked. Patients with a
     * tumor left are written. Counts of written patients, tumors and calculated values feed the
     * warnings built at the end.
     */
    private void writeOutput() {
        InputReader reader = null;
        OutputWriter writer = null;
        String progress = "processed %s patients. (%s%%)";
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                String prefix = "Processing the input file ... ";
                reportProgress(prefix, GuiConstants.MessageType.APPEND);
                String fs = File.separator;
                String temp = GuiConstants.TEMP_DIRECTORY + fs + "tmp_" + UtilityFunctions.getRandomString();
                // The temporary data file path is set on the job before any writer is created, and
                // its extension comes from the chosen output format.
                _currentJob.setTemporaryFilePath(temp + _currentJob.getOptions().getOutputFileFormatGZipExtension());
                Patient patient;
                int patientCount = 0;
                // validateInput closed its reader, so the input is opened again from the start for
                // each job.
                reader = InputReader.createReader(_sessionDto.getInputFileOrRsaKeyPath());
                List<Algorithm> algorithms = createAlgorithmList(reader);
                while ((patient = reader.getNextPatient()) != null && !isStopped()) {
                    patientCount++;
                    for (Algorithm algorithm : algorithms) {
                        AlgorithmInput input = createAlgorithmInputFromPatient(patient);
                        updatePatient(reader, patient, algorithm, input);
                    }
                    // Both bounds are inclusive years, so a range of 2000 to 2010 keeps tumors
                    // diagnosed in 2000 and in 2010.
                    int dxBegin = _currentJob.getConfigurationDto().getIntValueOfDxBegin();
                    int dxEnd = _currentJob.getConfigurationDto().getIntValueOfDxEnd();
                    List<Tumor> tumorsInRange = new ArrayList<>();
                    // Walks tumors from last to first; each kept tumor goes to the front, so
                    // tumorsInRange keeps their input order.
                    for (int t = patient.getTumors().size() - 1; t >= 0; t--) {
                        Tumor tumor = patient.getTumors().get(t);
                        String dxDate = tumor.getItemValue("dateOfDiagnosis");
                        if (!UtilityFunctions.isNullOrEmpty(dxDate)) {
                            // Padding to 8 characters makes the substring safe for short dates.
                            // "20150612" gives 2015 and "19" gives 19. An all-space value trims to
                            // "", which fails isDigits, so that tumor is dropped.
                            String yearDx = StringUtils.rightPad(dxDate, 8).substring(0, 4).trim();
                            if (NumberUtils.isDigits(yearDx)) {
                                int dxYear = Integer.parseInt(yearDx);
                                if (dxBegin <= dxYear && dxYear <= dxEnd) {
                                    // Items are walked backwards because removing an item shrinks
                                    // the list; a forward index would skip the item after each
                                    // removal.
                                    for (int i = tumor.getItems().size() - 1; i >= 0; i--) {
                                        Item item = tumor.getItems().get(i);
                                        incrementTumorCalculationCounter(item);
                                        if (thisItemShouldntBeWritten(item)) {
                                            tumor.removeItem(item.getNaaccrId());
                                        }
                                        else if (_currentJob.getOptions().isDaySuppressed() && reader.isDateField(item.getNaaccrId()) &&
                                                 !GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum())) {
                                            // Keeps the first six characters, the year and month:
                                            // "20150612" becomes "201506", and "2015" is padded
                                            // and trimmed back to "2015". Items in
                                            // DATE_DAY_EXCEPTIONS_ITEM_NUMBERS keep their day.
                                            item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
                                        }
                                    }
                                    // An in-range tumor that lost every item is not kept, although
                                    // its items were already counted above.
                                    if (tumor.getItems().size() > 0)
                                        tumorsInRange.add(0, tumor);
                                }
                            }
                        }
                    }
                    // A patient with no kept tumors is skipped entirely: it is not written, not
                    // counted, and its patient items are not tallied.
                    if (tumorsInRange.size() > 0) {
                        // Replacing the tumor list means the writer and the tumor count see only
                        // the kept tumors.
                        patient.setTumors(tumorsInRange);
                        for (int i = patient.getItems().size() - 1; i >= 0; i--) {
                            Item item = patient.getItems().get(i);
                            incrementPatientCalculationCounter(item);
                            if (thisItemShouldntBeWritten(item)) {
                                patient.removeItem(item.getNaaccrId());
                            }
                            else if (_currentJob.getOptions().isDaySuppressed() && reader.isDateField(item.getNaaccrId()) &&
                                     !GuiConstants.DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum())) {
                                item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
                            }
                        }
                        _currentJob.incrementPatientsWritten();
                        _currentJob.incrementTumorsWritten(patient.getTumors().size());
                        // The writer is created on the first written patient, after the temporary
                        // path was set above.
                        if (writer == null)
                            writer = _currentJob.createOutputWriter(reader);
                        writer.writePatient(patient);
                    }
                    // With 18 of 40 validated patients processed, the percentage is 100.0 * 18 /
                    // 40 = 45. The arithmetic is in double, so a patient count of zero yields NaN
                    // instead of throwing.
                    if (patientCount % 9 == 0) {//every 9th patient passed.
                        reportProgress(String.format(prefix + progress, GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.OVERWRITE);
                        reportProgress(String.format("Job %s of %s ... " + progress, _jobIndex + 1, _sessionDto.getJobs().size(), GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.PROGRESS);
                    }
                }
                reportProgress(String.format(prefix + progress, GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format("Job %s of %s ... " + progress, _jobIndex + 1, _sessionDto.getJobs().size(), GuiConstants.NUM_FORMAT.format(patientCount), GuiConstants.PCT_00_FORMAT.format(100.0 * patientCount / _patientCount)), GuiConstants.MessageType.PROGRESS);

                // A stop partway through skips this block. The job then ends as canceled, and
                // writeZipFile does nothing.
                if (!isStopped()) {
                    // A job that writes no patient still gets its (empty) data file.
                    if (writer == null)
                        writer = _currentJob.createOutputWriter(reader);
                    _fieldsThatCouldntBeCalculated.clear();
                    appendFieldsThatCouldntBeCalculated(reader, algorithms, _currentJob.getPatientCalculationCounts(), _currentJob.getPatientsWritten(), "patient");
                    appendFieldsThatCouldntBeCalculated(reader, algorithms, _currentJob.getTumorCalculationCounts(), _currentJob.getTumorsWritten(), "tumor");
                    // Warnings are sorted by their text. After the shared warning prefix that text
                    // starts with the field name, so they end up in field-name order.
                    Collections.sort(_fieldsThatCouldntBeCalculated);
                    reportProgress(") ... Processing was successful!", GuiConstants.MessageType.BACKSPACE);
                }
            }
        }
        catch (UnsupportedNaaccrRecordTypeException rte) {
            // Failures here are recorded on the job only and the stop flag is not set, so later
            // jobs still run.
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(rte.getMessage());
        }
        catch (UnsupportedNaaccrRecordVersionException rve) {
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(rve.getMessage());
        }
        catch (Exception e) {
            reportProgress(") ... Processing failed!", GuiConstants.MessageType.BACKSPACE);
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
        finally {
            try {
                if (reader != null)
                    reader.close();
            }
            catch (Exception e) {
                //ignored
            }
            // The writer is closed in its own try, so a failure while closing the reader can't
            // keep the writer open.
            try {
                if (writer != null)
                    writer.close();
            }
            catch (Exception e) {
                //ignored
            }
        }
    }

    /**
     * Copies a File to a zip output stream.
     *
     * @param description the description of this process
     * @param src         full path of file to write to the zip
     * @param dest        local path in the zip file under which the file will be written
     * @param zipStream   ZipOutputStream to write to
     * @throws Exception exception thrown by any part of this process, captured in calling function.
     */
    public void writeFileToZip(String description, String src, String dest, ZipOutputStream zipStream) throws Exception {
        reportProgress(description + "0.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "0.00%%", _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
        File source = new File(src);
        ZipEntry destination = new ZipEntry(dest);
        zipStream.putNextEntry(destination);
        byte[] bytes = new byte[1024];
        int bytesRead;
        double bytesSoFar = 0.0;
        // The size is read before copying. An empty file gives a total of 0, and the check below
        // then reports 0% instead of dividing by zero.
        double bytesTotal = source.length();
        try (FileInputStream fis = new FileInputStream(source)) {
            // read returns -1 at end of file, which ends the loop. Each chunk of up to 1024 bytes
            // is followed by two progress messages.
            while ((bytesRead = fis.read(bytes)) >= 0) {
                zipStream.write(bytes, 0, bytesRead);
                bytesSoFar += bytesRead;
                // For example, 3072 bytes copied of 10240 gives 30.
                double pct = (bytesTotal > 0 ? 100 * bytesSoFar / bytesTotal : 0);
                reportProgress(description + GuiConstants.PCT_00_FORMAT.format(pct) + "%", GuiConstants.MessageType.OVERWRITE);
                reportProgress(String.format("Job %s of %s ... " + description + "%s%%", _jobIndex + 1, _sessionDto.getJobs().size(), GuiConstants.PCT_00_FORMAT.format(pct)), GuiConstants.MessageType.PROGRESS);
            }
            // closeEntry is inside the try, so if reading throws, the entry stays open and the
            // exception reaches writeZipFile, which deletes the zip.
            zipStream.closeEntry();
        }
        reportProgress(description + "100.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "100.00%%", _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
    }

    /**
     * Copies a resource to a zip output stream.
     *
     * @param description the description of this process
     * @param resource    classpath path of the resource to write
     * @param zipStream   ZipOutputStream to write to
     * @throws Exception exception thrown by any part of this process, captured in calling function.
     */
    public void writeResourceToZip(String description, String resource, ZipOutputStream zipStream) throws Exception {
        reportProgress(description + "0.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "0.00%%", _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
        // "text/naaccr-prep-dictionary-180.xml" splits into the path "text/" and the entry name
        // "naaccr-prep-dictionary-180.xml". A name with no slash leaves the path empty and the
        // name unchanged.
        String path = resource.substring(0, resource.lastIndexOf('/') + 1);
        resource = resource.substring(resource.lastIndexOf('/') + 1);
        ZipEntry destination = new ZipEntry(resource);
        zipStream.putNextEntry(destination);
        byte[] bytes = new byte[1024];
        int bytesRead;
        // The resource is looked up through the thread's context class loader. A missing resource
        // gives a null stream, the read then throws, and the job fails through writeZipFile.
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path + resource)) {
            while ((bytesRead = is.read(bytes)) >= 0) {
                zipStream.write(bytes, 0, bytesRead);
            }
            zipStream.closeEntry();
        }
        reportProgress(description + "100.00%", GuiConstants.MessageType.OVERWRITE);
        reportProgress(String.format("Job %s of %s ... " + description + "100.00%%", _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
    }

    /**
     * Builds the zip at the job's output path with four entries in a fixed order: the
     * configuration file under its own name, the bundled dictionary, job.options, and the gzipped
     * data file. The temporary options and data files are deleted as soon as they are copied. The
     * summary lines and sorted warnings are reported only after every entry succeeds.
     */
    private void writeZipFile() {
        String currentFile = null, prefix = null;
        try {
            if (!isStopped() && _currentJob.isStatusRunning() && _currentJob.getReasonsFailed().isEmpty()) {
                //delete the old file, no matter what
                UtilityFunctions.deleteQuietly(new File(_currentJob.getOutputFilePath()));

                // Try-with-resources closes the zip before the catch block runs, so the partial
                // file is already closed when the catch deletes it.
                try (FileOutputStream fos = new FileOutputStream(_currentJob.getOutputFilePath()); ZipOutputStream zos = new ZipOutputStream(fos)) {
                    // currentFile and prefix name the step in progress, so a failure message can
                    // say which entry was being written.
                    currentFile = "NAACCR*Prep configuration file";
                    prefix = "\nWriting the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    writeFileToZip(prefix, _currentJob.getConfigurationPath(), new File(_currentJob.getConfigurationPath()).getName(), zos);

                    currentFile = "NAACCR*Prep user dictionary";
                    prefix = "Writing the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    writeResourceToZip(prefix, "text/naaccr-prep-dictionary-180.xml", zos);

                    currentFile = "job options";
                    prefix = "Writing the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    writeFileToZip(prefix, _currentJob.getJobOptionsFilePath(), "job.options", zos);
                    UtilityFunctions.deleteQuietly(new File(_currentJob.getJobOptionsFilePath()));

                    currentFile = "G-zipped data file";
                    prefix = "Writing the " + currentFile + " to the output destination ... ";
                    reportProgress(prefix, GuiConstants.MessageType.APPEND);
                    // The entry name is the output file's base name plus the format's gzip
                    // extension. For example, an output path ending in job1.zip gives an entry
                    // starting with job1.
                    writeFileToZip(prefix, _currentJob.getTemporaryFilePath(), FilenameUtils.getBaseName(_currentJob.getOutputFilePath()) + _currentJob.getOptions().getOutputFileFormatGZipExtension(), zos);
                    UtilityFunctions.deleteQuietly(new File(_currentJob.getTemporaryFilePath()));

                    String progress1 = String.format("\nThe G-zipped data file contains %s tumor records belonging to %s patients.", GuiConstants.NUM_FORMAT.format(_currentJob.getTumorsWritten()), GuiConstants.NUM_FORMAT.format(_currentJob.getPatientsWritten()));
                    String progress2 = String.format("\n%s was created successfully.", _currentJob.getOutputFilePath());

                    reportProgress(String.format("Job %s of %s ... " + progress2, _jobIndex + 1, _sessionDto.getJobs().size()), GuiConstants.MessageType.PROGRESS);
                    reportProgress(progress1, GuiConstants.MessageType.APPEND);
                    reportProgress(progress2, GuiConstants.MessageType.APPEND);

                    for (String field : _fieldsThatCouldntBeCalculated) {
                        reportProgress(field, GuiConstants.MessageType.APPEND);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure removes the partial zip, so no incomplete output file is left at the
            // destination.
            UtilityFunctions.deleteQuietly(new File(_currentJob.getOutputFilePath()));
            if (currentFile != null && prefix != null) {
                reportProgress(prefix + "failed!", GuiConstants.MessageType.OVERWRITE);
                _currentJob.getReasonsFailed().add(String.format("\nAn error occurred while writing the %s.  %s was not created.", currentFile, _currentJob.getOutputFilePath()));
            }
            else {
                // This is reached when the failure came before the first entry started, such as
                // while opening the output file, so only the path is named.
                _currentJob.getReasonsFailed().add(String.format("\n%s was not created.", _currentJob.getOutputFilePath()));
            }
            _currentJob.getReasonsFailed().add(e.getMessage());
            _currentJob.getReasonsFailed().add(ExceptionUtils.getStackTrace(e));
        }
    }
}
