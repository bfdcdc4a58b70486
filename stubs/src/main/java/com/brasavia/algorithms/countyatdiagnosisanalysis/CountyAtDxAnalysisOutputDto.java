/*
 * Stand-in for the maker's algorithms library, which cannot be had: the result of the county
 * at diagnosis analysis.
 */
package com.brasavia.algorithms.countyatdiagnosisanalysis;

/**
 * Holds the computed county at diagnosis analysis (item 89, 3 characters; may be null).
 */
public class CountyAtDxAnalysisOutputDto {

    private String _countyAtDxAnalysis;

    public String getCountyAtDxAnalysis() {
        return _countyAtDxAnalysis;
    }

    public void setCountyAtDxAnalysis(String countyAtDxAnalysis) {
        _countyAtDxAnalysis = countyAtDxAnalysis;
    }
}
