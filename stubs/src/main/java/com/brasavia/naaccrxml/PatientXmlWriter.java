/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: writes a NAACCR XML file
 * (NaaccrData root with root items, one Patient element per patient), read back by
 * PatientXmlReader.
 */
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.AbstractEntity;
import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class PatientXmlWriter {

    private final Writer _writer;
    private final XMLStreamWriter _xml;
    private final List<NaaccrDictionary> _dictionaries;

    /**
     * Writes the XML declaration, the root element and its items.
     */
    public PatientXmlWriter(Writer writer, NaaccrData rootData, NaaccrOptions options, NaaccrDictionary userDictionary) throws NaaccrIOException {
        _writer = writer;
        // The options argument is never read in this stub, so writing always follows the same
        // fixed behavior; the library's PatientXmlWriter takes its writing behavior from the
        // NaaccrOptions it is given.
        _dictionaries = Arrays.asList(NaaccrXmlDictionaryUtils.getBaseDictionaryByUri(rootData.getBaseDictionaryUri()), userDictionary);
        try {
            _xml = XMLOutputFactory.newFactory().createXMLStreamWriter(writer);
            _xml.writeStartDocument("UTF-8", "1.0");
            _xml.writeCharacters("\n");
            _xml.writeStartElement("NaaccrData");
            _xml.writeDefaultNamespace(NaaccrXmlUtils.NAACCR_XML_NAMESPACE);
            _xml.writeAttribute("baseDictionaryUri", rootData.getBaseDictionaryUri());
            _xml.writeAttribute("userDictionaryUri", userDictionary.getDictionaryUri());
            _xml.writeAttribute("recordType", rootData.getRecordType());
            for (Map.Entry<String, String> entry : rootData.getExtraRootParameters().entrySet())
                _xml.writeAttribute(entry.getKey(), entry.getValue());
            writeItems(rootData, "    ");
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to write XML: " + e.getMessage(), e);
        }
    }

    /**
     * Writes one Patient element with its items and tumors; empty items are left out.
     */
    public void writePatient(Patient patient) throws NaaccrIOException {
        try {
            _xml.writeCharacters("\n    ");
            _xml.writeStartElement("Patient");
            writeItems(patient, "        ");
            for (Tumor tumor : patient.getTumors()) {
                _xml.writeCharacters("\n        ");
                _xml.writeStartElement("Tumor");
                writeItems(tumor, "            ");
                _xml.writeCharacters("\n        ");
                _xml.writeEndElement();
            }
            _xml.writeCharacters("\n    ");
            _xml.writeEndElement();
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to write XML: " + e.getMessage(), e);
        }
    }

    /**
     * Ends the root element and closes the writer.
     */
    public void close() {
        try {
            _xml.writeCharacters("\n");
            _xml.writeEndElement();
            _xml.writeEndDocument();
            _xml.close();
            _writer.close();
        }
        catch (XMLStreamException e) {
            throw new IllegalStateException("Unable to write XML: " + e.getMessage(), e);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeItems(AbstractEntity entity, String indentation) throws XMLStreamException {
        for (Item item : entity.getItems()) {
            if (item.getValue() == null || item.getValue().isEmpty())
                continue;
            _xml.writeCharacters("\n" + indentation);
            _xml.writeStartElement("Item");
            _xml.writeAttribute("naaccrId", item.getNaaccrId());
            Integer naaccrNum = item.getNaaccrNum();
            for (NaaccrDictionary dictionary : _dictionaries) {
                NaaccrDictionaryItem definition = dictionary.getItemByNaaccrId(item.getNaaccrId());
                if (naaccrNum == null && definition != null)
                    naaccrNum = definition.getNaaccrNum();
            }
            if (naaccrNum != null)
                _xml.writeAttribute("naaccrNum", naaccrNum.toString());
            _xml.writeCharacters(item.getValue());
            _xml.writeEndElement();
        }
    }
}
