/*
 * Supplies the ACS linkage output for one state, county and census-tract geocode.
 */
package com.brasavia.naaccrprep.algorithms.acslinkage;

public interface AcsLinkageDataProvider {

    AcsLinkageOutputDto getACSData(String stateAtDxGeocode, String countyAtDxGeocode, String censusTract);
}
