/*
 * Stand-in for the maker's NAACCR XML library, which cannot be had: a patient, its items and its
 * tumors.
 */
package com.brasavia.naaccrxml.entity;

import java.util.ArrayList;
import java.util.List;

public class Patient extends AbstractEntity {

    private List<Tumor> _tumors = new ArrayList<>();

    /**
     * The live list of tumors.
     */
    public List<Tumor> getTumors() {
        return _tumors;
    }

    public void setTumors(List<Tumor> tumors) {
        _tumors = tumors;
    }

    public void addTumor(Tumor tumor) {
        _tumors.add(tumor);
    }
}
