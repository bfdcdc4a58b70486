/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: reads a NAACCR XML file
 * (NaaccrData root with root items, Patient elements with Items and Tumor elements) one patient at
 * a time.
 */
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.Item;
import com.brasavia.naaccrxml.entity.NaaccrData;
import com.brasavia.naaccrxml.entity.Patient;
import com.brasavia.naaccrxml.entity.Tumor;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class PatientXmlReader {

    /**
     * Root attributes that are not kept among the extra root parameters.
     */
    private static final List<String> STANDARD_ROOT_ATTRIBUTES = Arrays.asList("baseDictionaryUri", "userDictionaryUri", "recordType", "specificationVersion", "timeGenerated");

    private final Reader _reader;
    private final XMLStreamReader _xml;
    private final NaaccrData _rootData;
    /**
     * Base dictionary of the file (when bundled) and the given ones; the first that defines an id wins.
     */
    private final List<NaaccrDictionary> _dictionaries = new ArrayList<>();

    public PatientXmlReader(Reader reader, NaaccrOptions options) throws NaaccrIOException {
        this(reader, options, null);
    }

    /**
     * Reads the root element and its items; the dictionaries may include the base one.
     */
    public PatientXmlReader(Reader reader, NaaccrOptions options, List<NaaccrDictionary> dictionaries) throws NaaccrIOException {
        _reader = reader;
        _xml = NaaccrXmlUtils.createStreamReader(reader);
        try {
            nextTag();
            if (!_xml.isStartElement() || !"NaaccrData".equals(_xml.getLocalName()))
                throw new NaaccrIOException("The root element must be NaaccrData");
            Map<String, String> attributes = NaaccrXmlUtils.readAttributes(_xml);
            _rootData = new NaaccrData(attributes.get("baseDictionaryUri"), attributes.get("recordType"));
            for (Map.Entry<String, String> entry : attributes.entrySet())
                if (!STANDARD_ROOT_ATTRIBUTES.contains(entry.getKey()))
                    _rootData.getExtraRootParameters().put(entry.getKey(), entry.getValue());
            try {
                _dictionaries.add(NaaccrXmlDictionaryUtils.getBaseDictionaryByUri(_rootData.getBaseDictionaryUri()));
            }
            catch (NaaccrIOException e) {
                // unknown base dictionary: the root data can still be read
            }
            if (dictionaries != null)
                for (NaaccrDictionary dictionary : dictionaries)
                    if (!_dictionaries.contains(dictionary))
                        _dictionaries.add(dictionary);

            nextTag();
            while (_xml.isStartElement() && "Item".equals(_xml.getLocalName())) {
                _rootData.addItem(readItem());
                nextTag();
            }
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to read XML: " + e.getMessage(), e);
        }
    }

    public NaaccrData getRootData() {
        return _rootData;
    }

    /**
     * The next patient, or null at the end of the data.
     */
    public Patient readPatient() throws NaaccrIOException {
        try {
            if (!_xml.isStartElement())
                return null;
            if (!"Patient".equals(_xml.getLocalName()))
                throw new NaaccrIOException("Unexpected element " + _xml.getLocalName() + " at line " + _xml.getLocation().getLineNumber());
            Patient patient = new Patient();
            Tumor tumor = null;
            nextTag();
            while (!(_xml.isEndElement() && "Patient".equals(_xml.getLocalName()))) {
                if (_xml.isStartElement() && "Item".equals(_xml.getLocalName())) {
                    if (tumor == null)
                        patient.addItem(readItem());
                    else
                        tumor.addItem(readItem());
                }
                else if (_xml.isStartElement() && "Tumor".equals(_xml.getLocalName()))
                    tumor = new Tumor();
                else if (_xml.isEndElement() && "Tumor".equals(_xml.getLocalName())) {
                    patient.addTumor(tumor);
                    tumor = null;
                }
                else
                    throw new NaaccrIOException("Unexpected element " + _xml.getLocalName() + " at line " + _xml.getLocation().getLineNumber());
                nextTag();
            }
            nextTag();
            return patient;
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to read XML: " + e.getMessage(), e);
        }
    }

    public void close() throws IOException {
        try {
            _xml.close();
        }
        catch (XMLStreamException e) {
            // the underlying reader is closed below
        }
        _reader.close();
    }

    /**
     * Moves to the next start or end element (or the end of the document).
     */
    private void nextTag() throws XMLStreamException {
        while (_xml.hasNext()) {
            int event = _xml.next();
            if (event == XMLStreamReader.START_ELEMENT || event == XMLStreamReader.END_ELEMENT)
                return;
        }
    }

    /**
     * Reads the current Item element; number and start column come from the dictionaries.
     */
    private Item readItem() throws XMLStreamException {
        String naaccrId = _xml.getAttributeValue(null, "naaccrId");
        String value = _xml.getElementText();
        for (NaaccrDictionary dictionary : _dictionaries) {
            NaaccrDictionaryItem definition = dictionary.getItemByNaaccrId(naaccrId);
            if (definition != null)
                return new Item(naaccrId, definition.getNaaccrNum(), value, definition.getStartColumn());
        }
        return new Item(naaccrId, value);
    }
}
