/*
 * Stand-in for the maker's algorithms library, which cannot be had: a plain county at
 * diagnosis analysis.
 */
package com.brasavia.algorithms.countyatdiagnosisanalysis;

/**
 * Computes the county at diagnosis analysis of one tumor.
 */
public final class CountyAtDxAnalysisUtils {

    private CountyAtDxAnalysisUtils() {
    }

    /**
     * Returns countyAtDx when it is known (not blank, not 999); otherwise the county geocode of the
     * diagnosis year's census (1990 before 2000, 2000 for 2000-2009, 2010 for 2010-2019, 2020 from
     * 2020) when that is not blank; otherwise countyAtDx as given. Never returns null.
     */
    public static CountyAtDxAnalysisOutputDto computeCountyAtDiagnosis(CountyAtDxAnalysisInputDto input) {
        CountyAtDxAnalysisOutputDto output = new CountyAtDxAnalysisOutputDto();
        String county = input.getCountyAtDx();
        if (isBlank(county) || "999".equals(county.trim())) {
            String date = input.getDateOfDiagnosis();
            String geocode = null;
            if (date != null && date.trim().matches("\\d{4}.*")) {
                int year = Integer.parseInt(date.trim().substring(0, 4));
                if (year < 2000)
                    geocode = input.getCountyAtDxGeocode1990();
                else if (year < 2010)
                    geocode = input.getCountyAtDxGeocode2000();
                else if (year < 2020)
                    geocode = input.getCountyAtDxGeocode2010();
                else
                    geocode = input.getCountyAtDxGeocode2020();
            }
            if (!isBlank(geocode))
                county = geocode;
        }
        output.setCountyAtDxAnalysis(county);
        return output;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
