/*
 * Stand-in for the maker's algorithms library, which cannot be had: the input of the county at
 * diagnosis analysis.
 */
package com.brasavia.algorithms.countyatdiagnosisanalysis;

/**
 * The county, geocode, state and certainty items of one tumor; any value may be null.
 */
public class CountyAtDxAnalysisInputDto {

    private String _dateOfDiagnosis;
    private String _addrAtDxState;
    private String _countyAtDx;
    private String _countyAtDxGeocode1990;
    private String _countyAtDxGeocode2000;
    private String _countyAtDxGeocode2010;
    private String _countyAtDxGeocode2020;
    private String _stateAtDxGeocode19708090;
    private String _stateAtDxGeocode2000;
    private String _stateAtDxGeocode2010;
    private String _stateAtDxGeocode2020;
    private String _censusTrCert19708090;
    private String _censusTrCertainty2000;
    private String _censusTrCertainty2010;
    private String _censusTrCertainty2020;

    public String getDateOfDiagnosis() {
        return _dateOfDiagnosis;
    }

    public String getCountyAtDx() {
        return _countyAtDx;
    }

    public String getCountyAtDxGeocode1990() {
        return _countyAtDxGeocode1990;
    }

    public String getCountyAtDxGeocode2000() {
        return _countyAtDxGeocode2000;
    }

    public String getCountyAtDxGeocode2010() {
        return _countyAtDxGeocode2010;
    }

    public String getCountyAtDxGeocode2020() {
        return _countyAtDxGeocode2020;
    }

    public void setDateOfDiagnosis(String dateOfDiagnosis) {
        _dateOfDiagnosis = dateOfDiagnosis;
    }

    public void setAddrAtDxState(String addrAtDxState) {
        _addrAtDxState = addrAtDxState;
    }

    public void setCountyAtDx(String countyAtDx) {
        _countyAtDx = countyAtDx;
    }

    public void setCountyAtDxGeocode1990(String countyAtDxGeocode1990) {
        _countyAtDxGeocode1990 = countyAtDxGeocode1990;
    }

    public void setCountyAtDxGeocode2000(String countyAtDxGeocode2000) {
        _countyAtDxGeocode2000 = countyAtDxGeocode2000;
    }

    public void setCountyAtDxGeocode2010(String countyAtDxGeocode2010) {
        _countyAtDxGeocode2010 = countyAtDxGeocode2010;
    }

    public void setCountyAtDxGeocode2020(String countyAtDxGeocode2020) {
        _countyAtDxGeocode2020 = countyAtDxGeocode2020;
    }

    public void setStateAtDxGeocode19708090(String stateAtDxGeocode19708090) {
        _stateAtDxGeocode19708090 = stateAtDxGeocode19708090;
    }

    public void setStateAtDxGeocode2000(String stateAtDxGeocode2000) {
        _stateAtDxGeocode2000 = stateAtDxGeocode2000;
    }

    public void setStateAtDxGeocode2010(String stateAtDxGeocode2010) {
        _stateAtDxGeocode2010 = stateAtDxGeocode2010;
    }

    public void setStateAtDxGeocode2020(String stateAtDxGeocode2020) {
        _stateAtDxGeocode2020 = stateAtDxGeocode2020;
    }

    public void setCensusTrCert19708090(String censusTrCert19708090) {
        _censusTrCert19708090 = censusTrCert19708090;
    }

    public void setCensusTrCertainty2000(String censusTrCertainty2000) {
        _censusTrCertainty2000 = censusTrCertainty2000;
    }

    public void setCensusTrCertainty2010(String censusTrCertainty2010) {
        _censusTrCertainty2010 = censusTrCertainty2010;
    }

    public void setCensusTrCertainty2020(String censusTrCertainty2020) {
        _censusTrCertainty2020 = censusTrCertainty2020;
    }
}
