package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for reading data elements from flat-files.
 */
public class FlatInputReader implements InputReader { //NOSONAR

    /**
     * Reader used to read the flat-file.
     */
    private DataViewerLineNumberInputStream _reader;
    /**
     * Base dictionary first, then the NAACCR*Prep one; every lookup below takes the first
     * dictionary that knows the id, so the base definition wins when both define it.
     */
    private List<NaaccrDictionary> _dictionaries;
    /**
     * Widest line this reader needs: the base LRECL for the record type and version, raised to the
     * end column of any prep item that applies to that record type.
     */
    private int _lrecl;
    private StringPool _pool = new StringPool();

    // local only used properties
    String _currentLine;
    /**
     * Patient id of the last record examined by getNextPatient; a different id in the next record
     * starts a new patient.
     */
    String _previousPatientId;

    String _recordType;
    String _registryType;
    String _naaccrRecordVersion;
    String _npiRegistryId;
    String _registryId;

    /**
     * One-record lookahead: the record that ended the previous patient is kept here and becomes
     * the first record of the next patient.
     */
    Map<String, String> _currentRecord;

    String _naaccrDataLine;

    /**
     * Without a dictionary path, the NAACCR*Prep dictionary bundled for the file's record version
     * is used.
     */
    public FlatInputReader(String dataPath) throws Exception { initialize(dataPath, null); }

    public FlatInputReader(String dataPath, String dictPath) throws Exception { initialize(dataPath, dictPath); }

    /**
     * Opens the file twice: one stream only peeks at the first line and is closed, while _reader
     * starts again at the top so the first record is still read as data.
     */
    private void initialize(String dataPath, String dictPath) throws Exception {

        // first read the first record to know record type and version...
        DataViewerLineNumberInputStream temp;
        if (StringUtils.endsWithIgnoreCase(dataPath, ".gz")) {
            temp = new DataViewerLineNumberInputStream(new GZIPInputStream(new FileInputStream(new File(dataPath))));
            _reader = new DataViewerLineNumberInputStream(new GZIPInputStream(new FileInputStream(new File(dataPath))));
        }
        else {
            temp = new DataViewerLineNumberInputStream(new FileInputStream(new File(dataPath)));
            _reader = new DataViewerLineNumberInputStream(new FileInputStream(new File(dataPath)));
        }
        String line = temp.readLine();
        // Pad to the I180 length so the header substrings below cannot run past the end; an empty
        // file gives an all-blank line, which then fails the version check.
        line = StringUtils.rightPad(line == null ? "" : line, GuiConstants.LRECL.get("I180"));
        temp.close();

        // get version from the record and do a few other checks...
        NaaccrDictionaryItem item = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrId("naaccrRecordVersion");
        // Start columns are 1-based, so an item at column 17 with length 3 is substring(16, 19).
        // The output base dictionary is used here because the input dictionaries are keyed by the
        // version being read.
        _naaccrRecordVersion = line.substring(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength());
        if (!Arrays.asList(GuiConstants.INPUT_VERSIONS).contains(_naaccrRecordVersion)) {
            _reader.close();
            throw new UnsupportedNaaccrRecordVersionException(_naaccrRecordVersion);
        }

        item = GuiConstants.INPUT_BASE_DICTIONARIES.get(_naaccrRecordVersion).getItemByNaaccrId("recordType");
        // Upper-cased so a lower-case record type letter is accepted too.
        _recordType = line.substring(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength()).toUpperCase();
        if (!"ACIM".contains(_recordType)) {
            _reader.close();
            throw new UnsupportedNaaccrRecordTypeException(_recordType);
        }

        item = GuiConstants.INPUT_BASE_DICTIONARIES.get(_naaccrRecordVersion).getItemByNaaccrId("registryType");
        _registryType = line.substring(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength());

        item = GuiConstants.INPUT_BASE_DICTIONARIES.get(_naaccrRecordVersion).getItemByNaaccrId("npiRegistryId");
        _npiRegistryId = line.substring(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength());

        item = GuiConstants.INPUT_BASE_DICTIONARIES.get(_naaccrRecordVersion).getItemByNaaccrId("registryId");
        _registryId = line.substring(item.getStartColumn() - 1, item.getStartColumn() - 1 + item.getLength());

        // load the base dictionary and the user supplied dictionary
        NaaccrDictionary base = GuiConstants.INPUT_BASE_DICTIONARIES.get(_naaccrRecordVersion);
        NaaccrDictionary prep;

        // if no dict given, reading the dictionary from resources directory..
        if (dictPath == null) {
            try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource("text/naaccr-prep-dictionary-" + _naaccrRecordVersion + ".xml").openStream(), StandardCharsets.UTF_8)) {
                prep = NaaccrXmlDictionaryUtils.readDictionary(reader);
            }
            catch (IOException e) {
                throw new RuntimeException("Unable to read user dictionary: naaccr-prep-dictionary-" + _naaccrRecordVersion + ".xml", e);
            }
        }

        // read the given dict
        else {
            try (Reader reader = new InputStreamReader(new FileInputStream(dictPath), StandardCharsets.UTF_8)) {
                prep = NaaccrXmlDictionaryUtils.readDictionary(reader);
            }
            catch (IOException e) {
                throw new RuntimeException("Unable to read NAACCR*Prep dictionary stored in the zip file.", e);
            }
        }

        // validate the dictionaries
        NaaccrXmlDictionaryUtils.validateDictionaries(base, Collections.singletonList(prep));
        // Order matters: base before prep (see _dictionaries).
        _dictionaries = Arrays.asList(base, prep);

        // compute max LRECL
        // base one
        _lrecl = GuiConstants.LRECL.get(_recordType + _naaccrRecordVersion);
        // user dict
        for (NaaccrDictionaryItem prepItem : prep.getItems()) {
            // Only prep items for this record type can widen the line; one starting at column
            // 23001 with length 10 raises _lrecl to at least 23010.
            if (prepItem.getRecordTypes().contains(_recordType))
                _lrecl = Math.max(_lrecl, prepItem.getStartColumn() - 1 + prepItem.getLength());
        }

        // build the data line header from the root level values
        String recType = StringUtils.rightPad(getRecordType(), 1);
        String regType = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getRegistryType())) ? "" : getRegistryType(), 1);
        String version = StringUtils.rightPad(getNaaccrRecordVersion(), 3);
        String npiRgId = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getNpiRegistryId())) ? "" : getNpiRegistryId(), 10);
        String regisId = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getRegistryId())) ? "" : getRegistryId(), 10);
        // Header layout: record type (1), registry type (1), 14 blanks, version (3), NPI registry
        // id (10), registry id (10), 39 characters in all.
        _naaccrDataLine = recType + regType + StringUtils.rightPad("", 14) + version + npiRgId + regisId;
    }

    @Override
    public Item createItem(String naaccrId, String value) {
        // Returns null when neither dictionary has the id with both a NAACCR number and a start
        // column; callers skip null items.
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null && item.getNaaccrNum() != null && item.getStartColumn() != null) {
                return new Item(naaccrId, item.getNaaccrNum(), value, item.getStartColumn());
            }
        }
        return null;
    }

    @Override
    public NaaccrDictionaryItem createNaaccrDictionaryItem(String naaccrId) {
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Create a record from a line of input data.
     *
     * @param obj line to pull the data out of
     * @return map representation of the tumor record
     */
    private Map<String, String> createRecordFromObject(Object obj) {
        Map<String, String> record = null;
        if (obj != null) {
            String line = (String)obj;

            // non-printable characters would throw off the record positions by their lengths
            line = line.replaceAll("[^\\p{Print}]", " ");
            // Short lines are padded so every field substring stays in range; lines longer than
            // _lrecl are left as they are.
            line = padLine(line, _lrecl);

            // total number of items in both dictionaries
            int size = 0;
            for (NaaccrDictionary dictionary : _dictionaries) {
                size += dictionary.getItems().size();
            }

            // the size is known, so a load factor of 1 is enough
            record = new THashMap<>(size, 1.0f);

            for (NaaccrDictionary dictionary : _dictionaries) {
                for (NaaccrDictionaryItem item : dictionary.getItems()) {
                    // we only are interested in items that belong to the current record type
                    if (item.getRecordTypes().contains(_recordType)) {
                        int start = item.getStartColumn() - 1;
                        int length = item.getLength();
                        // Values are trimmed and blank ones are never stored, so a missing key
                        // means the field was blank in the line.
                        String value = line.substring(start, start + length).trim();
                        if (!UtilityFunctions.isNullOrEmpty(value)) {
                            //encode field strings to save heap space
                            // the value for this field is not null and not blank so placing it in the map
                            if (_pool != null)
                                record.put(_pool.getCanonicalCopy(item.getNaaccrId()), _pool.getCanonicalCopy(value));
                            else
                                record.put(item.getNaaccrId(), value);
                        }
                    }
                }
            }
        }
        return record;
    }

    @Override
    public void close() {
        try {
            _reader.close();
        }
        catch (Exception ignored) {
            //Do nothing
        }
    }

    @Override
    public int getLRECL() {
        return _lrecl;
    }

    @Override
    public String getNaaccrDataLine() {
        return _naaccrDataLine;
    }

    /**
     * A read error is thrown, so a damaged file is not taken for a shorter one.
     */
    public Object getNextLine() {
        try {
            _currentLine = _reader.readLine();
        }
        catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return _currentLine;
    }

    /**
     * Groups the consecutive flat records that share a patient ID number into one patient, one tumor per record.
     *
     * @return Patient object acting as a vessel for data from the records of one patient
     */
    @Override
    public Patient getNextPatient() {
        Patient patient = null;
        // add all items from all records for the same patient id into 1 patient entity
        List<Map<String, String>> records = new ArrayList<>();
        if (_currentRecord == null)
            _currentRecord = getNextRecord();
        boolean samePatient = true;
        // Only consecutive records are grouped; a patient id that reappears later in the file
        // produces a second patient.
        while (samePatient && _currentRecord != null) {
            // A blank id is never stored in the record; it counts as the patient "", as in the
            // validation of the input.
            String patientId = StringUtils.defaultString(_currentRecord.get("patientIdNumber"));
            // On the very first call there is no previous id, so the first record is always
            // accepted.
            if ((_previousPatientId != null) && (!patientId.equals(_previousPatientId)))
                // if number data in this record is not the same as last record retrieve, move on to the next patient.
                samePatient = false;
            else {
                records.add(_currentRecord);
                _currentRecord = getNextRecord();
            }
            // Updated even when the loop stops, so the held lookahead record's id becomes the
            // reference for the next call.
            _previousPatientId = patientId;
        }

        // Patient-level items come from the first record only; the same items in later records of
        // the patient are ignored.
        boolean firstRecord = true;
        for (Map<String, String> record : records) {
            if (patient == null) {
                patient = new Patient();
            }
            Tumor tumor = new Tumor();
            for (String naaccrId : record.keySet()) {
                // add patient level items from only the first record
                if (firstRecord && isPatientField(naaccrId)) {
                    Item item = createItem(naaccrId, record.get(naaccrId));
                    if (item != null)
                        patient.addItem(item);
                }
                // add tumor level items from all records
                if (isTumorField(naaccrId)) {
                    Item item = createItem(naaccrId, record.get(naaccrId));
                    if (item != null)
                        tumor.addItem(item);
                }
            }
            patient.addTumor(tumor);
            firstRecord = false;
        }

        // Null once no records remain.
        return patient;
    }

    @Override
    public Map<String, String> getNextRecord() {
        return createRecordFromObject(getNextLine());
    }

    @Override
    public String getNaaccrRecordVersion() {
        return _naaccrRecordVersion;
    }

    @Override
    public String getNpiRegistryId() {
        return _npiRegistryId;
    }

    @Override
    public String getRecordType() {
        return _recordType;
    }

    @Override
    public String getRegistryId() {
        return _registryId;
    }

    @Override
    public String getRegistryType() {
        return _registryType;
    }

    @Override
    public boolean isDateField(String naaccrId) {
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                // The first dictionary that defines the id decides, matching the lookup order of
                // createItem.
                return "date".equals(item.getDataType());
            }
        }
        return false;
    }

    @Override
    public boolean isPatientField(String naaccrId) {
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                return "Patient".equals(item.getParentXmlElement());
            }
        }
        return false;
    }

    @Override
    public boolean isTumorField(String naaccrId) {
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                return "Tumor".equals(item.getParentXmlElement());
            }
        }
        return false;
    }


    /**
     * Right pad lines shorter than the given length.
     */
    public static String padLine(String line, int length) {
        // A null line is returned as null, and a line that is already long enough is not
        // truncated.
        String paddedLine = line;
        if (line != null && line.length() < length)
            paddedLine = StringUtils.rightPad(line, length);
        return paddedLine;
    }

}
