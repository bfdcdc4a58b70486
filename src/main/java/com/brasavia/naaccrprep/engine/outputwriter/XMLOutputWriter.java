/*
 * Writes patients as NAACCR XML through a PatientXmlWriter. The constructor builds root data for
 * the output version and record type, adds the registry header items, and opens the writer on the
 * file with the output prep dictionary. writePatient hands each patient straight to that writer,
 * and close ends the document.
 */
package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrprep.engine.inputreader.InputReader;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.NaaccrFormat;
import com.brasavia.naaccrxml.NaaccrOptions;
import com.brasavia.naaccrxml.NaaccrXmlUtils;
import com.brasavia.naaccrxml.PatientXmlWriter;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;

import java.io.File;
import java.util.Set;

public class XMLOutputWriter implements OutputWriter {

    private PatientXmlWriter _writer;

    public XMLOutputWriter(String fileURI, String outputType, InputReader reader, Set<Integer> retainedItems) throws Exception {

        // The format is chosen from the output version and the upper-cased first letter of the
        // output type.
        NaaccrFormat format = NaaccrFormat.getInstance(GuiConstants.OUTPUT_NAACCR_VERSION, outputType.substring(0, 1).toUpperCase());
        NaaccrData rootData = new NaaccrData(format.toString());
        // Each registry value goes into the root data only when the retained set holds the number
        // checked beside it and the reader's value is neither null nor empty; otherwise that item
        // is left out.
        if (retainedItems.contains(45) && !UtilityFunctions.isNullOrEmpty(reader.getNpiRegistryId()))
            rootData.addItem(new Item("npiRegistryId", reader.getNpiRegistryId()));
        if (retainedItems.contains(40) && !UtilityFunctions.isNullOrEmpty(reader.getRegistryId()))
            rootData.addItem(new Item("registryId", reader.getRegistryId()));
        if (retainedItems.contains(30) && !UtilityFunctions.isNullOrEmpty(reader.getRegistryType()))
            rootData.addItem(new Item("registryType", reader.getRegistryType()));

        _writer = new PatientXmlWriter(NaaccrXmlUtils.createWriter(new File(fileURI)), rootData, new NaaccrOptions(), GuiConstants.OUTPUT_PREP_DICTIONARY);
    }

    @Override
    public void close() {
        _writer.close();
    }

    @Override
    public void writePatient(Patient p) throws Exception {
        _writer.writePatient(p);
    }
}
