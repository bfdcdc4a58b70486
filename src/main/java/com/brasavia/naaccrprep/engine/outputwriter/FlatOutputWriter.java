/*
 * Writes patients as fixed-width text lines into a gzip-compressed file. The constructor keeps the
 * dictionary items for the requested record type, sets the line length and builds a blank base
 * line with the registry header fields. writePatient copies that base line and overlays each
 * patient item at its dictionary column. It then writes one line per tumor, or a single line when
 * the patient has no tumors. close must be called to finish the compressed stream.
 */
package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;

public class FlatOutputWriter implements OutputWriter {

    private PrintWriter _writer;

    private int _flatLRECL;

    private Set<Integer> _retainedItems;

    private final String _baseRecord;

    private Map<String, NaaccrDictionaryItem> _itemMap;

    public FlatOutputWriter(String fileURI, String recordType, InputReader reader, Set<Integer> retainedItems) throws Exception {

        // Only the first character of the record type is kept, upper-cased. It becomes the first
        // character of every line and is the letter matched against each dictionary item's record
        // types.
        recordType = recordType.substring(0, 1).toUpperCase();
        _retainedItems = new HashSet<>(retainedItems);

        _writer = new PrintWriter(new GZIPOutputStream(new FileOutputStream(fileURI)));

        // load the proper dictionary
        NaaccrDictionary base = GuiConstants.INPUT_BASE_DICTIONARIES.get(GuiConstants.OUTPUT_NAACCR_VERSION);
        NaaccrDictionary prep = GuiConstants.INPUT_PREP_DICTIONARIES.get(GuiConstants.OUTPUT_NAACCR_VERSION);

        _itemMap = new HashMap<>();
        // Prep items come after base items, so when both dictionaries define the same NAACCR ID,
        // the prep definition replaces the base one in the map.
        List<NaaccrDictionaryItem> items = Stream.concat(base.getItems().stream(), prep.getItems().stream()).collect(Collectors.toList());
        for (NaaccrDictionaryItem item : items)
            if (StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType))
                _itemMap.put(item.getNaaccrId(), item);

        // The line length is looked up by record type plus version. When no entry exists, it falls
        // back to the largest start column plus length among the kept items; an item at column 20
        // with length 10 gives 30.
        _flatLRECL = GuiConstants.LRECL.getOrDefault(recordType + GuiConstants.OUTPUT_NAACCR_VERSION, 0);
        if (_flatLRECL == 0) {
            Map.Entry<String, NaaccrDictionaryItem> lastItem = Collections.max(_itemMap.entrySet(), Comparator.comparingInt(e -> e.getValue().getStartColumn() + e.getValue().getLength()));
            _flatLRECL = lastItem.getValue().getStartColumn() + lastItem.getValue().getLength();
        }

        // pre-compute the data that will be the same for all lines
        String registryType = reader.getRegistryType();
        // Null or empty registry values become blanks so the header keeps fixed widths. Registry
        // type fills 1 column, the NPI registry ID is space-padded on the right to 10, and the
        // registry ID is zero-padded on the left to 10, so "123" becomes "0000000123".
        registryType = StringUtils.rightPad(UtilityFunctions.isNullOrEmpty(registryType) ? "" : registryType, 1);
        String npiRegistryId = reader.getNpiRegistryId();
        npiRegistryId = StringUtils.rightPad(UtilityFunctions.isNullOrEmpty(npiRegistryId) ? "" : npiRegistryId, 10);
        String registryId = reader.getRegistryId();
        registryId = StringUtils.leftPad(UtilityFunctions.isNullOrEmpty(registryId) ? "" : registryId, 10, '0');

        StringBuilder base_record = new StringBuilder();
        base_record.append(recordType).append(registryType).append(StringUtils.rightPad("", 14)).append(GuiConstants.OUTPUT_NAACCR_VERSION).append(npiRegistryId).append(registryId);
        // Padding to the line length gives every column a blank default, so items a patient or
        // tumor lacks stay blank.
        _baseRecord = StringUtils.rightPad(base_record.toString(), _flatLRECL);
    }

    @Override
    public void close() {
        _writer.close();
    }

    /**
     * Zero padding applies only when padZero is set, the rule is leftZero or rightZero and the
     * value is non-empty. Otherwise leftBlank pads spaces on the left and any other rule pads
     * spaces on the right. For length 3, "7" becomes "007" under leftZero with padZero, and "7  "
     * when padZero is false.
     */
    public static String padValue(Item item, NaaccrDictionaryItem dictionaryItem, boolean padZero) {
        String value;
        if (padZero && "leftZero".equals(dictionaryItem.getPadding()) && !UtilityFunctions.isNullOrEmpty(item.getValue()))
            value = StringUtils.leftPad(item.getValue(), dictionaryItem.getLength(), "0");
        else if (padZero && "rightZero".equals(dictionaryItem.getPadding()) && !UtilityFunctions.isNullOrEmpty(item.getValue()))
            value = StringUtils.rightPad(item.getValue(), dictionaryItem.getLength(), "0");
        else if ("leftBlank".equals(dictionaryItem.getPadding()))
            value = StringUtils.leftPad(item.getValue(), dictionaryItem.getLength());
        else
            value = StringUtils.rightPad(item.getValue(), dictionaryItem.getLength());
        return value;
    }

    @Override
    public void writePatient(Patient patient) throws Exception {
        String line = new String(_baseRecord);

        // first part, the general line that will be used for multiple tumors
        for (Item item : patient.getItems()) {
            NaaccrDictionaryItem dictItem = _itemMap.get(item.getNaaccrId());
            // Start columns are 1-based, so an item at column 5 with length 3 replaces 0-based
            // characters 4 to 6.
            String left = line.substring(0, dictItem.getStartColumn() - 1);
            String right = line.substring(dictItem.getStartColumn() - 1 + dictItem.getLength());
            String value = padValue(item, dictItem, false);
            line = left + value + right;
        }

        // no tumor, we just write the line once
        if (patient.getTumors().size() == 0) {
            _writer.println(line);
            _writer.flush();
        }

        // several tumors, we'll append the tumor items to the general patient line
        else {
            String patientData = line;
            for (Tumor tumor : patient.getTumors()) {
                // Each tumor restarts from the patient-only line, so one tumor's values never
                // carry into the next tumor's line.
                line = patientData;
                for (Item item : tumor.getItems()) {
                    NaaccrDictionaryItem dictItem = _itemMap.get(item.getNaaccrId());
                    String left = line.substring(0, dictItem.getStartColumn() - 1);
                    String right = line.substring(dictItem.getStartColumn() - 1 + dictItem.getLength());
                    String value = padValue(item, dictItem, false);
                    line = left + value + right;
                }
                _writer.println(line);
                _writer.flush();
            }
        }
    }
}
