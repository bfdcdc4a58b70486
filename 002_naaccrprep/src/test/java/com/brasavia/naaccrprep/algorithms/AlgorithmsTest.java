package com.brasavia.naaccrprep.algorithms;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AlgorithmsTest {

    private static Map<String, Object> map(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    // runs every registered algorithm; patient outputs by id, tumor outputs as "tumor1|tumor2"
    private static Map<String, String> runAll(Map<String, Object> patient) {
        Map<String, Object> params = new HashMap<>();
        params.put("nhiaOption", "1");
        params.put("survivalCutoffYear", 2016);
        params.put("seerCodClassCutoffYear", 2016);
        params.put("censusPovertyIncludeRecentYears", true);
        Map<String, String> results = new HashMap<>();
        for (Algorithm algorithm : Algorithms.getAlgorithms()) {
            AlgorithmInput input = new AlgorithmInput();
            input.setPatient(patient);
            input.setParameters(params);
            Map<String, Object> output = algorithm.execute(input).getPatient();
            List<Map<String, Object>> tumors = (List<Map<String, Object>>)output.remove("tumors");
            output.forEach((id, value) -> results.put(id, String.valueOf(value)));
            for (AlgorithmField field : algorithm.getOutputFields())
                if (!tumors.isEmpty())
                    results.put(field.getId(), tumors.stream().map(t -> String.valueOf(t.get(field.getId()))).collect(Collectors.joining("|")));
        }
        return results;
    }

    @Test
    void familiesFillTheirOutputsFromTheirInputsAndGiveUnknownCodesWithoutThem() {
        // registered again (each session and field-pane load does it), the program's own algorithm keeps one entry
        UtilityFunctions.initializeAlgorithms();
        UtilityFunctions.initializeAlgorithms();
        List<String> ids = Algorithms.getAlgorithms().stream().map(Algorithm::getId).collect(Collectors.toList());
        assertEquals(Arrays.asList(9, 9), Arrays.asList(ids.size(), new HashSet<>(ids).size()));

        Map<String, Object> patient = map("spanishHispanicOrigin", "7", "birthplaceCountry", "MEX", "race1", "96", "dateOfBirth", "19500101",
                                          "dateOfLastContact", "20150610", "vitalStatus", "0", "causeOfDeath", "C509");
        patient.put("tumors", Arrays.asList(
            map("dateOfDiagnosis", "20100315", "sequenceNumberCentral", "01", "primarySite", "C509", "histologicTypeIcdO3", "8500",
                "addrAtDxState", "UT", "countyAtDxAnalysis", "035", "censusTract2000", "101100", "censusTract2010", "101100"),
            map("dateOfDiagnosis", "2005", "sequenceNumberCentral", "02", "primarySite", "C619", "histologicTypeIcdO3", "8140",
                "addrAtDxState", "UT", "countyAtDxAnalysis", "037", "censusTract2000", "978000", "censusTract2010", "978000")));
        // every output is filled; the ACS linkage knows only the first tumor's geocode
        Map<String, String> results = runAll(patient);
        for (Algorithm algorithm : Algorithms.getAlgorithms())
            for (AlgorithmField field : algorithm.getOutputFields()) {
                String value = results.get(field.getId());
                assertTrue("yost-acs-poverty-linkage".equals(algorithm.getId()) ? value.matches("[\\d.]+\\|null") : !value.contains("null"), field.getId() + "=" + value);
            }

        // with no inputs every output is blank or one of its algorithm's unknown codes
        Map<String, Object> empty = new HashMap<>();
        empty.put("tumors", Arrays.asList(new HashMap<>(), new HashMap<>()));
        Map<String, String> unknown = runAll(empty);
        for (Algorithm algorithm : Algorithms.getAlgorithms())
            for (AlgorithmField field : algorithm.getOutputFields())
                for (String value : unknown.get(field.getId()).split("\\|"))
                    assertTrue(value.equals("null") || algorithm.getUnknownValues().getOrDefault(field.getId(), new ArrayList<>()).contains(value), field.getId());
    }
}
