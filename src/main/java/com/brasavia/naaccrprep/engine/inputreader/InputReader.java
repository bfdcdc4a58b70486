/*
 * Defines the operations the flat-file and XML readers share: reading data as per-tumor field maps
 * or as whole patients, classifying fields through dictionaries, and exposing root-level values
 * and the computed record length. The static createReader methods choose the implementation from
 * the file name, and findNaaccrDictionaryItem looks an item up by number across an ordered
 * dictionary list.
 */
package com.brasavia.naaccrprep.engine.inputreader;

import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public interface InputReader {

    Item createItem(String naaccrId, String value);

    NaaccrDictionaryItem createNaaccrDictionaryItem(String naaccrId);

    void close();

    int getLRECL();

    String getNaaccrDataLine();

    Patient getNextPatient();

    Map<String, String> getNextRecord();

    boolean isDateField(String naaccrId);

    boolean isPatientField(String naaccrId);

    boolean isTumorField(String naaccrId);

    String getNaaccrRecordVersion();

    String getNpiRegistryId();

    String getRecordType();

    String getRegistryId();

    String getRegistryType();

    static InputReader createReader(String dataPath) throws Exception {

        InputReader reader = null;
        if (dataPath != null) {
            // Only a name ending in ".xml" or ".xml.gz", in any letter case, goes to the XML
            // reader; any other name, including a plain ".gz" file, is read as a flat file.
            if (StringUtils.endsWithIgnoreCase(dataPath, ".xml") || StringUtils.endsWithIgnoreCase(dataPath, ".xml.gz"))
                reader = new XMLInputReader(dataPath);
            else
                reader = new FlatInputReader(dataPath);

        }
        // A null path gives a null reader instead of an exception, so callers must check the
        // result.
        return reader;
    }

    static InputReader createReader(String dataPath, String dictPath) throws Exception {

        InputReader reader = null;
        if (dataPath != null) {
            if (StringUtils.endsWithIgnoreCase(dataPath, ".xml") || StringUtils.endsWithIgnoreCase(dataPath, ".xml.gz"))
                reader = new XMLInputReader(dataPath, dictPath);
            else
                reader = new FlatInputReader(dataPath, dictPath);

        }
        return reader;
    }

    /**
     * The item with the given number from the first dictionary that defines it, or null.
     */
    static NaaccrDictionaryItem findNaaccrDictionaryItem(int naaccrNum, List<NaaccrDictionary> dictionaries) {
        // The list order sets precedence, so pass the base dictionary before user dictionaries if
        // base definitions should win.
        for (NaaccrDictionary dictionary : dictionaries) {
            NaaccrDictionaryItem item = dictionary.getItemByNaaccrNum(naaccrNum);
            if (item != null)
                return item;
        }
        return null;
    }
}
