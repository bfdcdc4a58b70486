/*
 * Writes NAACCR patient and tumor data as gzip-compressed UTF-8 CSV. The constructor builds a
 * template row from the chosen dictionaries, the retained field numbers and a few values taken
 * from the reader. writePatient copies that template, overlays patient items and then each tumor's
 * items, and passes every resulting row to printRecord. The header is written only once, from the
 * keys of the first row. close must be called to finish the gzip stream.
 */
package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrprep.engine.ConfigurationDto;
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
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class CSVOutputWriter implements OutputWriter {

    private final PrintWriter _writer;
    private final Map<String, String> _baseRecord;

    private boolean _printHeader = true;

    public CSVOutputWriter(InputReader reader, ConfigurationDto configurationDto, String fileURI) throws Exception {
        // This is the first letter of the record-type option, upper-cased. It is matched against
        // each dictionary item's record types, and an empty option throws here.
        String recordType = configurationDto.getOptionRecordType().substring(0, 1).toUpperCase();
        // Auto-flush is off, so printRecord flushes after each line.
        _writer = new PrintWriter(new GZIPOutputStream(new FileOutputStream(fileURI)), false, StandardCharsets.UTF_8);
        Map<String, String> baseTemp = new HashMap<>();
        // The CFD dictionary is the fallback for any submission type other than NPCR, VPR or NCCR.
        NaaccrDictionary userDictionary = GuiConstants.CFD_DICTIONARY;
        if ("NPCR".equals(configurationDto.getOptionSubmissionType())) {
            userDictionary = GuiConstants.NPCR_DICTIONARY;
        } else if ("VPR".equals(configurationDto.getOptionSubmissionType())) {
            userDictionary = GuiConstants.VPR_DICTIONARY;
        } else if ("NCCR".equals(configurationDto.getOptionSubmissionType())) {
            userDictionary = GuiConstants.NCCR_DICTIONARY;
        }
        for (NaaccrDictionaryItem item : Stream.concat(GuiConstants.BASE_DICTIONARY.getItems().stream(), userDictionary.getItems().stream()).toList()) {
            // Only items whose record types contain the letter and whose NAACCR number is retained
            // get a blank column. If both dictionaries list the same ID, it stays a single key.
            if (StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType) && configurationDto.getRetainedAndCalculatedFields().contains(item.getNaaccrNum())) {
                baseTemp.put(item.getNaaccrId(), "");
            }
        }

        // These numbered fields are set to real values instead of blanks, and null or empty reader
        // values become "".
        if (configurationDto.getRetainedAndCalculatedFields().contains(10)) {
            baseTemp.put("recordType", UtilityFunctions.isNullOrEmpty(recordType) ? "" : recordType);
        }
        if (configurationDto.getRetainedAndCalculatedFields().contains(30)) {
            baseTemp.put("registryType", UtilityFunctions.isNullOrEmpty(reader.getRegistryType()) ? "" : reader.getRegistryType());
        }
        if (configurationDto.getRetainedAndCalculatedFields().contains(40)) {
            baseTemp.put("registryId", UtilityFunctions.isNullOrEmpty(reader.getRegistryId()) ? "" : reader.getRegistryId());
        }
        if (configurationDto.getRetainedAndCalculatedFields().contains(45)) {
            baseTemp.put("npiRegistryId", UtilityFunctions.isNullOrEmpty(reader.getNpiRegistryId()) ? "" : reader.getNpiRegistryId());
        }
        if (configurationDto.getRetainedAndCalculatedFields().contains(50)) {
            baseTemp.put("naaccrRecordVersion", "240");
        }
        // The template is made read-only because every record starts as a copy of it.
        _baseRecord = Collections.unmodifiableMap(baseTemp);
    }

    @Override
    public void close() {
        // Closing the writer also closes the gzip stream, which writes its trailer.
        _writer.close();
    }

    private void printRecord(Map<String, String> record) {
        // The header is taken from whichever record is written first.
        if (_printHeader) {
            List<String> keys = record.keySet().stream().map(StringEscapeUtils::escapeCsv)
                    .toList();
            _writer.println(StringUtils.join(keys, ","));
            _writer.flush();
            _printHeader = false;
        }
        List<String> values = record.values().stream().map(StringEscapeUtils::escapeCsv)
                .toList();
        _writer.println(StringUtils.join(values, ","));
        _writer.flush();
    }

    @Override
    public synchronized void writePatient(Patient patient) {
        // A TreeMap keeps the columns sorted by NAACCR ID, so rows with the same key set line up
        // with the header.
        Map<String, String> record = new TreeMap<>(_baseRecord);
        for (Item item : patient.getItems()) {
            record.put(item.getNaaccrId(), item.getValue());
        }
        // A patient with no tumors still produces one row, holding only the patient fields.
        if (patient.getTumors().isEmpty()) {
            printRecord(record);
        } else {
            // The patient-level snapshot is copied afresh for each tumor. For example, with two
            // tumors, the second row does not keep item values taken only from the first.
            Map<String, String> patientRecord = new TreeMap<>(record);
            for (Tumor tumor : patient.getTumors()) {
                record = new TreeMap<>(patientRecord);
                for (Item item : tumor.getItems()) {
                    record.put(item.getNaaccrId(), item.getValue());
                }
                printRecord(record);
            }
        }
    }
}
