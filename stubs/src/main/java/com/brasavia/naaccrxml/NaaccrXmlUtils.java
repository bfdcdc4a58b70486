/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: opens NAACCR XML files as
 * UTF-8 text, gzip-compressed when the name ends in ".gz".
 */
package com.brasavia.naaccrxml;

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
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class NaaccrXmlUtils {

    /**
     * Namespace of the NAACCR XML elements.
     */
    static final String NAACCR_XML_NAMESPACE = "http://naaccr.org/naaccrxml";

    private NaaccrXmlUtils() {
    }

    /**
     * Reader over the file, gunzipped when its name ends in ".gz".
     */
    public static Reader createReader(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        if (file.getName().toLowerCase().endsWith(".gz"))
            is = new GZIPInputStream(is);
        return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    }

    /**
     * Writer into the file, gzipped when its name ends in ".gz".
     */
    public static Writer createWriter(File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        if (file.getName().toLowerCase().endsWith(".gz"))
            os = new GZIPOutputStream(os);
        return new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
    }

    /**
     * StAX reader of the given characters.
     */
    static XMLStreamReader createStreamReader(Reader reader) throws NaaccrIOException {
        try {
            return XMLInputFactory.newFactory().createXMLStreamReader(reader);
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to read XML: " + e.getMessage(), e);
        }
    }

    /**
     * Attributes of the current start element, by local name.
     */
    static Map<String, String> readAttributes(XMLStreamReader xml) {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < xml.getAttributeCount(); i++)
            attributes.put(xml.getAttributeLocalName(i), xml.getAttributeValue(i));
        return attributes;
    }
}
