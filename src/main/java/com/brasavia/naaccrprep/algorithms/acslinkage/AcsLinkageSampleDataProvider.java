package com.brasavia.naaccrprep.algorithms.acslinkage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the ACS linkage values from the sample data shipped with the program
 * (data/acs-linkage-sample-data.csv, standing in for the full ACS tables): one row per state FIPS
 * code, county and census tract, with the 30 values in the order of the algorithm's output fields.
 */
public class AcsLinkageSampleDataProvider implements AcsLinkageDataProvider {

    private static final String RESOURCE = "data/acs-linkage-sample-data.csv";

    private final Map<String, String[]> _rows = new HashMap<>();

    /**
     * Loads the sample rows; lines starting with "#" and the header line are skipped.
     */
    public AcsLinkageSampleDataProvider() {
        try (InputStream is = AcsLinkageSampleDataProvider.class.getClassLoader().getResourceAsStream(RESOURCE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            while (line != null && line.startsWith("#"))
                line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split(",", -1);
                if (columns.length == 33)
                    _rows.put(columns[0] + "|" + columns[1] + "|" + columns[2], Arrays.copyOfRange(columns, 3, 33));
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Returns the values of the given geocode, or null when the sample data has no row for it.
     */
    @Override
    public AcsLinkageOutputDto getACSData(String stateAtDxGeocode, String countyAtDxGeocode, String censusTract) {
        String[] row = _rows.get(stateAtDxGeocode + "|" + countyAtDxGeocode + "|" + censusTract);
        if (row == null)
            return null;
        AcsLinkageOutputDto dto = new AcsLinkageOutputDto();
        dto.setYostQuintile0610US(row[0]);
        dto.setYostQuintile0610State(row[1]);
        dto.setAcsPctPov0610AllRaces(row[2]);
        dto.setAcsPctPov0610White(row[3]);
        dto.setAcsPctPov0610Black(row[4]);
        dto.setAcsPctPov0610AIAN(row[5]);
        dto.setAcsPctPov0610AsianNHOPI(row[6]);
        dto.setAcsPctPov0610OtherMulti(row[7]);
        dto.setAcsPctPov0610WhiteNonHisp(row[8]);
        dto.setAcsPctPov0610Hispanic(row[9]);
        dto.setYostQuintile1014US(row[10]);
        dto.setYostQuintile1014State(row[11]);
        dto.setAcsPctPov1014AllRaces(row[12]);
        dto.setAcsPctPov1014White(row[13]);
        dto.setAcsPctPov1014Black(row[14]);
        dto.setAcsPctPov1014AIAN(row[15]);
        dto.setAcsPctPov1014AsianNHOPI(row[16]);
        dto.setAcsPctPov1014OtherMulti(row[17]);
        dto.setAcsPctPov1014WhiteNonHisp(row[18]);
        dto.setAcsPctPov1014Hispanic(row[19]);
        dto.setYostQuintile1317US(row[20]);
        dto.setYostQuintile1317State(row[21]);
        dto.setAcsPctPov1317AllRaces(row[22]);
        dto.setAcsPctPov1317White(row[23]);
        dto.setAcsPctPov1317Black(row[24]);
        dto.setAcsPctPov1317AIAN(row[25]);
        dto.setAcsPctPov1317AsianNHOPI(row[26]);
        dto.setAcsPctPov1317OtherMulti(row[27]);
        dto.setAcsPctPov1317WhiteNonHisp(row[28]);
        dto.setAcsPctPov1317Hispanic(row[29]);
        return dto;
    }
}
