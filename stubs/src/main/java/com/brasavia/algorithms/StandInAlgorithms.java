/*
 * Stand-in for the maker's algorithms library, which cannot be had: the library's own
 * calculations, replaced by plain documented rules. They are not the published methods; they
 * only compute each output from the listed inputs so the program has real values to work with.
 * The geographic families look codes up in a few sample rows (tract-sample-data.csv and
 * county-sample-data.csv next to this class); anything not listed there is unknown.
 */
package com.brasavia.algorithms;

import com.brasavia.algorithms.internal.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the stand-in calculations registered by Algorithms.
 */
final class StandInAlgorithms {

    // birthplace country -> Spanish/Hispanic origin code (NHIA)
    private static final Map<String, String> HISPANIC_COUNTRIES = codes("MEX=1 PRI=2 CUB=3 GTM=4 HND=4 SLV=4 NIC=4 CRI=4 PAN=4 COL=4 VEN=4 ECU=4 PER=4 BOL=4 CHL=4 ARG=4 URY=4 PRY=4 ESP=5 DOM=8");

    // birthplace country -> race code (NAPIIA)
    private static final Map<String, String> ASIAN_PI_COUNTRIES = codes("CHN=04 JPN=05 PHL=06 KOR=08 VNM=10 LAO=11 KHM=13 THA=14 IND=16 PAK=17 WSM=25 TON=26 FJI=32");

    // birthplace country codes meaning "unknown"
    private static final List<String> UNKNOWN_COUNTRIES = Arrays.asList("ZZU", "999");

    // "state|county|tract|census year" -> {poverty %, RUCA, URIC}
    private static Map<String, String[]> _tracts;

    // "state|county" -> {continuum 1993, 2003, 2013}
    private static Map<String, String[]> _counties;

    private StandInAlgorithms() {
    }

    /**
     * Returns one calculation per family, in the order they are registered.
     */
    static List<Algorithm> create() {
        return Arrays.asList(createNhia(), createNapiia(), createSurvival(), createCauseSpecific(), createPovertyIndicator(), createRuca(), createUric(),
                             createRuralUrbanContinuum());
    }

    //********************************************************************************
    // the families
    //********************************************************************************

    /**
     * NHIA: with spanishHispanicOrigin blank the output is blank. Origins the nhiaOption does not
     * cover ("0" origins 0, 7 and 9, "1" origins 7 and 9, "2" origin 7) are copied, so the specific
     * origins 1-6 and 8 always are.
     * Otherwise a Hispanic birthplace country gives its origin code, any other known country "0",
     * and an unknown country keeps the origin (so 9 stays unknown).
     */
    private static Algorithm createNhia() {
        return new StandIn("nhia", "NHIA (stand-in)", fields("spanishHispanicOrigin", 190, 1, "birthplaceCountry", 254, 3),
                           fields("nhiaDerivedHispOrigin", 191, 1), unknowns("nhiaDerivedHispOrigin", "9")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                String origin = value(patient, "spanishHispanicOrigin");
                String country = value(patient, "birthplaceCountry");
                Object option = params.get("nhiaOption");
                String result = origin;
                List<String> covered = "1".equals(option) ? Arrays.asList("7", "9") : "2".equals(option) ? Arrays.asList("7") : Arrays.asList("0", "7", "9");
                if (covered.contains(origin)) {
                    if (HISPANIC_COUNTRIES.containsKey(country))
                        result = HISPANIC_COUNTRIES.get(country);
                    else if (country != null && !UNKNOWN_COUNTRIES.contains(country))
                        result = "0";
                }
                outPatient.put("nhiaDerivedHispOrigin", result);
            }
        };
    }

    /**
     * NAPIIA: with race1 blank both outputs are blank. Race 96 (other Asian) and 97 (Pacific
     * Islander NOS) take the race code of an Asian or Pacific birthplace country; with no such
     * country they are kept and flagged for review ("1"). Other races are copied, review "0".
     */
    private static Algorithm createNapiia() {
        return new StandIn("napiia", "NAPIIA (stand-in)", fields("race1", 160, 2, "birthplaceCountry", 254, 3),
                           fields("raceNapiia", 193, 2, "napiiaReasonForReview", 9380, 1), unknowns("raceNapiia", "99")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                String race = value(patient, "race1");
                String review = race == null ? null : "0";
                if ("96".equals(race) || "97".equals(race)) {
                    String code = ASIAN_PI_COUNTRIES.get(value(patient, "birthplaceCountry"));
                    if (code != null)
                        race = code;
                    else
                        review = "1";
                }
                outPatient.put("raceNapiia", race);
                outPatient.put("napiiaReasonForReview", review);
            }
        };
    }

    /**
     * Survival, per tumor. The diagnosis date is recoded (unknown month -> July 1, unknown day ->
     * 15th) into survDateDxRecode. The active follow-up date is the last contact, capped at
     * December 31 of survivalCutoffYear; the presumed-alive date is that cut-off date for living
     * patients (vitalStatus 1) and the capped last contact for the dead. Months are whole months
     * from the recoded diagnosis; flags are "0" for zero days and "1" otherwise. Missing diagnosis
     * or last contact, unknown vital status, diagnosis before birth or after the cut-off, or a
     * contact before diagnosis give blank dates, flags "9" and months "9999". The record number
     * recode ranks the patient's tumors with a diagnosis year by recoded date and central
     * sequence number ("01", "02", ...); tumors without one get "99".
     */
    private static Algorithm createSurvival() {
        return new StandIn("survival", "Survival Time (stand-in)",
                           fields("dateOfDiagnosis", 390, 8, "dateOfLastContact", 1750, 8, "vitalStatus", 1760, 1, "sequenceNumberCentral", 380, 2,
                                  "dateOfBirth", 240, 8),
                           fields("survDateActiveFollowup", 1782, 8, "survFlagActiveFollowup", 1783, 1, "survMosActiveFollowup", 1784, 4,
                                  "survDatePresumedAlive", 1785, 8, "survFlagPresumedAlive", 1786, 1, "survMosPresumedAlive", 1787, 4,
                                  "survDateDxRecode", 1788, 8, "survRecordNumberRecode", 1789, 2),
                           unknowns("survFlagActiveFollowup", "9", "survMosActiveFollowup", "9999", "survFlagPresumedAlive", "9", "survMosPresumedAlive", "9999",
                                    "survRecordNumberRecode", "99")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                Object cutoffYear = params.get("survivalCutoffYear");
                String cutoff = cutoffYear instanceof Integer ? cutoffYear + "1231" : null;
                String contact = recodeDate(value(patient, "dateOfLastContact"));
                String birth = recodeDate(value(patient, "dateOfBirth"));
                String vital = value(patient, "vitalStatus");
                List<Integer> ranked = new ArrayList<>();
                for (int i = 0; i < tumors.size(); i++)
                    if (recodeDate(value(tumors.get(i), "dateOfDiagnosis")) != null)
                        ranked.add(i);
                ranked.sort(Comparator.comparing((Integer i) -> recodeDate(value(tumors.get(i), "dateOfDiagnosis")))
                                .thenComparing(i -> number(value(tumors.get(i), "sequenceNumberCentral"))));
                for (int i = 0; i < tumors.size(); i++) {
                    String dx = recodeDate(value(tumors.get(i), "dateOfDiagnosis"));
                    Map<String, Object> out = new HashMap<>();
                    out.put("survDateDxRecode", dx);
                    out.put("survRecordNumberRecode", ranked.contains(i) ? String.format("%02d", ranked.indexOf(i) + 1) : "99");
                    boolean known = dx != null && contact != null && ("0".equals(vital) || "1".equals(vital)) && dx.compareTo(contact) <= 0
                                    && (birth == null || birth.compareTo(dx) <= 0) && (cutoff == null || dx.compareTo(cutoff) <= 0);
                    String active = known ? (cutoff != null && contact.compareTo(cutoff) > 0 ? cutoff : contact) : null;
                    String presumed = known && "1".equals(vital) && cutoff != null ? cutoff : active;
                    out.put("survDateActiveFollowup", active);
                    out.put("survFlagActiveFollowup", known ? (dx.equals(active) ? "0" : "1") : "9");
                    out.put("survMosActiveFollowup", known ? String.format("%04d", months(dx, active)) : "9999");
                    out.put("survDatePresumedAlive", presumed);
                    out.put("survFlagPresumedAlive", known ? (dx.equals(presumed) ? "0" : "1") : "9");
                    out.put("survMosPresumedAlive", known ? String.format("%04d", months(dx, presumed)) : "9999");
                    outTumors.add(out);
                }
            }
        };
    }

    /**
     * SEER cause-specific and other cause of death, per tumor. "9" (not applicable) when vital
     * status or the diagnosis year is missing, the diagnosis is after seerCodClassCutoffYear or the
     * central sequence number is 60-99; "0"/"0" when alive or dead after the cut-off year; "8"/"8"
     * when dead with the cause blank, 7777 or 7797; "1"/"0" when the cause is a C code with the
     * primary site's first three characters (or C81-C96 for histologies 9590-9989), else "0"/"1".
     */
    private static Algorithm createCauseSpecific() {
        return new StandIn("cause-specific", "SEER Cause-Specific and Other Cause of Death (stand-in)",
                           fields("causeOfDeath", 1910, 4, "vitalStatus", 1760, 1, "primarySite", 400, 4, "histologicTypeIcdO3", 522, 4,
                                  "sequenceNumberCentral", 380, 2, "dateOfDiagnosis", 390, 8, "dateOfLastContact", 1750, 8),
                           fields("seerCauseSpecificCod", 1914, 1, "seerOtherCod", 1915, 1), unknowns("seerCauseSpecificCod", "8", "9", "seerOtherCod", "8", "9")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                Object cutoffYear = params.get("seerCodClassCutoffYear");
                int cutoff = cutoffYear instanceof Integer ? (Integer)cutoffYear : Integer.MAX_VALUE;
                String vital = value(patient, "vitalStatus");
                String cause = value(patient, "causeOfDeath");
                String contact = recodeDate(value(patient, "dateOfLastContact"));
                for (Map<String, Object> tumor : tumors) {
                    String dx = recodeDate(value(tumor, "dateOfDiagnosis"));
                    String site = value(tumor, "primarySite");
                    int histology = number(value(tumor, "histologicTypeIcdO3"));
                    int sequence = number(value(tumor, "sequenceNumberCentral"));
                    String codes;
                    if (vital == null || dx == null || year(dx) > cutoff || (sequence >= 60 && sequence <= 99))
                        codes = "99";
                    else if (!"0".equals(vital) || (contact != null && year(contact) > cutoff))
                        codes = "00";
                    else if (cause == null || "7777".equals(cause) || "7797".equals(cause))
                        codes = "88";
                    else if (cause.startsWith("C") && cause.length() >= 3 && ((site != null && site.startsWith(cause.substring(0, 3)))
                             || (histology >= 9590 && histology <= 9989 && cause.compareTo("C81") >= 0 && cause.compareTo("C97") < 0)))
                        codes = "10";
                    else
                        codes = "01";
                    Map<String, Object> out = new HashMap<>();
                    out.put("seerCauseSpecificCod", codes.substring(0, 1));
                    out.put("seerOtherCod", codes.substring(1));
                    outTumors.add(out);
                }
            }
        };
    }

    /**
     * Census tract poverty indicator, per tumor: diagnoses before 2006 use censusTract2000 and the
     * 2000 sample rows, later ones censusTract2010 and the 2010 rows (only when
     * censusPovertyIncludeRecentYears is true). The tract's poverty percentage gives "1" (under 5),
     * "2" (under 10), "3" (under 20) or "4"; anything missing or not in the sample gives "9".
     */
    private static Algorithm createPovertyIndicator() {
        return new StandIn("census-tract-poverty-indicator", "Census Tract Poverty Indicator (stand-in)",
                           fields("addrAtDxState", 80, 2, "countyAtDxAnalysis", 89, 3, "censusTract2000", 130, 6, "censusTract2010", 135, 6, "dateOfDiagnosis", 390, 8),
                           fields("censusTrPovertyIndictr", 145, 1), unknowns("censusTrPovertyIndictr", "9")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                for (Map<String, Object> tumor : tumors) {
                    String dx = recodeDate(value(tumor, "dateOfDiagnosis"));
                    String[] row = null;
                    if (dx != null && year(dx) < 2006)
                        row = tract(tumor, "2000");
                    else if (dx != null && Boolean.TRUE.equals(params.get("censusPovertyIncludeRecentYears")))
                        row = tract(tumor, "2010");
                    String code = "9";
                    if (row != null) {
                        double pct = Double.parseDouble(row[0]);
                        code = pct < 5 ? "1" : pct < 10 ? "2" : pct < 20 ? "3" : "4";
                    }
                    Map<String, Object> out = new HashMap<>();
                    out.put("censusTrPovertyIndictr", code);
                    outTumors.add(out);
                }
            }
        };
    }

    /**
     * RUCA 2000 and 2010, per tumor: the code of the 2000 and 2010 tract in the sample rows ("1"
     * urban, "2" not urban); "9" when an input is missing or the tract is not in the sample.
     */
    private static Algorithm createRuca() {
        return new TractLookup("ruca", "Rural Urban Commuting Area (stand-in)", "ruca2000", 339, "ruca2010", 341, 1);
    }

    /**
     * URIC 2000 and 2010, per tumor: the code of the 2000 and 2010 tract in the sample rows ("1"
     * all urban to "4" all rural); "9" when an input is missing or the tract is not in the sample.
     */
    private static Algorithm createUric() {
        return new TractLookup("uric", "Urban Rural Indicator Code (stand-in)", "uric2000", 345, "uric2010", 346, 2);
    }

    /**
     * Rural-Urban Continuum 1993, 2003 and 2013, per tumor: the codes of the state and county at
     * diagnosis analysis in the county sample rows; "99" when an input is missing or the county is
     * not in the sample.
     */
    private static Algorithm createRuralUrbanContinuum() {
        return new StandIn("rural-urban-continuum", "Rural-Urban Continuum (stand-in)", fields("addrAtDxState", 80, 2, "countyAtDxAnalysis", 89, 3),
                           fields("ruralurbanContinuum1993", 3300, 2, "ruralurbanContinuum2003", 3310, 2, "ruralurbanContinuum2013", 3312, 2),
                           unknowns("ruralurbanContinuum1993", "99", "ruralurbanContinuum2003", "99", "ruralurbanContinuum2013", "99")) {
            @Override
            void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                         List<Map<String, Object>> outTumors) {
                for (Map<String, Object> tumor : tumors) {
                    String[] row = counties().get(value(tumor, "addrAtDxState") + "|" + value(tumor, "countyAtDxAnalysis"));
                    Map<String, Object> out = new HashMap<>();
                    out.put("ruralurbanContinuum1993", row == null ? "99" : row[0]);
                    out.put("ruralurbanContinuum2003", row == null ? "99" : row[1]);
                    out.put("ruralurbanContinuum2013", row == null ? "99" : row[2]);
                    outTumors.add(out);
                }
            }
        };
    }

    //********************************************************************************
    // shared implementation
    //********************************************************************************

    /**
     * An algorithm described by lists; subclasses fill the output patient map and tumor list.
     */
    private abstract static class StandIn implements Algorithm {

        private final String _id;
        private final String _name;
        private final List<AlgorithmField> _inputFields;
        private final List<AlgorithmField> _outputFields;
        private final Map<String, List<String>> _unknownValues;

        StandIn(String id, String name, List<AlgorithmField> inputFields, List<AlgorithmField> outputFields,
                Map<String, List<String>> unknownValues) {
            _id = id;
            _name = name;
            _inputFields = inputFields;
            _outputFields = outputFields;
            _unknownValues = unknownValues;
        }

        @Override
        public String getId() {
            return _id;
        }

        @Override
        public String getName() {
            return _name;
        }

        @Override
        public String getVersion() {
            return "1.0";
        }

        @Override
        public String getInfo() {
            return getName();
        }

        @Override
        public List<AlgorithmParam> getParameters() {
            return new ArrayList<>();
        }

        @Override
        public List<AlgorithmField> getInputFields() {
            return new ArrayList<>(_inputFields);
        }

        @Override
        public List<AlgorithmField> getOutputFields() {
            return new ArrayList<>(_outputFields);
        }

        @Override
        public Map<String, List<String>> getUnknownValues() {
            return _unknownValues;
        }

        @Override
        public AlgorithmOutput execute(AlgorithmInput input) {
            Map<String, Object> patient = Utils.extractPatient(input);
            Map<String, Object> params = input.getParameters() == null ? new HashMap<>() : input.getParameters();
            Map<String, Object> outPatient = new HashMap<>();
            List<Map<String, Object>> outTumors = new ArrayList<>();
            compute(patient, Utils.extractTumors(patient), params, outPatient, outTumors);
            outPatient.put("tumors", outTumors);
            return AlgorithmOutput.of(outPatient);
        }

        /**
         * Puts patient outputs into outPatient and adds one map per input tumor (in order) to
         * outTumors when the outputs are tumor fields.
         */
        abstract void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                              List<Map<String, Object>> outTumors);
    }

    /**
     * A tumor-level 2000/2010 lookup of one column of the tract sample rows.
     */
    private static final class TractLookup extends StandIn {

        private final String _id2000;
        private final String _id2010;
        private final int _column;

        TractLookup(String id, String name, String id2000, int num2000, String id2010, int num2010, int column) {
            super(id, name, fields("addrAtDxState", 80, 2, "countyAtDxAnalysis", 89, 3, "censusTract2000", 130, 6, "censusTract2010", 135, 6),
                  fields(id2000, num2000, 1, id2010, num2010, 1), unknowns(id2000, "9", id2010, "9"));
            _id2000 = id2000;
            _id2010 = id2010;
            _column = column;
        }

        @Override
        void compute(Map<String, Object> patient, List<Map<String, Object>> tumors, Map<String, Object> params, Map<String, Object> outPatient,
                     List<Map<String, Object>> outTumors) {
            for (Map<String, Object> tumor : tumors) {
                String[] row2000 = tract(tumor, "2000");
                String[] row2010 = tract(tumor, "2010");
                Map<String, Object> out = new HashMap<>();
                out.put(_id2000, row2000 == null ? "9" : row2000[_column]);
                out.put(_id2010, row2010 == null ? "9" : row2010[_column]);
                outTumors.add(out);
            }
        }
    }

    //********************************************************************************
    // helpers
    //********************************************************************************

    private static Map<String, String> codes(String pairs) {
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs.split(" "))
            map.put(pair.split("=")[0], pair.split("=")[1]);
        return map;
    }

    // triples of id, number, length
    private static List<AlgorithmField> fields(Object... triples) {
        List<AlgorithmField> list = new ArrayList<>();
        for (int i = 0; i < triples.length; i += 3)
            list.add(AlgorithmField.of((String)triples[i], (Integer)triples[i + 1], (Integer)triples[i + 2]));
        return list;
    }

    // an id followed by its unknown codes, then the next id, ...; ids are the entries with letters
    private static Map<String, List<String>> unknowns(String... entries) {
        Map<String, List<String>> map = new HashMap<>();
        List<String> current = null;
        for (String entry : entries) {
            if (entry.matches(".*[a-zA-Z].*")) {
                current = new ArrayList<>();
                map.put(entry, current);
            }
            else
                current.add(entry);
        }
        return Collections.unmodifiableMap(map);
    }

    // the trimmed String value of a key, null when missing or blank
    private static String value(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
    }

    private static int number(String value) {
        return value != null && value.matches("\\d+") ? Integer.parseInt(value) : Integer.MAX_VALUE;
    }

    private static int year(String date) {
        return Integer.parseInt(date.substring(0, 4));
    }

    // YYYYMMDD with an unknown month as July 1 and an unknown day as the 15th; null without a year
    private static String recodeDate(String date) {
        if (date == null || !date.matches("\\d{4}.*"))
            return null;
        String month = date.length() >= 6 ? date.substring(4, 6) : "";
        if (!month.matches("0[1-9]|1[0-2]"))
            return date.substring(0, 4) + "0701";
        String day = date.length() >= 8 ? date.substring(6, 8) : "";
        return date.substring(0, 6) + (day.matches("0[1-9]|[12]\\d|3[01]") ? day : "15");
    }

    // whole months between two YYYYMMDD dates
    private static int months(String from, String to) {
        int months = (year(to) - year(from)) * 12 + Integer.parseInt(to.substring(4, 6)) - Integer.parseInt(from.substring(4, 6));
        return to.substring(6, 8).compareTo(from.substring(6, 8)) < 0 ? months - 1 : months;
    }

    // the sample row of the tumor's census tract of the given census year, or null
    private static String[] tract(Map<String, Object> tumor, String census) {
        return tracts().get(value(tumor, "addrAtDxState") + "|" + value(tumor, "countyAtDxAnalysis") + "|" + value(tumor, "censusTract" + census) + "|" + census);
    }

    private static synchronized Map<String, String[]> tracts() {
        if (_tracts == null)
            _tracts = read("tract-sample-data.csv", 4);
        return _tracts;
    }

    private static synchronized Map<String, String[]> counties() {
        if (_counties == null)
            _counties = read("county-sample-data.csv", 2);
        return _counties;
    }

    // reads a CSV (after "#" comment lines, a header line); the first keyColumns columns joined by "|" are the key
    private static Map<String, String[]> read(String resource, int keyColumns) {
        Map<String, String[]> map = new HashMap<>();
        try (InputStream is = StandInAlgorithms.class.getResourceAsStream(resource);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            while (line != null && line.startsWith("#"))
                line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty())
                    continue;
                String[] columns = line.split(",", -1);
                map.put(String.join("|", Arrays.copyOfRange(columns, 0, keyColumns)), Arrays.copyOfRange(columns, keyColumns, columns.length));
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return map;
    }
}
