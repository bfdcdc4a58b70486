/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: reads dictionaries from their
 * XML (NaaccrDictionary root with ItemDef elements), serves the bundled base dictionaries and
 * checks user dictionaries against a base one.
 */
package com.brasavia.naaccrxml;

import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public final class NaaccrXmlDictionaryUtils {

    /**
     * Versions with a bundled base dictionary, naaccrxml/naaccr-dictionary-<version>.xml.
     */
    private static final List<String> BASE_VERSIONS = Arrays.asList("180");

    private static final Map<String, NaaccrDictionary> BASE_DICTIONARIES = new ConcurrentHashMap<>();

    private NaaccrXmlDictionaryUtils() {
    }

    /**
     * The bundled base dictionary of the version, read once.
     */
    public static NaaccrDictionary getBaseDictionaryByVersion(String version) {
        if (!BASE_VERSIONS.contains(version))
            throw new IllegalArgumentException("Unsupported NAACCR version: " + version);
        return BASE_DICTIONARIES.computeIfAbsent(version, v -> {
            URL url = NaaccrXmlDictionaryUtils.class.getClassLoader().getResource("naaccrxml/naaccr-dictionary-" + v + ".xml");
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                return readDictionary(reader);
            }
            catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * The bundled base dictionary with the given URI.
     */
    public static NaaccrDictionary getBaseDictionaryByUri(String uri) throws NaaccrIOException {
        for (String version : BASE_VERSIONS) {
            NaaccrDictionary dictionary = getBaseDictionaryByVersion(version);
            if (dictionary.getDictionaryUri().equals(uri))
                return dictionary;
        }
        throw new NaaccrIOException("Unknown base dictionary: " + uri);
    }

    /**
     * Reads a dictionary; the caller closes the reader.
     */
    public static NaaccrDictionary readDictionary(Reader reader) throws NaaccrIOException {
        XMLStreamReader xml = NaaccrXmlUtils.createStreamReader(reader);
        try {
            Map<String, String> root = null;
            List<NaaccrDictionaryItem> items = new ArrayList<>();
            while (xml.hasNext()) {
                if (xml.next() != XMLStreamReader.START_ELEMENT)
                    continue;
                if (root == null) {
                    if (!"NaaccrDictionary".equals(xml.getLocalName()))
                        throw new NaaccrIOException("The root element must be NaaccrDictionary");
                    root = NaaccrXmlUtils.readAttributes(xml);
                }
                else if ("ItemDef".equals(xml.getLocalName()))
                    items.add(new NaaccrDictionaryItem(NaaccrXmlUtils.readAttributes(xml)));
            }
            if (root == null || root.get("dictionaryUri") == null)
                throw new NaaccrIOException("The dictionary has no dictionaryUri");
            return new NaaccrDictionary(root.get("dictionaryUri"), root.get("naaccrVersion"), items);
        }
        catch (XMLStreamException e) {
            throw new NaaccrIOException("Unable to read dictionary: " + e.getMessage(), e);
        }
    }

    /**
     * Fails on a user item that redefines an id or a number of the base dictionary.
     */
    public static void validateDictionaries(NaaccrDictionary base, List<NaaccrDictionary> userDictionaries) throws NaaccrIOException {
        for (NaaccrDictionary dictionary : userDictionaries) {
            for (NaaccrDictionaryItem item : dictionary.getItems()) {
                if (base.getItemByNaaccrId(item.getNaaccrId()) != null || base.getItemByNaaccrNum(item.getNaaccrNum()) != null)
                    throw new NaaccrIOException("Item '" + item.getNaaccrId() + "' of " + dictionary.getDictionaryUri() + " redefines a base item");
            }
        }
    }
}
