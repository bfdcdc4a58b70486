/*
 * Reads NAACCR XML through the library's patient reader and offers the data both as whole patients
 * and as flat maps keyed by NAACCR ID. Setup opens the file once to read the root data, checks the
 * record type and version, loads a user dictionary from the bundled resources or a given path,
 * then reopens the file with both dictionaries. getNextRecord and createRecordFromObject share
 * _currentPatient and _currentPatientTumorIndex: each call emits one tumor merged with its
 * patient's items, and a new patient is read only after the previous one's tumors are used up.
 * Field lookups search the base dictionary before the user one.
 */
package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrIOException;
import com.brasavia.naaccrxml.NaaccrOptions;
import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.NaaccrXmlUtils;
import com.brasavia.naaccrxml.PatientXmlReader;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for reading data elements from XML files.
 */
public class XMLInputReader implements InputReader { //NOSONAR

    /**
     * Reader used to read the XML file.
     */
    private PatientXmlReader _reader;
    /**
     * Patient whose tumors are being turned into records; null means the next getNextRecord call
     * must read a new patient.
     */
    private Patient _currentPatient;
    /**
     * Index of the next tumor of _currentPatient to emit; -1 once that patient is finished.
     */
    private int _currentPatientTumorIndex;
    /**
     * Record width: the base width for the record type and version, widened by any user item that
     * ends further right.
     */
    private int _lrecl;
    private List<NaaccrDictionary> _dictionaries;
    private StringPool _pool = new StringPool();
    private String _naaccrDataLine;

    public XMLInputReader(String dataPath) throws Exception { initialize(dataPath, null); }

    public XMLInputReader(String dataPath, String dictPath) throws Exception { initialize(dataPath, dictPath); }

    private void initialize(String dataPath, String dictPath) throws Exception {

        // With a null or empty path nothing is set, so _reader and _dictionaries stay null and the
        // other methods, which use them, cannot run.
        if (dataPath != null && !dataPath.isEmpty()) {

            // This first reader has no dictionaries; it only supplies the root data (base
            // dictionary URI, record type) and is closed and replaced below.
            _reader = new PatientXmlReader(NaaccrXmlUtils.createReader(new File(dataPath)), new NaaccrOptions());

            // load the base dictionary 
            NaaccrDictionary base = NaaccrXmlDictionaryUtils.getBaseDictionaryByUri(_reader.getRootData().getBaseDictionaryUri());

            // check the extra validity of the parameters..
            String recordType = _reader.getRootData().getRecordType();
            // This is a substring test: each of "A", "C", "I" and "M" passes, but so do adjacent
            // runs such as "CI" and the empty string.
            if (!"ACIM".contains(recordType)) {
                // The reader is closed before throwing because the constructor fails and the
                // caller never gets an object to close.
                _reader.close();
                throw new UnsupportedNaaccrRecordTypeException(recordType);
            }

            // The version comes from the base dictionary resolved by its URI, not from a separate
            // root attribute.
            String naaccrRecordVersion = base.getNaaccrVersion();
            if (!Arrays.asList(GuiConstants.INPUT_VERSIONS).contains(naaccrRecordVersion)) {
                _reader.close();
                throw new UnsupportedNaaccrRecordVersionException(naaccrRecordVersion);
            }

            NaaccrDictionary prep;

            // if no dict given, reading the dictionary from resources directory..
            if (dictPath == null) {
                // With no dictionary path the user dictionary is the classpath resource named for
                // the version, for example version "180" loads
                // text/naaccr-prep-dictionary-180.xml.
                try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource("text/naaccr-prep-dictionary-" + naaccrRecordVersion + ".xml").openStream(), StandardCharsets.UTF_8)) {
                    prep = NaaccrXmlDictionaryUtils.readDictionary(reader);
                }
                catch (IOException e) {
                    throw new RuntimeException("Unable to read user dictionary: naaccr-prep-dictionary-" + naaccrRecordVersion + ".xml", e);
                }
            }

            // read the given dict
            else {
                // An explicit dictionary path is always read as UTF-8.
                try (Reader reader = new InputStreamReader(new FileInputStream(dictPath), StandardCharsets.UTF_8)) {
                    prep = NaaccrXmlDictionaryUtils.readDictionary(reader);
                }
                catch (IOException e) {
                    throw new RuntimeException("Unable to read NAACCR*Prep dictionary stored in the zip file.", e);
                }
            }

            // validate the dictionaries
            NaaccrXmlDictionaryUtils.validateDictionaries(base, Collections.singletonList(prep));

            // close the original parser and recreate one with the dictionary
            _reader.close();

            // Base comes first, so every lookup loop below prefers a base definition over a user
            // definition of the same ID.
            _dictionaries = Arrays.asList(base, prep);
            // Reopened with both dictionaries so patients are parsed with the user dictionary's
            // items as well as the base ones.
            _reader = new PatientXmlReader(NaaccrXmlUtils.createReader(new File(dataPath)), new NaaccrOptions(), _dictionaries);

            // compute max LRECL
            _lrecl = GuiConstants.LRECL.getOrDefault(recordType + naaccrRecordVersion, 0);
            // Example: a base width of 1000 and a user item starting at column 995 with length 20
            // give max(1000, 994 + 20) = 1014; an unknown type and version pair starts from 0.
            for (NaaccrDictionaryItem item : prep.getItems()) {
                if (item.getRecordTypes().contains(recordType))
                    _lrecl = Math.max(_lrecl, item.getStartColumn() - 1 + item.getLength());
            }

            // build the data line header from the root level values
            String recType = StringUtils.rightPad(getRecordType(), 1);
            // Null or empty root values become blanks; rightPad never truncates, so a value longer
            // than its width shifts the later header parts right.
            String regType = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getRegistryType())) ? "" : getRegistryType(), 1);
            String version = StringUtils.rightPad(getNaaccrRecordVersion(), 3);
            String npiRgId = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getNpiRegistryId())) ? "" : getNpiRegistryId(), 10);
            String regisId = StringUtils.rightPad((UtilityFunctions.isNullOrEmpty(getRegistryId())) ? "" : getRegistryId(), 10);
            // Layout: record type (1), registry type (1), 14 blanks, version (3), NPI registry ID
            // (10), registry ID (10), 39 characters when no value exceeds its width.
            _naaccrDataLine = recType + regType + StringUtils.rightPad("", 14) + version + npiRgId + regisId;
        }
    }

    @Override
    public Item createItem(String naaccrId, String value) {
        // The first dictionary with a matching ID that also has a number and start column is used;
        // otherwise the next dictionary is tried, and null means no usable definition.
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
        // Unlike createItem, the first match is returned even without a number or start column.
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Create a record from a patient object.
     *
     * @param obj patient object to pull the data out of
     * @return map representation of the tumor record
     */
    private Map<String, String> createRecordFromObject(Object obj) {
        // A null input, meaning no patient is left, gives a null record to mark the end of data.
        Map<String, String> record = null;
        if (obj != null) {
            // total number of items in both dictionaries
            int size = 0;
            for (NaaccrDictionary dictionary : _dictionaries) {
                size += dictionary.getItems().size();
            }

            // the size is known, so a load factor of 1 is enough
            record = new THashMap<>(size, 1.0f);

            // add ALL fields into the record so the Export will be able to write them all..
            for (NaaccrDictionary dictionary : _dictionaries) {
                for (NaaccrDictionaryItem item : dictionary.getItems()) {
                    // Every dictionary ID is first stored as "", so each record holds all known
                    // IDs; items below overwrite those blanks.
                    record.putIfAbsent(item.getNaaccrId(), "");
                }
            }

            // add the patient items and the items of the current tumor
            if (_currentPatient != null) {
                // Patient items go in before tumor items, so a tumor item with the same ID
                // overwrites the patient value.
                for (Item item : _currentPatient.getItems()) {
                    if (_pool != null)
                        record.put(_pool.getCanonicalCopy(item.getNaaccrId()), _pool.getCanonicalCopy(item.getValue()));
                    else
                        record.put(item.getNaaccrId(), item.getValue());
                }
                // A patient without tumors gives one record of its own items.
                Tumor tumor = _currentPatient.getTumors().isEmpty() ? null : _currentPatient.getTumors().get(_currentPatientTumorIndex);
                if (tumor != null) {
                    for (Item item : tumor.getItems()) {
                        if (_pool != null)
                            record.put(_pool.getCanonicalCopy(item.getNaaccrId()), _pool.getCanonicalCopy(item.getValue()));
                        else
                            record.put(item.getNaaccrId(), item.getValue());
                    }
                }
            }

            // Example: with two tumors the first call uses index 0 and moves to 1, the second uses
            // 1 and moves to 2, which ends the patient; a patient without tumors ends after its
            // single record.
            _currentPatientTumorIndex++;
            if (_currentPatientTumorIndex >= _currentPatient.getTumors().size()) {
                _currentPatient = null;
                // -1 marks that no patient is pending; getNextPatient sets it back to 0.
                _currentPatientTumorIndex = -1;
            }
        }
        return record;
    }

    @Override
    public void close() {
        try {
            // Errors on close are swallowed so cleanup code can call this without handling
            // exceptions.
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

    @Override
    public String getNaaccrRecordVersion() {
        // The version is taken from the base dictionary, the first entry of _dictionaries.
        return _dictionaries.get(0).getNaaccrVersion();
    }

    @Override
    public Patient getNextPatient() {
        try {
            // Resets the tumor index, so calling this in the middle of a patient drops that
            // patient's remaining tumor records. A read error is thrown, so a damaged file is not
            // taken for a shorter one.
            _currentPatient = _reader.readPatient();
            _currentPatientTumorIndex = 0;
        }
        catch (NaaccrIOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return _currentPatient;
    }

    @Override
    public Map<String, String> getNextRecord() {
        // Reading a new patient only when none is pending keeps the remaining tumors of the
        // current patient in order.
        if (_currentPatient == null)
            return createRecordFromObject(getNextPatient());
        else
            return createRecordFromObject(_currentPatient);
    }

    @Override
    public String getNpiRegistryId() {
        // The root item value wins; the extra root parameters are only a fallback, and null means
        // neither holds the ID.
        String value = _reader.getRootData().getItemValue("npiRegistryId");
        if (value != null)
            return value;
        return _reader.getRootData().getExtraRootParameters().getOrDefault("npiRegistryId", null);
    }

    @Override
    public String getRecordType() {
        return _reader.getRootData().getRecordType();
    }

    @Override
    public String getRegistryId() {
        String value = _reader.getRootData().getItemValue("registryId");
        if (value != null)
            return value;
        return _reader.getRootData().getExtraRootParameters().getOrDefault("registryId", null);
    }

    @Override
    public String getRegistryType() {
        String value = _reader.getRootData().getItemValue("registryType");
        if (value != null)
            return value;
        return _reader.getRootData().getExtraRootParameters().getOrDefault("registryType", null);
    }

    @Override
    public boolean isDateField(String naaccrId) {
        // The first dictionary defining the ID decides, so the user dictionary cannot reclassify a
        // base item; an unknown ID is never a date.
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrId(naaccrId);
            if (item != null) {
                return "date".equals(item.getDataType());
            }
        }
        return false;
    }

    @Override
    public boolean isPatientField(String naaccrId) {
        // Only items whose parent element is "Patient" count, so root-level items are neither
        // patient nor tumor fields.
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

}
