package com.brasavia.naaccrprep.engine;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used to search for records using the Patient Identifier.
 * The class is essentially a deeply-nested map, one level per character of the identifier.
 */
public class PatientStore {

    /**
     * Eight levels, one per character of the padded identifier. The innermost map's keys mark
     * stored identifiers, and its values are always null.
     */
    private final Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Map<Character, Character>>>>>>>> map;

    /** Constructor */
    public PatientStore() {
        map = new THashMap<>();
    }

	/**
	 * Adds the specified Patient Identifier to the map.
	 * @param s = the specific Patient Identifier to add to the map
	 */
    @SuppressWarnings("unchecked")
    public void add(String s) {

    	// Fill the Patient Identifier with spaces on the right so that it is 8 characters long
        s = StringUtils.rightPad(s.trim().toUpperCase(), 8);
        // After padding, only the first 8 characters are used, so identifiers that agree in those
        // characters after trimming and upper-casing count as the same patient. A null identifier
        // throws on trim().
        char c[] = s.toCharArray();

        // putIfAbsent keeps branches that already exist, so adding a duplicate identifier changes
        // nothing.
        map.putIfAbsent(c[0], new THashMap());
        map.get(c[0]).putIfAbsent(c[1], new THashMap());
        map.get(c[0]).get(c[1]).putIfAbsent(c[2], new THashMap());
        map.get(c[0]).get(c[1]).get(c[2]).putIfAbsent(c[3], new THashMap());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).putIfAbsent(c[4], new THashMap());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).putIfAbsent(c[5], new THashMap());
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).putIfAbsent(c[6], new THashMap());
        // The leaf holds a null value, so presence must be tested with containsKey, never with
        // get.
        map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).get(c[6]).putIfAbsent(c[7], null);
    }

    /**
	 * Searches through the map to determine if the specified Patient Identifier is found.
	 * @param s = the specific Patient Identifier to search for in the map
	 * @return {@code true} if the specific Patient Identifier is found, otherwise {@code false}
	 */
    public boolean contains(String s) {

    	// Must make the Patient Identifier 8 chars long, the same way it was padded when added
    	// Otherwise, stored and searched Patient Identifiers would differ (and matches couldn't be found)
        s = StringUtils.rightPad(s.trim().toUpperCase(), 8);
        // Lookups ignore case and surrounding spaces, e.g. " abc" matches a stored "ABC".
        char[] c = s.toCharArray();

        // && short-circuits, so no deeper get() runs once a level is missing and nothing
        // dereferences null.
        return map.containsKey(c[0]) && map.get(c[0]).containsKey(c[1])
                        && map.get(c[0]).get(c[1]).containsKey(c[2]) && map.get(c[0]).get(c[1]).get(c[2]).containsKey(c[3])
                        && map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).containsKey(c[4])
                        && map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).containsKey(c[5])
                        && map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).containsKey(c[6])
                        && map.get(c[0]).get(c[1]).get(c[2]).get(c[3]).get(c[4]).get(c[5]).get(c[6]).containsKey(c[7]);
    }

	/** Searches through the patient Map object and finds all the values, each representative of a patient.
	 * @return the quantity of patients */
    public int getNumberOfPatients() {
        // Each innermost key is one distinct stored identifier, because add merges duplicates.
        // Every call walks the whole tree.
        int cnt = 0;
        for (Character key1 : map.keySet()) {
            for (Character key2 : map.get(key1).keySet()) {
                for (Character key3 : map.get(key1).get(key2).keySet()) {
                    for (Character key4 : map.get(key1).get(key2).get(key3).keySet()) {
                        for (Character key5 : map.get(key1).get(key2).get(key3).get(key4).keySet()) {
                            for (Character key6 : map.get(key1).get(key2).get(key3).get(key4).get(key5).keySet()) {
                                for (Character key7 : map.get(key1).get(key2).get(key3).get(key4).get(key5).get(key6).keySet()) {
                                    for (Character key8 : map.get(key1).get(key2).get(key3).get(key4).get(key5).get(key6).get(key7).keySet()) {
                                        cnt++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return cnt;
    }
}
