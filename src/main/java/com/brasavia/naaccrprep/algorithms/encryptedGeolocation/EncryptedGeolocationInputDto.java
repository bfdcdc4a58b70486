/*
 * Mutable holder for a state, county and census-tract geocode, each stored exactly as set. Fields
 * start null, and no value is checked or trimmed.
 */
package com.brasavia.naaccrprep.algorithms.encryptedGeolocation;

public class EncryptedGeolocationInputDto {

    private String _stateAtDxGeocode;
    private String _countyAtDxGeocode;
    private String _censusTract;

    public String getStateAtDxGeocode() {
        return _stateAtDxGeocode;
    }

    public String getCountyAtDxGeocode() {
        return _countyAtDxGeocode;
    }

    public String getCensusTract() {
        return _censusTract;
    }

    public void setStateAtDxGeocode(String stateAtDxGeocode) {
        _stateAtDxGeocode = stateAtDxGeocode;
    }

    public void setCountyAtDxGeocode(String countyAtDxGeocode) {
        _countyAtDxGeocode = countyAtDxGeocode;
    }

    public void setCensusTract(String censusTract) {
        _censusTract = censusTract;
    }
}
