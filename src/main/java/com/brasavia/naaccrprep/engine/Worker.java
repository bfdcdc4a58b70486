package com.brasavia.naaccrprep.engine;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.AlgorithmOutput;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisInputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisOutputDto;
import com.brasavia.algorithms.countyatdiagnosisanalysis.CountyAtDxAnalysisUtils;
import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Worker implements Runnable {

    // First exception encountered by this worker thread; if present, prevents further processing.
    private Exception _exception;

    // Counters of records processed by this worker thread - read and written atomically.
    private final AtomicInteger _processed;

    // Boolean saying if the worker thread is running
    private final AtomicBoolean _running = new AtomicBoolean(true);

    // The ID assigned to this worker thread; used in the thread name.
    private final int _workerId;

    // The thread object started by start()
    private Thread _thread;

    // The calling job/task
    private final Job _currentJob;

    // NAACCR dictionary
    private final List<NaaccrDictionary> _dictionaries;

    // The queue from which records to process will be extracted
    private final BlockingQueue<Patient> _patientQueue;

    // The algorithms used for processing
    private final List<Algorithm> _algorithms;

    // The map holding processed records
    private final ConcurrentHashMap<String, Patient> _patientsProcessed;

    // The set holding number of days fields to suppress
    private final Set<Integer> _daysToSuppress;

    /**
     * Constructor.
     */
    public Worker(int workerId, Job currentJob, List<NaaccrDictionary> dictionaries, BlockingQueue<Patient> patientQueue, List<Algorithm> algorithms, Set<Integer> daysToSuppress) {
        _workerId = workerId;
        _currentJob = currentJob;
        // The worker keeps its own copies of the lists and set, so later changes by the caller do
        // not reach it. The queue is shared.
        _dictionaries = new ArrayList<>(dictionaries);
        _patientQueue = patientQueue;
        _algorithms = new ArrayList<>(algorithms);
        _processed = new AtomicInteger(0);
        _patientsProcessed = new ConcurrentHashMap<>();
        _daysToSuppress = new HashSet<>(daysToSuppress);
    }

    /**
     * Takes a patient from the queue and processes it, unless a previous error occurred.
     */
    private void consume() {
        try {
            Patient patient = _patientQueue.take();

            // After the first error, patients are still taken from the queue and counted but no
            // longer processed, so the queue keeps draining.
            if (_exception == null) {
                // Excluded patients come back as null and are not stored. Stored patients are
                // keyed by patientIdNumber, so a later patient with the same id replaces the
                // earlier one in this worker's map.
                patient = processPatient(patient, _currentJob, _algorithms, _dictionaries, _daysToSuppress);

                // add result to map; only if the patient was included...
                if (patient != null)
                    _patientsProcessed.put(patient.getItemValue("patientIdNumber"), patient);
            }
        }
        catch (Exception e) {
            if (_exception == null) // only keep 1st exception; others may occur as a result of that 1st error
                _exception = e;
        }
        finally {
            // Counted whether the patient was kept, excluded or failed. An interrupt during take()
            // is counted here too.
            _processed.incrementAndGet();
        }
    }

    /**
     * Converts in-memory patient object to format needed to invoke algorithm.
     * @param patient patient object
     * @param job current job
     * @return AlgorithmInput
     */
    private static AlgorithmInput createAlgorithmInputFromPatient(Patient patient, Job job) {
        // If field 89 is among the calculated fields, countyAtDxAnalysis is recomputed for every
        // tumor, replacing any value from the file. Otherwise it is computed only when the value
        // is missing or empty.
        boolean calculateCountyAtDxAnalysisFirst = job.getConfigurationDto().getCalculatedFields().contains(89);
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

            if (calculateCountyAtDxAnalysisFirst || UtilityFunctions.isNullOrEmpty(tumorFieldMap.getOrDefault("countyAtDxAnalysis", null))) {
                /* Add in county at dx analysis calculation */
                CountyAtDxAnalysisInputDto idto = new CountyAtDxAnalysisInputDto();
                idto.setDateOfDiagnosis((String)tumorFieldMap.getOrDefault("dateOfDiagnosis", null));
                idto.setAddrAtDxState((String)tumorFieldMap.getOrDefault("addrAtDxState", null));
                idto.setCountyAtDx((String)tumorFieldMap.getOrDefault("countyAtDx", null));
                idto.setCountyAtDxGeocode1990((String)tumorFieldMap.getOrDefault("countyAtDxGeocode1990", null));
                idto.setCountyAtDxGeocode2000((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2000", null));
                idto.setCountyAtDxGeocode2010((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2010", null));
                idto.setCountyAtDxGeocode2020((String)tumorFieldMap.getOrDefault("countyAtDxGeocode2020", null));
                idto.setCensusTrCert19708090((String)tumorFieldMap.getOrDefault("censusTrCert19708090", null));
                idto.setCensusTrCertainty2000((String)tumorFieldMap.getOrDefault("censusTrCertainty2000", null));
                idto.setCensusTrCertainty2010((String)tumorFieldMap.getOrDefault("censusTrCertainty2010", null));
                idto.setCensusTrCertainty2020((String)tumorFieldMap.getOrDefault("censusTractCertainty2020", null));

                CountyAtDxAnalysisOutputDto odto = CountyAtDxAnalysisUtils.computeCountyAtDiagnosis(idto);
                // The computed value goes only into the algorithm input. It reaches the patient
                // only if an algorithm returns countyAtDxAnalysis and that field is selected for
                // calculation.
                tumorFieldMap.put("countyAtDxAnalysis", odto.getCountyAtDxAnalysis());
            }

            tumorList.add(tumorFieldMap);
        }

        // Tumor maps are nested in the same order as patient.getTumors(). updatePatient relies on
        // that order to write results back by index.
        patientFieldMap.put("tumors", tumorList);

        AlgorithmInput input = new AlgorithmInput();
        input.setPatient(patientFieldMap);
        input.setParameters(Worker.createAlgorithmParameters(job));
        return input;
    }

    /**
     * Builds the algorithm parameter values based on job configuration.
     * @param job current job
     * @return the algorithm parameter values
     */
    private static Map<String, Object> createAlgorithmParameters(Job job) {
        Map<String, Object> algorithmParameters = new HashMap<>();
        algorithmParameters.put("nhiaOption", NHIAOptionComboBoxFactory.getCorrespondingAlgorithmsOption(job.getOptions().getNhiaOption()));
        // Both cutoff years come from the same survival-year option. Integer.valueOf throws on
        // non-numeric text, and consume records that as this worker's exception.
        algorithmParameters.put("survivalCutoffYear", Integer.valueOf(job.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("seerCodClassCutoffYear", Integer.valueOf(job.getConfigurationDto().getOptionSurvYear()));
        algorithmParameters.put("censusPovertyIncludeRecentYears", true);
        return algorithmParameters;
    }

    public Exception getException() {
        return _exception;
    }

    public int getProcessedCount() {
        return _processed.get();
    }

    /**
     * Returns the live map, not a copy.
     */
    public ConcurrentHashMap<String, Patient> getPatientsProcessed() {
        return _patientsProcessed;
    }

    /**
     * Updates calculation counter for the given item if:
     * (1) the item is a patient-level field
     * (2) the item has a value
     * (3) and it is not unknown
     * @param item the item to check
     * @param job the current job
     */
    private static void incrementPatientCalculationCounter(Item item, Job job) {
        // The key enters the calculation counts in updatePatient together with an unknown-value
        // list, which is what this get() reads.
        if (job.getPatientCalculationCounts().containsKey(item.getNaaccrId()) && !UtilityFunctions.isNullOrEmpty(item.getValue()) && !job.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))
            job.getPatientCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    /**
     * Updates retention counter for the given item if:
     * (1) the item is a patient-level field
     * (2) the item has a value
     * Note that unknown values are not excluded from retention counts.
     * @param item the item to check
     * @param job the current job
     */
    private static void incrementPatientRetentionCounter(Item item, Job job) {
        if (job.getPatientRetentionCounts().containsKey(item.getNaaccrId()) && !UtilityFunctions.isNullOrEmpty(item.getValue()))
            job.getPatientRetentionCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    /**
     * Updates calculation counter for the given item if:
     * (1) the item is a tumor-level field
     * (2) the item has a value
     * (3) and it is not unknown
     * @param item the item to check
     * @param job the current job
     */
    private static void incrementTumorCalculationCounter(Item item, Job job) {
        if (job.getTumorCalculationCounts().containsKey(item.getNaaccrId()) && !UtilityFunctions.isNullOrEmpty(item.getValue()) && !job.getUnknownValues().get(item.getNaaccrId()).contains(item.getValue()))
            job.getTumorCalculationCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    /**
     * Updates retention counter for the given item if:
     * (1) the item is a tumor-level field
     * (2) the item has a value
     * Note that unknown values are not excluded from retention counts.
     * @param item the item to check
     * @param job the current job
     */
    private static void incrementTumorRetentionCounter(Item item, Job job) {
        if (job.getTumorRetentionCounts().containsKey(item.getNaaccrId()) && !UtilityFunctions.isNullOrEmpty(item.getValue()))
            job.getTumorRetentionCounts().merge(item.getNaaccrId(), 1, Integer::sum);
    }

    /**
     * Evaluates the patient object's diagnosed year(s).
     * NaaccrPrep will override the dxBegin and dxEnd criterion for patients that meet ALL of the following:
     * (1) a NCCR submission has been requested
     * (2) the patient must have a parseable diagnosed year (and a parseable diagnosed age, if an age range is set).
     * (3) the patient's diagnosed year must reside within the dxBegin and dxEnd range
     * (4) the patient's diagnosed age must be within the desired diagnosis age range, if applicable
     * @param patient the patient to check
     * @param job the current job
     * @param dxBegin the dxBegin stored in job configuration
     * @param dxEnd the dxEnd stored in job configuration
     * @return true if the NaaccrPrep year check should be overriden; false otherwise
     */
    private static boolean overrideYearCriterionForNCCRSubmission(Patient patient, Job job, int dxBegin, int dxEnd) {
        // First, check if an NCCR file is being generated:
        if ("NCCR".equals(job.getConfigurationDto().getOptionSubmissionType())) {
            boolean diagnosedWithinAgeAndYearRange = false;
            for (Tumor tumor : patient.getTumors()) {
                String dxDate = tumor.getItemValue("dateOfDiagnosis");
                if (!UtilityFunctions.isNullOrEmpty(dxDate)) {
                    String yearDx = StringUtils.rightPad(dxDate, 8).substring(0, 4).trim();
                    if (NumberUtils.isDigits(yearDx)) {
                        int dxYear = Integer.parseInt(yearDx);
                        if (dxBegin <= dxYear && dxYear <= dxEnd) {

                            // Patient's diagnosed year is within NaaccrPrep year criterion; now, test age criterion:
                            Integer ageLowerBound = job.getConfigurationDto().getIntValueOfAgeBegin();
                            Integer ageUpperBound = job.getConfigurationDto().getIntValueOfAgeEnd();
                                
                            // With no age bounds, the first tumor whose year falls in range is
                            // enough.
                            if (ageLowerBound == null && ageUpperBound == null) {
                                    // no age restriction
                                return true;
                            }

                            String dxAge = tumor.getItemValue("ageAtDiagnosis");
                            // Tumors with a missing or non-numeric age never qualify once an age
                            // bound is set.
                            if (NumberUtils.isDigits(dxAge)) {
                                int ageDx = Integer.parseInt(dxAge);
                                // Each bound is inclusive. With bounds 15 to 39, age 39 qualifies
                                // and age 40 does not. If only one bound is set, only that side is
                                // tested.
                                if ((ageLowerBound == null && ageDx <= ageUpperBound) || (ageUpperBound == null && ageDx >= ageLowerBound) || (ageLowerBound != null && ageUpperBound != null && ageLowerBound <= ageDx && ageDx <= ageUpperBound)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // False for non-NCCR jobs, or when no tumor meets both the year and the age tests.
        return false;
    }

    /**
     * Revert nhiaDerivedHispOrigin and/or raceNapiia back to original values, if any, found before algorithms run.
     * The revert occurs if the user requested the algorithms to _not_ overwrite nhiaDerivedHispOrigin and/or
     * raceNapiia, respectively, and one or both of these items had a value before the algorithms run.
     * @param patient the patient to check
     * @param job the current job
     * @param dictionaries NAACCR XML dictionaries
     * @param nhiaBeforeAlgorithms the in-file value for nhiaDerivedHispOrigin, if available
     * @param napiiaBeforeAlgorithms the in-file value for raceNapiia, if available
     */
    private static void revertNhapiiaChangesIfApplicable(Patient patient, Job job, List<NaaccrDictionary> dictionaries, String nhiaBeforeAlgorithms, String napiiaBeforeAlgorithms) {
        // If we have an input value for nhia/napiia, and we're told NOT to overwrite nhia/napiia, then revert back to them here:
        if (!job.getOptions().overwriteNhapiia()) {
            if (!UtilityFunctions.isNullOrEmpty(nhiaBeforeAlgorithms)) {
                patient.removeItem("nhiaDerivedHispOrigin");
                patient.addItem(InputReader.createItem("nhiaDerivedHispOrigin", nhiaBeforeAlgorithms, dictionaries));
            }
            if (!UtilityFunctions.isNullOrEmpty(napiiaBeforeAlgorithms)) {
                patient.removeItem("raceNapiia");
                patient.addItem(InputReader.createItem("raceNapiia", napiiaBeforeAlgorithms, dictionaries));
            }
        }
    }

    /**
     * Main processing, for a single record.
     * @param patient the patient to process
     * @param job the current job
     * @param algorithms list of algorithms to process
     * @param dictionaries NAACCR xml dictionaries
     * @param daysToSuppress list of days fields to suppress
     */
    public static Patient processPatient(Patient patient, Job job, List<Algorithm> algorithms, List<NaaccrDictionary> dictionaries, Set<Integer> daysToSuppress) {

        // Run for every patient. putIfAbsent leaves counts that already exist untouched, so
        // repeated seeding does not reset them.
        updateRetentionCounts(dictionaries, job);

        // Note nhiaDerivedHispOrigin and raceNapiia value at the start; we'll them use it if we're told NOT to overwrite nhiaDerivedHispOrigin and/or raceNapiia.
        String nhiaBeforeAlgorithms = patient.getItemValue("nhiaDerivedHispOrigin");
        String napiiaBeforeAlgorithms = patient.getItemValue("raceNapiia");

        // The input is rebuilt from the patient for every algorithm, so it mirrors the patient and
        // the values one algorithm writes into the patient reach the input of the next.
        for (Algorithm algorithm : algorithms) {
            AlgorithmInput input = Worker.createAlgorithmInputFromPatient(patient, job);
            updatePatient(dictionaries, patient, algorithm, input, job);
        }

        // Reverting before filtering means that suppression and the calculation counts see the
        // restored values, not the algorithm's.
        revertNhapiiaChangesIfApplicable(patient, job, dictionaries, nhiaBeforeAlgorithms, napiiaBeforeAlgorithms);

        int dxBegin = ConfigurationDto.getIntValueOfDxBegin(job.getConfigurationDto().getOptionDxBegin());
        // VPR submissions take their start year from vprStartYear instead of the configured
        // dxBegin. dxEnd is the same for all types.
        if ("VPR".equals(job.getConfigurationDto().getOptionSubmissionType())) {
            dxBegin = ConfigurationDto.getIntValueOfDxBegin(job.getOptions().getVprStartYear());
        }
        int dxEnd = job.getConfigurationDto().getIntValueOfDxEnd();

        // The method below checks the submission type again, so the isNCCRSubmission guard only
        // skips the call.
        boolean isNCCRSubmission = "NCCR".equals(job.getConfigurationDto().getOptionSubmissionType());
        // For NCCR submissions...see method javadoc for single-abstract criterion override details...
        boolean override = isNCCRSubmission && overrideYearCriterionForNCCRSubmission(patient, job, dxBegin, dxEnd);

        List<Tumor> tumorsInRange = new ArrayList<>();
        String dxDate, yearDx;
        for (Tumor tumor : patient.getTumors()) {
            dxDate = tumor.getItemValue("dateOfDiagnosis");

            // Unless the override applies, require the tumor's date of diagnosis to start with a year made of digits:
            if (!override && UtilityFunctions.isNullOrEmpty(dxDate))
                continue;

            // defaultString is needed because the override lets null dates through. Padding to 8
            // before taking 4 characters avoids an index error on short values: "2015" gives
            // "2015", "19" gives "19". With the override, yearDx may be empty, but it is never
            // parsed.
            yearDx = StringUtils.rightPad(StringUtils.defaultString(dxDate), 8).substring(0, 4).trim();

            if (!override && !NumberUtils.isDigits(yearDx))
                continue;

            // Overridden NCCR records use dxEnd so they are kept; other NCCR records get Integer.MIN_VALUE, which excludes them from the final NCCR file.
            int dxYear = override ? dxEnd : isNCCRSubmission ? Integer.MIN_VALUE : Integer.parseInt(yearDx);

            // Under NCCR, a tumor passes this check only through the override. All tumors of an
            // overridden patient are kept, regardless of their own dates.
            if (dxBegin <= dxYear && dxYear <= dxEnd) {

                // Walk backwards so that removing the item at index i does not shift the indices
                // still to be visited.
                for (int i = tumor.getItems().size() - 1; i >= 0; i--) {
                    Item item = tumor.getItems().get(i);
                    if (thisItemIsBlankOrSuppressed(item, job)) {
                        tumor.removeItem(item.getNaaccrId());
                    }
                    else {
                        // suppress the day part of this date field, keeping only the first 6 characters (year and month)
                        if (daysToSuppress.contains(item.getNaaccrNum())) {
                            // Keeps year and month and drops the day: "20150317" becomes "201503",
                            // and "2015" is padded to "2015    " and trimmed back to "2015". The
                            // value is non-empty here because blank items were removed above.
                            item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
                        }
                        incrementTumorCalculationCounter(item, job);
                        incrementTumorRetentionCounter(item, job);

                    }
                }
                // A tumor whose items were all removed is dropped from the patient.
                if (tumor.getItems().size() > 0)
                    tumorsInRange.add(tumor);
            }
        }

        // Patients with no tumor left in range are excluded: null is returned and their
        // patient-level counters are not incremented.
        if (tumorsInRange.size() > 0) {
            patient.setTumors(tumorsInRange);

            for (int i = patient.getItems().size() - 1; i >= 0; i--) {
                Item item = patient.getItems().get(i);
                if (thisItemIsBlankOrSuppressed(item, job)) {
                    patient.removeItem(item.getNaaccrId());
                }
                else {
                    // suppress the day part of this date field, keeping only the first 6 characters (year and month)
                    if (daysToSuppress.contains(item.getNaaccrNum())) {
                        item.setValue(StringUtils.rightPad(item.getValue(), 8).substring(0, 6).trim());
                    }
                    incrementPatientCalculationCounter(item, job);
                    incrementPatientRetentionCounter(item, job);
                }
            }
            return patient;
        }
        return null;
    }

    /**
     * Runs the thread, simply consumes from the patient queue.
     */
    @Override
    public void run() {
        // _running is what ends the loop after terminate(). When take() throws
        // InterruptedException, the interrupt flag is cleared, so isInterrupted() alone would not
        // stop it.
        while (_running.get() && !_thread.isInterrupted()) {
            consume();
        }
    }

    /**
     * Starts the thread.
     */
    public void start() {
        // run() reads _thread, so the worker must be launched through start(), which assigns the
        // field before the thread begins.
        _thread = new Thread(this, String.format("Worker #%s", _workerId));
        _thread.start();
    }

    /**
     * Stops the thread.
     */
    public void terminate() {
        // The flag is set before the interrupt, so a worker woken out of take() sees false on its
        // next loop check.
        _running.set(false);
        _thread.interrupt();
    }

    /**
     * checks if this item should be not displayed in the final file
     * @param item The item to be checked
     * @param job Current NaaccrPrep job
     * @return True if the item must be suppressed
     */
    public static boolean thisItemIsBlankOrSuppressed(Item item, Job job) {
        // An item is dropped if it is blank, not among the retained or calculated fields, or
        // matched by an enabled suppression option. Items 9993, 9994 and 9995 are each tied to
        // their own option.
        return (UtilityFunctions.isNullOrEmpty(item.getValue()) || !job.getConfigurationDto().getRetainedAndCalculatedFields().contains(item.getNaaccrNum()) || (job.getOptions().isCountySuppressed() && GuiConstants.COUNTY_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                || (job.getOptions().isCensusTractSuppressed() && GuiConstants.CENSUS_TRACT_ITEM_NUMBERS.contains(item.getNaaccrNum())) || (job.getOptions().isPostalCodeSuppressed() && GuiConstants.POSTAL_CODE_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                || (job.getOptions().isUsaSuppressed() && GuiConstants.USA_ITEM_NUMBERS.contains(item.getNaaccrNum())) || (job.getOptions().isCanadaSuppressed() && GuiConstants.CANADA_ITEM_NUMBERS.contains(item.getNaaccrNum())) || (job.getOptions()
                .isEpht5kSuppressed() && (item.getNaaccrNum() == 9993)) || (job.getOptions().isEpht20kSuppressed() && (item.getNaaccrNum() == 9994)) || (job.getOptions().isEpht50kSuppressed() && (item.getNaaccrNum() == 9995)));
    }

    /**
     * Updates the specified patient (and related tumor objects) entries with specified algorithm.
     * @param dictionaries NAACCR XML dictionaries.
     * @param patient The Patient object to evaluate.
     * @param algorithm The Algorithm  object to apply.
     * @param input The AlgorithmInput  object to pass to the algorithm. Note that this input object should mirror current contents of patient object to ensure data integrity.
     * @param job The current Job (this seeds the calculation counts and unknown values)
     */
    private static void updatePatient(List<NaaccrDictionary> dictionaries, Patient patient, Algorithm algorithm, AlgorithmInput input, Job job) {

        AlgorithmOutput algorithmOutput = algorithm.execute(input);

        Map<String, Object> patientFieldMap = algorithmOutput.getPatient();
        List<Map<String, Object>> listOfTumorFieldMap = (List<Map<String, Object>>)patientFieldMap.getOrDefault("tumors", new ArrayList<Map<String, Object>>());

        // Are we updating a tumor-level item?
        int tumorIndex = 0;
        for (Map<String, Object> tumorFieldMap : listOfTumorFieldMap) {
            for (Map.Entry<String, Object> entry : tumorFieldMap.entrySet()) {    // loop through tumor fields...
                String naaccrId = entry.getKey();
                // A null result becomes an empty value. If createItem returns an item for it, it
                // still replaces the old item and is later dropped as blank during filtering.
                String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
                Item item = InputReader.createItem(naaccrId, value, dictionaries);
                // Only fields selected for calculation are written back. Anything else the
                // algorithm returns, or anything createItem does not return an item for, is
                // ignored.
                if (item != null && job.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                    // Tumors are matched by position, so the algorithm's tumor list must follow
                    // the order of patient.getTumors(). A longer list would make get(tumorIndex)
                    // throw.
                    patient.getTumors().get(tumorIndex).removeItem(item);
                    job.getTumorCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                    // putIfAbsent keeps the unknown-value list registered by the first algorithm
                    // that returned this field.
                    job.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                    patient.getTumors().get(tumorIndex).addItem(item);
                }
            }
            tumorIndex++;
        }

        // Are we updating a patient-level item?
        patientFieldMap.remove("tumors");
        // "tumors" was removed first so that the nested list is not treated as a patient-level
        // field. This changes the algorithm's output map.
        for (Map.Entry<String, Object> entry : patientFieldMap.entrySet()) {
            String naaccrId = entry.getKey();
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            Item item = InputReader.createItem(naaccrId, value, dictionaries);
            if (item != null && job.getConfigurationDto().getCalculatedFields().contains(item.getNaaccrNum())) {
                patient.removeItem(item);
                job.getPatientCalculationCounts().putIfAbsent(item.getNaaccrId(), 0);
                job.getUnknownValues().putIfAbsent(item.getNaaccrId(), algorithm.getUnknownValues().getOrDefault(item.getNaaccrId(), new ArrayList<>()));
                patient.addItem(item);
            }
        }
    }

    /**
     * Identify and register all possible patient and/or tumor level fields that are retained in final file and update retention counts.
     * This allows to us to fetch counts for the results report, even if the retained fields have zero records (e.g. patient has only amputated tumors)
     * Note that we must seed the counts from retained fields, and not the retained-and-calculated fields, for unambiguity. For example, if we seed from
     * retained-and-calculated fields and the user requests calculation of county_at_dx_code_2020, then it should not be included in the
     * fields seeded and thus in the retained counts tally; seeding from the retained fields correctly excludes county_at_dx_code_2020.
     * @param dictionaries the list of NAACCR xml dictionaries
     * @param job the current job
     */
    private static void updateRetentionCounts(List<NaaccrDictionary> dictionaries, Job job) {
        Set<Integer> retained = new HashSet<>(job.getConfigurationDto().getRetainedFields());

        // Do not seed the retentionCounts map with the calculated fields:
        retained.removeAll(new HashSet<>(job.getConfigurationDto().getCalculatedFields()));

        for (int naaccrId : retained) {
            NaaccrDictionaryItem item = InputReader.findNaaccrDictionaryItem(naaccrId, dictionaries);
            if (item != null) {
                if (StringUtils.equalsIgnoreCase(item.getParentXmlElement(), "tumor"))
                    job.getTumorRetentionCounts().putIfAbsent(item.getNaaccrId(), 0);
                else if (StringUtils.equalsIgnoreCase(item.getParentXmlElement(), "patient"))
                    job.getPatientRetentionCounts().putIfAbsent(item.getNaaccrId(), 0);
            }
        }
    }
}
