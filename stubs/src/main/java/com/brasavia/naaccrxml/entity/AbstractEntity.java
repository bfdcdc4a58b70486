/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: the item list shared by the
 * root data, patients and tumors.
 */
package com.brasavia.naaccrxml.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEntity {

    private final List<Item> _items = new ArrayList<>();

    /**
     * The live list of items.
     */
    public List<Item> getItems() {
        return _items;
    }

    /**
     * Appends the item; a null item is ignored.
     */
    public void addItem(Item item) {
        if (item != null)
            _items.add(item);
    }

    /**
     * Removes the items with the same id as the given one.
     */
    public void removeItem(Item item) {
        if (item != null)
            removeItem(item.getNaaccrId());
    }

    /**
     * Removes the items with the given id.
     */
    public void removeItem(String naaccrId) {
        _items.removeIf(i -> i.getNaaccrId().equals(naaccrId));
    }

    /**
     * Value of the first item with the given id, or null.
     */
    public String getItemValue(String naaccrId) {
        for (Item item : _items)
            if (item.getNaaccrId().equals(naaccrId))
                return item.getValue();
        return null;
    }
}
