package com.brasavia.naaccrprep;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.layout.LayoutFactory;
import com.brasavia.layout.record.fixed.FixedColumnsField;
import com.brasavia.layout.record.fixed.FixedColumnsLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * The logic behind the main frame: the fields of the layouts, the purpose presets, the validation of
 * the export parameters and the export itself.
 */
public final class NaaccrPrepUtils {

    // Calculated fields, in the order of the calculated table
    private static final List<String> _CALCULATED = Arrays.asList("nhiaDerivedHispOrigin", "raceNapiia", "censusTrPovertyIndictr", "ruca2000", "ruca2010", "uric2000", "uric2010",
            "survDateActiveFollowup", "survFlagActiveFollowup", "survMosActiveFollowup", "survDatePresumedAlive", "survFlagPresumedAlive", "survMosPresumedAlive", "survDateDxRecode",
            "survRecordNumberRecode", "seerCauseSpecificCod", "seerOtherCod", "ruralurbanContinuum1993", "ruralurbanContinuum2003", "ruralurbanContinuum2013");
    // Layout whose fields make up the calculated table (the calculated fields are the same in all three record types)
    private static final String _CALCULATED_FIELDS_LAYOUT_ID = "npcr-cer-2016-incidence";

    // Purpose presets: the retained and calculated fields of each purpose
    private static final List<String> _RECORD_ID = Arrays.asList("recordType", "registryType", "naaccrRecordVersion", "npiRegistryId", "registryId", "patientIdNumber");
    private static final List<String> _NAACCR_CINA = Arrays.asList("addrAtDxState", "countyAtDx", "countyAtDxAnalysis", "censusTract2000", "censusTract2010", "race1",
            "spanishHispanicOrigin", "sex", "ageAtDiagnosis", "dateOfBirth", "birthplaceCountry", "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3",
            "behaviorCodeIcdO3", "dateOfLastContact", "vitalStatus", "causeOfDeath");
    private static final List<String> _NAACCR_CERT = Arrays.asList("addrAtDxState", "countyAtDx", "race1", "spanishHispanicOrigin", "sex", "ageAtDiagnosis", "dateOfBirth",
            "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3", "dateCaseCompleted", "nhiaDerivedHispOrigin", "raceNapiia");
    private static final List<String> _NPCR_CER_ALL = Arrays.asList("addrAtDxState", "countyAtDx", "countyAtDxAnalysis", "countyCurrent", "censusTract2000", "censusTract2010", "race1",
            "spanishHispanicOrigin", "sex", "ageAtDiagnosis", "dateOfBirth", "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3",
            "rxDateSurgery", "rxDateRadiation", "rxDateChemo", "rxDateHormone", "rxDateBrm", "rxDateOther", "dateOfLastContact", "vitalStatus", "causeOfDeath",
            "nhiaDerivedHispOrigin", "raceNapiia", "censusTrPovertyIndictr", "ruca2010", "uric2010", "ruralurbanContinuum2013", "survDateActiveFollowup", "survFlagActiveFollowup",
            "survMosActiveFollowup", "survDatePresumedAlive", "survFlagPresumedAlive", "survMosPresumedAlive", "seerCauseSpecificCod", "seerOtherCod");
    private static final List<String> _NPCR_CER_ONE = Arrays.asList("nameLast", "addrAtDxState", "countyAtDx", "countyAtDxAnalysis", "censusTract2010", "race1", "spanishHispanicOrigin",
            "sex", "ageAtDiagnosis", "dateOfBirth", "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3", "rxDateSurgery",
            "rxDateRadiation", "rxDateChemo", "rxDateHormone", "rxDateBrm", "rxDateOther", "dateInitialRxSeer", "date1stCrsRxCoc", "dateOfLastContact", "vitalStatus", "causeOfDeath",
            "nhiaDerivedHispOrigin", "raceNapiia", "censusTrPovertyIndictr", "ruca2010", "uric2010", "ruralurbanContinuum2013");
    private static final List<String> _NPCR_CSS_ALL = Arrays.asList("addrAtDxState", "countyAtDx", "countyAtDxAnalysis", "race1", "spanishHispanicOrigin", "sex", "ageAtDiagnosis",
            "dateOfBirth", "birthplaceCountry", "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3", "dateOfLastContact", "vitalStatus",
            "causeOfDeath", "nhiaDerivedHispOrigin", "raceNapiia", "censusTrPovertyIndictr", "ruralurbanContinuum2013");
    private static final List<String> _NPCR_CON_ALL = Arrays.asList("addrAtDxState", "race1", "spanishHispanicOrigin", "sex", "ageAtDiagnosis", "dateOfBirth", "sequenceNumberCentral",
            "dateOfDiagnosis", "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3", "dateOfLastContact", "vitalStatus", "causeOfDeath", "survDateActiveFollowup",
            "survFlagActiveFollowup", "survMosActiveFollowup", "survDatePresumedAlive", "survFlagPresumedAlive", "survMosPresumedAlive", "survDateDxRecode", "survRecordNumberRecode",
            "seerCauseSpecificCod", "seerOtherCod");
    private static final List<String> _NPCR_PCOR_ONE = Arrays.asList("nameLast", "addrAtDxState", "countyAtDx", "countyAtDxAnalysis", "censusTract2000", "censusTract2010",
            "censusTrCertainty2000", "censusTrCertainty2010", "race1", "spanishHispanicOrigin", "sex", "ageAtDiagnosis", "dateOfBirth", "sequenceNumberCentral", "dateOfDiagnosis",
            "primarySite", "histologicTypeIcdO3", "behaviorCodeIcdO3", "rxDateSurgery", "rxDateRadiation", "rxDateChemo", "rxDateHormone", "rxDateBrm", "rxDateOther",
            "date1stCrsRxCoc", "dateOfLastContact", "vitalStatus", "causeOfDeath", "nhiaDerivedHispOrigin", "raceNapiia", "censusTrPovertyIndictr", "ruca2000", "ruca2010", "uric2000",
            "uric2010");
    private static final List<String> _VPR = Arrays.asList("nameLast", "nameFirst", "socialSecurityNumber", "sex", "dateOfBirth", "addrAtDxState", "countyAtDx",
            "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "dateOfLastContact", "vitalStatus");

    // Section of each field
    private static final Map<String, String> _SECTIONS = new HashMap<>();

    static {
        addSection("Record ID", "recordType", "registryType", "naaccrRecordVersion", "npiRegistryId", "registryId", "patientIdNumber");
        addSection("Demographic", "addrAtDxState", "countyAtDxAnalysis", "countyAtDx", "countyAtDxGeocode1990", "countyAtDxGeocode2000", "countyAtDxGeocode2010",
                "censusTract19708090", "censusTract2000", "censusTract2010", "censusTrPovertyIndictr", "race1", "spanishHispanicOrigin", "nhiaDerivedHispOrigin", "raceNapiia", "sex",
                "ageAtDiagnosis", "dateOfBirth", "birthplaceCountry", "ruca2000", "ruca2010", "uric2000", "uric2010", "censusTrCert19708090", "censusTrCertainty2000",
                "censusTrCertainty2010");
        addSection("Cancer Identification", "sequenceNumberCentral", "dateOfDiagnosis", "primarySite", "morphTypeBehavIcdO3", "histologicTypeIcdO3", "behaviorCodeIcdO3");
        addSection("Treatment-1st Course", "rxDateSurgery", "rxDateRadiation", "rxDateChemo", "rxDateHormone", "rxDateBrm", "rxDateOther", "dateInitialRxSeer", "date1stCrsRxCoc");
        addSection("Follow-up/Recurrence/Death", "dateOfLastContact", "vitalStatus", "survDateActiveFollowup", "survFlagActiveFollowup", "survMosActiveFollowup",
                "survDatePresumedAlive", "survFlagPresumedAlive", "survMosPresumedAlive", "survDateDxRecode", "survRecordNumberRecode", "countyCurrent", "causeOfDeath",
                "seerCauseSpecificCod", "seerOtherCod");
        addSection("Edit Overrides/Conversion History/System Admin", "dateCaseCompleted", "dateCaseLastChanged");
        addSection("Special Use", "ruralurbanContinuum1993", "ruralurbanContinuum2003", "ruralurbanContinuum2013");
        addSection("Patient-Confidential", "nameLast", "nameFirst", "socialSecurityNumber");
        addSection("Text-Diagnosis", "textDxProcPe");
    }

    // Record type letter of each record length
    private static final Map<Integer, String> _RECORD_TYPES = new HashMap<>();

    static {
        _RECORD_TYPES.put(3339, "I");
        _RECORD_TYPES.put(5564, "C");
        _RECORD_TYPES.put(22824, "A");
    }

    // Number of records between two progress reports
    private static final int _REPORT_INTERVAL = 100;

    private NaaccrPrepUtils() {
    }

    private static void addSection(String section, String... fields) {
        for (String field : fields)
            _SECTIONS.put(field, section);
    }

    //------ Fields ------//

    /**
     * Returns the fields of a layout that can be retained, as the tables show them: every field with
     * an item number that is not calculated; a decomposable field is replaced by its sub-fields when
     * they all have item numbers.
     * @param layout record layout
     * @return the fields that can be retained, in column order
     */
    public static List<FixedColumnsField> getRetainedFields(FixedColumnsLayout layout) {
        List<FixedColumnsField> result = new ArrayList<>();
        for (FixedColumnsField field : layout.getAllFields()) {
            if (_CALCULATED.contains(field.getName()))
                continue;
            boolean expand = !field.getSubFields().isEmpty();
            for (FixedColumnsField subField : field.getSubFields())
                expand &= subField.getNaaccrItemNum() != null;
            if (expand)
                result.addAll(field.getSubFields());
            else if (field.getNaaccrItemNum() != null)
                result.add(field);
        }
        return result;
    }

    /**
     * @return the names of the calculated fields
     */
    public static List<String> getCalculated() {
        return Collections.unmodifiableList(_CALCULATED);
    }

    /**
     * @return the calculated fields, as defined in the registered incidence layout
     */
    public static List<FixedColumnsField> getCalculatedFields() {
        List<FixedColumnsField> result = new ArrayList<>();
        for (FixedColumnsField field : ((FixedColumnsLayout)LayoutFactory.getLayout(_CALCULATED_FIELDS_LAYOUT_ID)).getAllFields())
            if (_CALCULATED.contains(field.getName()))
                result.add(field);
        return result;
    }

    /**
     * @param fieldName field name
     * @return the section of the NAACCR layout the field belongs to, empty when unknown
     */
    public static String getSection(String fieldName) {
        return _SECTIONS.getOrDefault(fieldName, "");
    }

    //------ Purpose presets ------//

    /**
     * @return the fields of the "NAACCR CINA and Certification" purpose (all the calculated fields included)
     */
    public static Set<String> getNaaccrCinaSelected() {
        Set<String> result = new HashSet<>(_RECORD_ID);
        result.addAll(_NAACCR_CINA);
        result.addAll(_CALCULATED);
        return result;
    }

    /**
     * @return the fields of the "NAACCR Certification" purpose
     */
    public static Set<String> getNaaccrCertSelected() {
        return preset(_NAACCR_CERT);
    }

    /**
     * @return the fields of the "NPCR CER 1995-2015" purpose
     */
    public static Set<String> getNpcrCerAllSelected() {
        return preset(_NPCR_CER_ALL);
    }

    /**
     * @return the fields of the "NPCR CER 2011" purpose
     */
    public static Set<String> getNpcrCerOneSelected() {
        return preset(_NPCR_CER_ONE);
    }

    /**
     * @return the fields of the "NPCR CSS" purpose
     */
    public static Set<String> getNpcrCssAllSelected() {
        return preset(_NPCR_CSS_ALL);
    }

    /**
     * @return the fields of the "NPCR CONCORD III" purpose
     */
    public static Set<String> getNpcrConAllSelected() {
        return preset(_NPCR_CON_ALL);
    }

    /**
     * @return the fields of the "NPCR PCOR 2011" purpose
     */
    public static Set<String> getNpcrPcorOneSelected() {
        return preset(_NPCR_PCOR_ONE);
    }

    /**
     * @return the fields of the "VPR-CLS" purpose
     */
    public static Set<String> getVprSelected() {
        return preset(_VPR);
    }

    private static Set<String> preset(List<String> fields) {
        Set<String> result = new HashSet<>(_RECORD_ID);
        result.addAll(fields);
        return result;
    }

    //------ Export ------//

    /**
     * Checks the export parameters.
     * @param inputFile path of the input file
     * @param outputFile path of the output file
     * @param outputLayoutId id of the output layout
     * @return null when the input, output and layout are usable, else the message to show
     */
    public static String validateParameters(String inputFile, String outputFile, String outputLayoutId) {
        if (StringUtils.isBlank(inputFile))
            return "Please specify the input file location.";
        if (StringUtils.isBlank(outputFile))
            return "Please specify the output file destination.";
        File input = new File(inputFile);
        File output = new File(outputFile);
        if (!input.isFile())
            return "The input file " + inputFile + " does not exist.";
        if (output.isDirectory())
            return "The output destination " + outputFile + " is a folder.";
        if (output.getAbsoluteFile().getParentFile() == null || !output.getAbsoluteFile().getParentFile().isDirectory())
            return "The folder of the output destination " + outputFile + " does not exist.";
        try {
            if (input.getCanonicalFile().equals(output.getCanonicalFile()))
                return "Input file and output destination cannot be the same.";
            if (outputLayoutId == null || !(LayoutFactory.getLayout(outputLayoutId) instanceof FixedColumnsLayout))
                return "The output record type is not supported.";
            if (LayoutFactory.discoverFormat(input).isEmpty())
                return "The input file is not a NAACCR version 16.0 file: its records must be 3339 (Incidence), 5564 (Confidential) or 22824 (Abstract) characters long.";
        }
        catch (IOException e) {
            return "Unable to read the input file: " + e.getMessage();
        }
        return null;
    }

    /**
     * Exports a fixed-width data file: the records whose diagnosis year is in the range are written with
     * the output layout, with their retained fields and the requested calculated fields. Consecutive
     * records with the same patient ID number make one patient for the algorithms. The observer gets
     * processStarted with the number of records, running counts, then exactly one of processEnded,
     * processCanceled or processFailed; nothing is thrown.
     * @param purpose short code of the purpose, shown in the progress messages
     * @param inputFile input data file (read through gzip when its name ends in ".gz")
     * @param inputLayout layout of the input file
     * @param outputFile output data file (gzipped when its name ends in ".gz")
     * @param outputLayout layout of the output file
     * @param retained names of the fields to copy from the input
     * @param calculated names of the fields to calculate
     * @param dxStart first diagnosis year to keep
     * @param dxEnd last diagnosis year to keep
     * @param survivalCutoff survival cutoff year
     * @param nhiaOption NHIA option ("0", "1" or "2")
     * @param observer progress observer
     */
    public static void processDataFile(String purpose, File inputFile, FixedColumnsLayout inputLayout, File outputFile, FixedColumnsLayout outputLayout, Set<String> retained,
            Set<String> calculated, Integer dxStart, Integer dxEnd, Integer survivalCutoff, String nhiaOption, ProgressObserver observer) {
        try {
            int numRecords = 0;
            try (BufferedReader reader = createReader(inputFile)) {
                // a cancel stops the count too, so a canceled export does not go on reading
                while (!observer.isCanceled() && reader.readLine() != null)
                    numRecords++;
            }
            String total = NumberFormat.getInstance(Locale.US).format(numRecords);
            observer.processStarted("Exporting " + total + " records (" + purpose + ")...", numRecords);

            List<Algorithm> algorithms = new ArrayList<>();
            for (Algorithm algorithm : Algorithms.getAlgorithms())
                for (AlgorithmField field : algorithm.getOutputFields())
                    if (calculated.contains(field.getId()) && !algorithms.contains(algorithm))
                        algorithms.add(algorithm);
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("nhiaOption", nhiaOption);
            parameters.put("survivalCutoffYear", survivalCutoff);
            parameters.put("seerCodClassCutoffYear", survivalCutoff);
            parameters.put("censusPovertyIncludeRecentYears", Boolean.TRUE);

            SummaryDto summary = new SummaryDto();
            boolean canceled = false;
            int numProcessed = 0;
            try (BufferedReader reader = createReader(inputFile); Writer writer = createWriter(outputFile)) {
                List<String> patient = new ArrayList<>();
                String patientId = null;
                String line = reader.readLine();
                while (line != null && !canceled) {
                    String id = getValue(line, inputLayout.getFieldByName("patientIdNumber")).trim();
                    if (!patient.isEmpty() && (id.isEmpty() || !id.equals(patientId))) {
                        writePatient(patient, inputLayout, outputLayout, retained, calculated, algorithms, parameters, dxStart, dxEnd, summary, writer);
                        numProcessed = reportProgress(observer, numProcessed, patient.size(), total);
                        patient.clear();
                    }
                    patient.add(line);
                    patientId = id;
                    line = reader.readLine();
                    canceled = observer.isCanceled();
                }
                if (!canceled && !patient.isEmpty()) {
                    writePatient(patient, inputLayout, outputLayout, retained, calculated, algorithms, parameters, dxStart, dxEnd, summary, writer);
                    numProcessed = reportProgress(observer, numProcessed, patient.size(), total);
                }
            }
            if (canceled)
                observer.processCanceled();
            else {
                observer.reportRecordsProcessed("Processed " + NumberFormat.getInstance(Locale.US).format(numProcessed) + " of " + total + " records.", numProcessed);
                observer.processEnded(numProcessed, summary);
            }
        }
        catch (Exception e) {
            observer.processFailed(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    private static int reportProgress(ProgressObserver observer, int numProcessed, int numNewRecords, String total) {
        int result = numProcessed + numNewRecords;
        if (result / _REPORT_INTERVAL != numProcessed / _REPORT_INTERVAL)
            observer.reportRecordsProcessed("Processed " + NumberFormat.getInstance(Locale.US).format(result) + " of " + total + " records...", result);
        return result;
    }

    private static BufferedReader createReader(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            return new BufferedReader(new InputStreamReader(file.getName().toLowerCase().endsWith(".gz") ? new GZIPInputStream(is) : is, StandardCharsets.ISO_8859_1));
        }
        catch (IOException e) {
            is.close();
            throw e;
        }
    }

    private static Writer createWriter(File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            return new BufferedWriter(new OutputStreamWriter(file.getName().toLowerCase().endsWith(".gz") ? new GZIPOutputStream(os) : os, StandardCharsets.ISO_8859_1));
        }
        catch (IOException e) {
            os.close();
            throw e;
        }
    }

    // Value of a field in a record, blank-padded when the record is short; empty when there is no such field
    private static String getValue(String line, FixedColumnsField field) {
        if (field == null)
            return "";
        return StringUtils.rightPad(line.length() >= field.getEnd() ? line.substring(field.getStart() - 1, field.getEnd()) : StringUtils.substring(line, field.getStart() - 1),
                field.getEnd() - field.getStart() + 1);
    }

    // Writes a value at a field's columns, blank-padded or cut to the field's width
    private static void setValue(char[] record, FixedColumnsField field, String value) {
        int width = field.getEnd() - field.getStart() + 1;
        StringUtils.rightPad(StringUtils.left(value, width), width).getChars(0, width, record, field.getStart() - 1);
    }

    // Diagnosis year of a record if it is valid and in the range, else null
    private static Integer getDiagnosisYearInRange(String line, FixedColumnsLayout inputLayout, Integer dxStart, Integer dxEnd) {
        String year = StringUtils.left(getValue(line, inputLayout.getFieldByName("dateOfDiagnosis")), 4);
        if (year.length() != 4 || !StringUtils.isNumeric(year))
            return null;
        int value = Integer.parseInt(year);
        if ((dxStart != null && value < dxStart) || (dxEnd != null && value > dxEnd))
            return null;
        return value;
    }

    // Computes the calculated fields of one patient's records and writes those in the diagnosis range
    private static void writePatient(List<String> lines, FixedColumnsLayout inputLayout, FixedColumnsLayout outputLayout, Set<String> retained, Set<String> calculated,
            List<Algorithm> algorithms, Map<String, Object> parameters, Integer dxStart, Integer dxEnd, SummaryDto summary, Writer writer) throws IOException {

        // calculated values and "unknown" codes, per record
        List<Map<String, String>> values = new ArrayList<>();
        for (int i = 0; i < lines.size(); i++)
            values.add(new HashMap<>());
        Map<String, List<String>> unknownCodes = new HashMap<>();
        for (Algorithm algorithm : algorithms) {
            AlgorithmInput input = new AlgorithmInput();
            input.setPatient(createPatient(lines, inputLayout));
            input.setParameters(new HashMap<>(parameters));
            Map<String, Object> patient = algorithm.execute(input).getPatient();
            Object tumors = patient.get("tumors");
            for (AlgorithmField field : algorithm.getOutputFields()) {
                if (!calculated.contains(field.getId()))
                    continue;
                unknownCodes.put(field.getId(), algorithm.getUnknownValues().getOrDefault(field.getId(), Collections.emptyList()));
                for (int i = 0; i < lines.size(); i++) {
                    Object value = patient.get(field.getId());
                    if (tumors instanceof List && i < ((List<?>)tumors).size() && ((List<?>)tumors).get(i) instanceof Map && ((Map<?, ?>)((List<?>)tumors).get(i)).containsKey(field.getId()))
                        value = ((Map<?, ?>)((List<?>)tumors).get(i)).get(field.getId());
                    values.get(i).put(field.getId(), value == null ? "" : String.valueOf(value));
                }
            }
        }

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (getDiagnosisYearInRange(line, inputLayout, dxStart, dxEnd) == null) {
                summary.incrRecordsExcluded(1);
                continue;
            }
            char[] record = new char[outputLayout.getLayoutLineLength()];
            Arrays.fill(record, ' ');
            ExportDto dto = new ExportDto();
            List<FixedColumnsField> fields = new ArrayList<>();
            for (FixedColumnsField field : outputLayout.getAllFields()) {
                fields.add(field);
                fields.addAll(field.getSubFields());
            }
            for (FixedColumnsField field : fields) {
                if (retained.contains(field.getName())) {
                    FixedColumnsField inputField = inputLayout.getFieldByName(field.getName());
                    if ("recordType".equals(field.getName()) && _RECORD_TYPES.containsKey(outputLayout.getLayoutLineLength()))
                        setValue(record, field, _RECORD_TYPES.get(outputLayout.getLayoutLineLength()));
                    else if (inputField != null)
                        setValue(record, field, getValue(line, inputField));
                }
                else if (calculated.contains(field.getName()) && values.get(i).containsKey(field.getName())) {
                    String value = values.get(i).get(field.getName());
                    setValue(record, field, value);
                    setUnknown(dto, field.getName(), value, unknownCodes.get(field.getName()));
                }
            }
            if ((calculated.contains("nhiaDerivedHispOrigin") || calculated.contains("raceNapiia")) && inputLayout.getFieldByName("nameLast") != null)
                dto.setNameIsBlank(getValue(line, inputLayout.getFieldByName("nameLast")).trim().isEmpty());
            writer.write(record);
            writer.write(System.lineSeparator());
            dto.setRecordWasWritten(true);
            addToSummary(summary, dto);
        }
    }

    // Algorithm patient map: the values of the first record, and one tumor map per record ("tumors")
    private static Map<String, Object> createPatient(List<String> lines, FixedColumnsLayout inputLayout) {
        List<Map<String, Object>> tumors = new ArrayList<>();
        for (String line : lines) {
            Map<String, Object> tumor = new LinkedHashMap<>();
            for (FixedColumnsField field : inputLayout.getAllFields()) {
                List<FixedColumnsField> fields = new ArrayList<>(field.getSubFields());
                fields.add(0, field);
                for (FixedColumnsField f : fields) {
                    String value = getValue(line, f).trim();
                    if (!value.isEmpty() && f.getNaaccrItemNum() != null)
                        tumor.put(f.getName(), value);
                }
            }
            tumors.add(tumor);
        }
        Map<String, Object> patient = new LinkedHashMap<>(tumors.get(0));
        patient.put("tumors", tumors);
        return patient;
    }

    // A calculated value is unknown when it is blank or one of its algorithm's "unknown" codes; the year, month and day of a date count apart
    private static void setUnknown(ExportDto dto, String field, String value, List<String> unknownCodes) {
        boolean unknown = value.trim().isEmpty() || (unknownCodes != null && unknownCodes.contains(value));
        boolean year = isUnknownPart(value, 0, 4), month = isUnknownPart(value, 4, 6), day = isUnknownPart(value, 6, 8);
        switch (field) {
            case "censusTrPovertyIndictr": dto.setCensusPovertyIndictrIsUnknown(unknown); break;
            case "nhiaDerivedHispOrigin": dto.setNhiaIsUnknown(unknown); break;
            case "raceNapiia": dto.setNapiiaIsUnknown(unknown); break;
            case "ruca2000": dto.setRuralUrbanCommutingArea2000IsUnknown(unknown); break;
            case "ruca2010": dto.setRuralUrbanCommutingArea2010IsUnknown(unknown); break;
            case "uric2000": dto.setRuralUrbanIndicator2000IsUnknown(unknown); break;
            case "uric2010": dto.setRuralUrbanIndicator2010IsUnknown(unknown); break;
            case "ruralurbanContinuum1993": dto.setRuralUrbanContinuum1993IsUnknown(unknown); break;
            case "ruralurbanContinuum2003": dto.setRuralUrbanContinuum2003IsUnknown(unknown); break;
            case "ruralurbanContinuum2013": dto.setRuralUrbanContinuum2013IsUnknown(unknown); break;
            case "survDateActiveFollowup":
                dto.setSurvDateActiveFollowUpYearIsUnknown(year);
                dto.setSurvDateActiveFollowUpMonthIsUnknown(month);
                dto.setSurvDateActiveFollowUpDayIsUnknown(day);
                break;
            case "survFlagActiveFollowup": dto.setSurvFlagActiveFollowUpIsUnknown(unknown); break;
            case "survMosActiveFollowup": dto.setSurvMonthsActiveFollowUpIsUnknown(unknown); break;
            case "survDatePresumedAlive":
                dto.setSurvDatePresumedAliveYearIsUnknown(year);
                dto.setSurvDatePresumedAliveMonthIsUnknown(month);
                dto.setSurvDatePresumedAliveDayIsUnknown(day);
                break;
            case "survFlagPresumedAlive": dto.setSurvFlagPresumedAliveIsUnknown(unknown); break;
            case "survMosPresumedAlive": dto.setSurvMonthsPresumedAliveIsUnknown(unknown); break;
            case "survDateDxRecode":
                dto.setSurvDateDxRecodeYearIsUnknown(year);
                dto.setSurvDateDxRecodeMonthIsUnknown(month);
                dto.setSurvDateDxRecodeDayIsUnknown(day);
                break;
            case "survRecordNumberRecode": dto.setSurvRecNumRecodeIsUnknown(unknown); break;
            case "seerCauseSpecificCod": dto.setSeerSpecificCauseOfDeathIsUnknown(unknown); break;
            case "seerOtherCod": dto.setSeerOtherCauseOfDeathIsUnknown(unknown); break;
            default: break;
        }
    }

    // A part of a date (YYYYMMDD) is unknown when it is blank or all 9s
    private static boolean isUnknownPart(String date, int start, int end) {
        String part = StringUtils.substring(date, start, end).trim();
        return part.length() != end - start || StringUtils.containsOnly(part, '9');
    }

    // Counts a written record in the summary: each calculated field that is not unknown on it
    private static void addToSummary(SummaryDto summary, ExportDto dto) {
        if (!dto.getRecordWasWritten())
            return;
        summary.incrBlankNames(dto.getNameIsBlank() ? 1 : 0);
        summary.incrCensusPovertyIndictrsWritten(dto.getCensusPovertyIndictrIsUnknown() ? 0 : 1);
        summary.incrNhiasWritten(dto.getNhiaIsUnknown() ? 0 : 1);
        summary.incrNapiiasWritten(dto.getNapiiaIsUnknown() ? 0 : 1);
        summary.incrRuralUrbanCommutingArea2000sWritten(dto.getRuralUrbanCommutingArea2000IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanCommutingArea2010sWritten(dto.getRuralUrbanCommutingArea2010IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanContinuum1993sWritten(dto.getRuralUrbanContinuum1993IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanContinuum2003sWritten(dto.getRuralUrbanContinuum2003IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanContinuum2013sWritten(dto.getRuralUrbanContinuum2013IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanIndicator2000sWritten(dto.getRuralUrbanIndicator2000IsUnknown() ? 0 : 1);
        summary.incrRuralUrbanIndicator2010sWritten(dto.getRuralUrbanIndicator2010IsUnknown() ? 0 : 1);
        summary.incrSurvDateActiveFollowUpYearsWritten(dto.getSurvDateActiveFollowUpYearIsUnknown() ? 0 : 1);
        summary.incrSurvDateActiveFollowUpMonthsWritten(dto.getSurvDateActiveFollowUpMonthIsUnknown() ? 0 : 1);
        summary.incrSurvDateActiveFollowUpDaysWritten(dto.getSurvDateActiveFollowUpDayIsUnknown() ? 0 : 1);
        summary.incrSurvFlagActiveFollowUpsWritten(dto.getSurvFlagActiveFollowUpIsUnknown() ? 0 : 1);
        summary.incrSurvMonthsActiveFollowUpsWritten(dto.getSurvMonthsActiveFollowUpIsUnknown() ? 0 : 1);
        summary.incrSurvDatePresumedAliveYearsWritten(dto.getSurvDatePresumedAliveYearIsUnknown() ? 0 : 1);
        summary.incrSurvDatePresumedAliveMonthsWritten(dto.getSurvDatePresumedAliveMonthIsUnknown() ? 0 : 1);
        summary.incrSurvDatePresumedAliveDaysWritten(dto.getSurvDatePresumedAliveDayIsUnknown() ? 0 : 1);
        summary.incrSurvFlagPresumedAlivesWritten(dto.getSurvFlagPresumedAliveIsUnknown() ? 0 : 1);
        summary.incrSurvMonthsPresumedAlivesWritten(dto.getSurvMonthsPresumedAliveIsUnknown() ? 0 : 1);
        summary.incrSurvDateDxRecodeYearsWritten(dto.getSurvDateDxRecodeYearIsUnknown() ? 0 : 1);
        summary.incrSurvDateDxRecodeMonthsWritten(dto.getSurvDateDxRecodeMonthIsUnknown() ? 0 : 1);
        summary.incrSurvDateDxRecodeDaysWritten(dto.getSurvDateDxRecodeDayIsUnknown() ? 0 : 1);
        summary.incrSurvRecordNumberRecodeWritten(dto.getSurvRecNumRecodeIsUnknown() ? 0 : 1);
        summary.incrSeerSpecificCauseOfDeathWritten(dto.getSeerSpecificCauseOfDeathIsUnknown() ? 0 : 1);
        summary.incrSeerOtherCauseOfDeathWritten(dto.getSeerOtherCauseOfDeathIsUnknown() ? 0 : 1);
    }
}
