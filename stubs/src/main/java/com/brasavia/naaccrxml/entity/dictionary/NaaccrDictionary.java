/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: a base or user dictionary,
 * its item definitions looked up by id and by number.
 */
package com.brasavia.naaccrxml.entity.dictionary;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NaaccrDictionary {

    private final String _dictionaryUri;
    private final String _naaccrVersion;
    private final List<NaaccrDictionaryItem> _items;
    private final Map<String, NaaccrDictionaryItem> _itemsById = new HashMap<>();
    private final Map<Integer, NaaccrDictionaryItem> _itemsByNum = new HashMap<>();

    public NaaccrDictionary(String dictionaryUri, String naaccrVersion, List<NaaccrDictionaryItem> items) {
        _dictionaryUri = dictionaryUri;
        _naaccrVersion = naaccrVersion;
        _items = Collections.unmodifiableList(items);
        for (NaaccrDictionaryItem item : items) {
            _itemsById.putIfAbsent(item.getNaaccrId(), item);
            if (item.getNaaccrNum() != null)
                _itemsByNum.putIfAbsent(item.getNaaccrNum(), item);
        }
    }

    public String getDictionaryUri() {
        return _dictionaryUri;
    }

    public String getNaaccrVersion() {
        return _naaccrVersion;
    }

    public List<NaaccrDictionaryItem> getItems() {
        return _items;
    }

    /**
     * The definition with the given id, or null.
     */
    public NaaccrDictionaryItem getItemByNaaccrId(String naaccrId) {
        return _itemsById.get(naaccrId);
    }

    /**
     * The definition with the given number, or null.
     */
    public NaaccrDictionaryItem getItemByNaaccrNum(Integer naaccrNum) {
        return _itemsByNum.get(naaccrNum);
    }
}
