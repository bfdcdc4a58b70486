package com.brasavia.naaccrprep.algorithms.acslinkage;

/**
 * Holds the tumor fields the ACS linkage reads: state abbreviation, county at diagnosis analysis
 * and census tract 2010. The setters store values as given with no checks; the date of diagnosis
 * the callers set is not read by the linkage and is not kept.
 */
public class AcsLinkageInputDto {

    private String _addressAtDxState;
    private String _countyAtDxAnalysis;
    private String _censusTract2010;

    public String getAddressAtDxState() {
        return _addressAtDxState;
    }

    public String getCountyAtDxAnalysis() {
        return _countyAtDxAnalysis;
    }

    public String getCensusTract2010() {
        return _censusTract2010;
    }

    public void setAddressAtDxState(String addressAtDxState) {
        _addressAtDxState = addressAtDxState;
    }

    public void setCountyAtDxAnalysis(String countyAtDxAnalysis) {
        _countyAtDxAnalysis = countyAtDxAnalysis;
    }

    public void setCensusTract2010(String censusTract2010) {
        _censusTract2010 = censusTract2010;
    }

    public void setDateOfDiagnosis(String dateOfDiagnosis) {
    }
}
