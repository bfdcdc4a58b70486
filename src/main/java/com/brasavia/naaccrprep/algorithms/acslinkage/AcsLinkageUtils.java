package com.brasavia.naaccrprep.algorithms.acslinkage;

import java.util.HashMap;
import java.util.Map;

/**
 * Links a tumor's state, county at diagnosis analysis and census tract 2010 to the ACS values of
 * the program's data provider.
 */
public final class AcsLinkageUtils {

    // state postal abbreviation -> state FIPS code
    private static final Map<String, String> STATE_FIPS = new HashMap<>();

    private static final AcsLinkageDataProvider PROVIDER = new AcsLinkageSampleDataProvider();

    static {
        String codes = "AL01 AK02 AZ04 AR05 CA06 CO08 CT09 DE10 DC11 FL12 GA13 HI15 ID16 IL17 IN18 IA19 KS20 KY21 LA22 ME23 MD24 MA25 MI26 MN27 MS28 "
                       + "MO29 MT30 NE31 NV32 NH33 NJ34 NM35 NY36 NC37 ND38 OH39 OK40 OR41 PA42 RI44 SC45 SD46 TN47 TX48 UT49 VT50 VA51 WA53 WV54 WI55 "
                       + "WY56 AS60 GU66 MP69 PR72 VI78";
        for (String code : codes.split(" "))
            STATE_FIPS.put(code.substring(0, 2), code.substring(2));
    }

    private AcsLinkageUtils() {
    }

    /**
     * Returns the ACS values for the input's geocode (state abbreviation mapped to its FIPS code,
     * county at diagnosis analysis, census tract 2010). Never null: an unknown state or a geocode
     * the provider has no values for gives a DTO with all values blank.
     */
    public static AcsLinkageOutputDto computeACSData(AcsLinkageInputDto input) {
        String state = STATE_FIPS.get(input.getAddressAtDxState());
        AcsLinkageOutputDto result = state == null ? null : PROVIDER.getACSData(state, input.getCountyAtDxAnalysis(), input.getCensusTract2010());
        return result == null ? new AcsLinkageOutputDto() : result;
    }
}
