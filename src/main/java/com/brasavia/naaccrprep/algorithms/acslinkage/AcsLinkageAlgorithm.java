/*
 * Runs a per-tumor linkage that reads four location and diagnosis-date fields, derives Yost
 * quintiles and ACS poverty percentages for three period groups, and returns them as tumor maps.
 * The static registration method builds an anonymous Algorithm and hands it to the Algorithms
 * registry. execute extracts the patient and its tumors with Utils, copies each tumor's four
 * inputs into an AcsLinkageInputDto, and passes it to AcsLinkageUtils.computeACSData. It then
 * copies the thirty results into a new map under the same names that getOutputFields declares.
 */
package com.brasavia.naaccrprep.algorithms.acslinkage;

import com.brasavia.algorithms.Algorithm;
import com.brasavia.algorithms.AlgorithmField;
import com.brasavia.algorithms.AlgorithmInput;
import com.brasavia.algorithms.AlgorithmOutput;
import com.brasavia.algorithms.AlgorithmParam;
import com.brasavia.algorithms.Algorithms;
import com.brasavia.algorithms.internal.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only the registration method; the algorithm itself is an anonymous class created inside
 * it.
 */
public class AcsLinkageAlgorithm {

    /**
     * Each call creates a new anonymous Algorithm instance and passes it to
     * Algorithms.registerAlgorithm.
     */
    public static void registerAcsLinkageAlgorithm() {
        Algorithm acslinkage = new Algorithm() {
            @Override
            public String getId() {
                return "yost-acs-poverty-linkage";
            }

            @Override
            public String getName() {
                return "NAACCR Yost Quintile & ACS Poverty Linkage Program";
            }

            @Override
            public String getVersion() {
                return "1.0";
            }

            // Returns the same text as getName, so the info and the name never differ.
            @Override
            public String getInfo() {
                return getName();
            }

            @Override
            public List<AlgorithmParam> getParameters() {
                return new ArrayList<>(); //no extra parameters are needed
            }

            // The names declared here are the exact map keys that execute reads from each tumor,
            // so renaming one means changing the matching get call too.
            @Override
            public List<AlgorithmField> getInputFields() {
                List<AlgorithmField> fields = new ArrayList<>();
                fields.add(AlgorithmField.of("addrAtDxState", 80, 2));
                fields.add(AlgorithmField.of("countyAtDxAnalysis", 89, 3));
                fields.add(AlgorithmField.of("censusTract2010", 135, 6));
                fields.add(AlgorithmField.of("dateOfDiagnosis", 390, 8));
                return fields;
            }

            // Declares thirty fields in three period groups of ten: two one-character quintiles
            // followed by eight six-character percentages. Each name matches a key that execute
            // puts into the output tumor.
            @Override
            public List<AlgorithmField> getOutputFields() {
                List<AlgorithmField> fields = new ArrayList<>();
                fields.add(AlgorithmField.of("yostQuintile0610US", 9450, 1));
                fields.add(AlgorithmField.of("yostQuintile0610State", 9451, 1));
                fields.add(AlgorithmField.of("acsPctPov0610AllRaces", 9452, 6));
                fields.add(AlgorithmField.of("acsPctPov0610White", 9453, 6));
                fields.add(AlgorithmField.of("acsPctPov0610Black", 9454, 6));
                fields.add(AlgorithmField.of("acsPctPov0610AIAN", 9455, 6));
                fields.add(AlgorithmField.of("acsPctPov0610AsianNHOPI", 9456, 6));
                fields.add(AlgorithmField.of("acsPctPov0610OtherMulti", 9457, 6));
                fields.add(AlgorithmField.of("acsPctPov0610WhiteNonHisp", 9458, 6));
                fields.add(AlgorithmField.of("acsPctPov0610Hispanic", 9459, 6));
                fields.add(AlgorithmField.of("yostQuintile1014US", 9460, 1));
                fields.add(AlgorithmField.of("yostQuintile1014State", 9461, 1));
                fields.add(AlgorithmField.of("acsPctPov1014AllRaces", 9462, 6));
                fields.add(AlgorithmField.of("acsPctPov1014White", 9463, 6));
                fields.add(AlgorithmField.of("acsPctPov1014Black", 9464, 6));
                fields.add(AlgorithmField.of("acsPctPov1014AIAN", 9465, 6));
                fields.add(AlgorithmField.of("acsPctPov1014AsianNHOPI", 9466, 6));
                fields.add(AlgorithmField.of("acsPctPov1014OtherMulti", 9467, 6));
                fields.add(AlgorithmField.of("acsPctPov1014WhiteNonHisp", 9468, 6));
                fields.add(AlgorithmField.of("acsPctPov1014Hispanic", 9469, 6));
                fields.add(AlgorithmField.of("yostQuintile1317US", 9470, 1));
                fields.add(AlgorithmField.of("yostQuintile1317State", 9471, 1));
                fields.add(AlgorithmField.of("acsPctPov1317AllRaces", 9472, 6));
                fields.add(AlgorithmField.of("acsPctPov1317White", 9473, 6));
                fields.add(AlgorithmField.of("acsPctPov1317Black", 9474, 6));
                fields.add(AlgorithmField.of("acsPctPov1317AIAN", 9475, 6));
                fields.add(AlgorithmField.of("acsPctPov1317AsianNHOPI", 9476, 6));
                fields.add(AlgorithmField.of("acsPctPov1317OtherMulti", 9477, 6));
                fields.add(AlgorithmField.of("acsPctPov1317WhiteNonHisp", 9478, 6));
                fields.add(AlgorithmField.of("acsPctPov1317Hispanic", 9479, 6));
                return fields;
            }

            @Override
            public AlgorithmOutput execute(AlgorithmInput input) {
                // The output patient holds only the tumors list; no patient-level input values are
                // copied back.
                Map<String, Object> outputPatient = new HashMap<>();
                List<Map<String, Object>> outputTumors = new ArrayList<>();
                outputPatient.put("tumors", outputTumors);

                // extract patient from input, then get all tumors, then convert raw data to Java bean and back to map
                Map<String, Object> inputPatient = Utils.extractPatient(input);
                List<Map<String, Object>> tumors =  Utils.extractTumors(inputPatient);
                // Produces one output tumor per input tumor, in the same order, so positions line
                // up with the input; a patient with no tumors yields an empty tumors list.
                for (Map<String, Object> tumor : tumors) {
                    AcsLinkageInputDto inputDto = new AcsLinkageInputDto();
                    // A missing key gives null here, while a value that is not a String throws
                    // ClassCastException.
                    inputDto.setAddressAtDxState((String) tumor.get("addrAtDxState"));
                    inputDto.setCountyAtDxAnalysis((String) tumor.get("countyAtDxAnalysis"));
                    inputDto.setCensusTract2010((String) tumor.get("censusTract2010"));
                    inputDto.setDateOfDiagnosis((String) tumor.get("dateOfDiagnosis"));

                    Map<String, Object> outputTumor = new HashMap<>();
                    // All computation is delegated to AcsLinkageUtils. A null result would make
                    // the first getter below throw NullPointerException.
                    AcsLinkageOutputDto resultDto = AcsLinkageUtils.computeACSData(inputDto);
                    // Every field added to getOutputFields needs a matching put here, or its value
                    // never reaches the output.
                    outputTumor.put("yostQuintile0610US", resultDto.getYostQuintile0610US());
                    outputTumor.put("yostQuintile0610State", resultDto.getYostQuintile0610State());
                    outputTumor.put("acsPctPov0610AllRaces", resultDto.getAcsPctPov0610AllRaces());
                    outputTumor.put("acsPctPov0610White", resultDto.getAcsPctPov0610White());
                    outputTumor.put("acsPctPov0610Black", resultDto.getAcsPctPov0610Black());
                    outputTumor.put("acsPctPov0610AIAN", resultDto.getAcsPctPov0610AIAN());
                    outputTumor.put("acsPctPov0610AsianNHOPI", resultDto.getAcsPctPov0610AsianNHOPI());
                    outputTumor.put("acsPctPov0610OtherMulti", resultDto.getAcsPctPov0610OtherMulti());
                    outputTumor.put("acsPctPov0610WhiteNonHisp", resultDto.getAcsPctPov0610WhiteNonHisp());
                    outputTumor.put("acsPctPov0610Hispanic", resultDto.getAcsPctPov0610Hispanic());
                    outputTumor.put("yostQuintile1014US", resultDto.getYostQuintile1014US());
                    outputTumor.put("yostQuintile1014State", resultDto.getYostQuintile1014State());
                    outputTumor.put("acsPctPov1014AllRaces", resultDto.getAcsPctPov1014AllRaces());
                    outputTumor.put("acsPctPov1014White", resultDto.getAcsPctPov1014White());
                    outputTumor.put("acsPctPov1014Black", resultDto.getAcsPctPov1014Black());
                    outputTumor.put("acsPctPov1014AIAN", resultDto.getAcsPctPov1014AIAN());
                    outputTumor.put("acsPctPov1014AsianNHOPI", resultDto.getAcsPctPov1014AsianNHOPI());
                    outputTumor.put("acsPctPov1014OtherMulti", resultDto.getAcsPctPov1014OtherMulti());
                    outputTumor.put("acsPctPov1014WhiteNonHisp", resultDto.getAcsPctPov1014WhiteNonHisp());
                    outputTumor.put("acsPctPov1014Hispanic", resultDto.getAcsPctPov1014Hispanic());
                    outputTumor.put("yostQuintile1317US", resultDto.getYostQuintile1317US());
                    outputTumor.put("yostQuintile1317State", resultDto.getYostQuintile1317State());
                    outputTumor.put("acsPctPov1317AllRaces", resultDto.getAcsPctPov1317AllRaces());
                    outputTumor.put("acsPctPov1317White", resultDto.getAcsPctPov1317White());
                    outputTumor.put("acsPctPov1317Black", resultDto.getAcsPctPov1317Black());
                    outputTumor.put("acsPctPov1317AIAN", resultDto.getAcsPctPov1317AIAN());
                    outputTumor.put("acsPctPov1317AsianNHOPI", resultDto.getAcsPctPov1317AsianNHOPI());
                    outputTumor.put("acsPctPov1317OtherMulti", resultDto.getAcsPctPov1317OtherMulti());
                    outputTumor.put("acsPctPov1317WhiteNonHisp", resultDto.getAcsPctPov1317WhiteNonHisp());
                    outputTumor.put("acsPctPov1317Hispanic", resultDto.getAcsPctPov1317Hispanic());

                    outputTumors.add(outputTumor);
                }

                return AlgorithmOutput.of(outputPatient);
            }
        };

        Algorithms.registerAlgorithm(acslinkage);
    }
}
