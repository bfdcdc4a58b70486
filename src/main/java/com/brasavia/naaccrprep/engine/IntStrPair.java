package com.brasavia.naaccrprep.engine;

import java.io.Serializable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A pair of Integers and Strings. Used so that a String's unique ID can more easily be saved in another class.
 */
public class IntStrPair implements Serializable, Comparable<IntStrPair> {

    /** Integer portion of pair. */
    private final Integer _int;

    /** String portion of pair. */
    private final String _string;

    /**
     * Fixed serial version; changing it makes previously serialized pairs unreadable.
     */
    private static final long serialVersionUID = 1;

    /**
     * Constructor.
     * @param i Integer portion of pair.
     * @param s String potion of pair.
     */
    public IntStrPair(Integer i, String s) {
        _int = i;
        _string = s;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(IntStrPair o) {
        // Null strings come first.
        if (_string == null && o._string != null)
            return -1;
        else if (_string != null && o._string == null)
            return 1;
        // When both strings are not null, compare them.
        else if (_string != null && o._string != null) {
            // Strings are ordered ignoring case, matching strEquals, so "abc" and "ABC" tie here
            // and fall through to the Integer comparison.
            int cmp = _string.compareToIgnoreCase(o._string);
            if (cmp != 0)
                return cmp;
        }
        // At this point, the strings are equal.

        // Null ints come first.
        if (_int == null && o._int != null)
            return -1;
        else if (_int != null && o._int == null)
            return 1;
        // When the two Integers are not null, compare them.
        else if (_int != null && o._int != null) {
            // The Integer only breaks ties between strings that are equal ignoring case. For
            // example, ("abc", 2) sorts after ("ABC", 1).
            return _int.compareTo(o._int);
        }

        // At this point, both strings and ints are equal.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // Both parts are compared null-safely, and the string part ignores case.
        return obj instanceof IntStrPair && intEquals(((IntStrPair)obj)._int) && strEquals(((IntStrPair)obj)._string);
    }

    /**
     * Returns the int portion of this pair.
     * @return Int portion of this pair.
     */
    public Integer getInt() {
        return _int;
    }

    /**
     * Returns the string portion of this pair.
     * @return String portion of this pair.
     */
    public String getStr() {
        return _string;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // The string part is lowercased, as strEquals compares it, so equal pairs hash alike.
        return new HashCodeBuilder().append(_int).append(_string == null ? null : _string.toLowerCase()).toHashCode();
    }

    /**
     * Determines if the specified value equals this Integer.
     * @param i Value to test.
     * @return True if the specified value matches this Integer, false if not.
     */
    public boolean intEquals(Integer i) {
        // Two nulls count as equal; one null against a value never does.
        boolean null_equal = _int == null && i == null;
        boolean equal = false;
        if (!null_equal)
            equal = _int != null && i != null && _int.equals(i);
        return null_equal || equal;
    }

    /**
     * Determines if the specified value equals this string. Both strings are converted to
     * lowercase for this comparison.
     * @param s Value to test.
     * @return True if the specified value matches this string, false if not.
     */
    public boolean strEquals(String s) {
        // Same null rule as intEquals; non-null strings are compared after lowercasing both.
        boolean null_equal = _string == null && s == null;
        boolean equal = false;
        if (!null_equal)
            equal = _string != null && s != null && _string.toLowerCase().equals(s.toLowerCase());
        return null_equal || equal;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Shows only the string part, so a pair with a null string prints as "null" when
        // concatenated.
        return _string;
    }
}
