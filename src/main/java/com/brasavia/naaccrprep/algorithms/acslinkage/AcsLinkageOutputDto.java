/*
 * Each of the thirty String fields has one getter that returns it and one setter that overwrites
 * it. No method reads or changes any other field, so callers may fill the values in any order, and
 * the object keeps no state beyond those fields. A setter stores its argument as given, with no
 * trimming, padding, range check or number parsing, so any formatting of the quintiles and
 * percentages must be done before the call. Calling a setter again replaces the earlier value, and
 * a getter on a field never set returns null.
 */
package com.brasavia.naaccrprep.algorithms.acslinkage;

/**
 * Holds the ACS linkage values of one tumor: for each ACS period (2006-10, 2010-14, 2013-17) the US
 * and state Yost quintiles and eight poverty percentages. A value not set stays null (blank).
 */
public class AcsLinkageOutputDto {

    /**
     * The 2006-10 block holds the US quintile, then the state quintile, then the eight
     * percentages. The 2010-14 and 2013-17 blocks repeat this exact order, so another period would
     * need ten more fields plus their getters and setters in the same pattern.
     */
    private String _yostQuintile0610US;
    private String _yostQuintile0610State;
    /**
     * Each of the eight percentage fields of a period holds one text value for the group named in
     * the field; nothing here ties them to the all-races value or checks that they are numeric.
     */
    private String _acsPctPov0610AllRaces;
    private String _acsPctPov0610White;
    private String _acsPctPov0610Black;
    private String _acsPctPov0610AIAN;
    private String _acsPctPov0610AsianNHOPI;
    private String _acsPctPov0610OtherMulti;
    private String _acsPctPov0610WhiteNonHisp;
    private String _acsPctPov0610Hispanic;
    /**
     * The second period uses the same ten-field layout as the block above; only the 1014 in each
     * name tells these fields apart from their 0610 and 1317 counterparts.
     */
    private String _yostQuintile1014US;
    private String _yostQuintile1014State;
    private String _acsPctPov1014AllRaces;
    private String _acsPctPov1014White;
    private String _acsPctPov1014Black;
    private String _acsPctPov1014AIAN;
    private String _acsPctPov1014AsianNHOPI;
    private String _acsPctPov1014OtherMulti;
    private String _acsPctPov1014WhiteNonHisp;
    private String _acsPctPov1014Hispanic;
    /**
     * The third period block; like the others, every field starts null and stays null unless its
     * setter is called.
     */
    private String _yostQuintile1317US;
    private String _yostQuintile1317State;
    private String _acsPctPov1317AllRaces;
    private String _acsPctPov1317White;
    private String _acsPctPov1317Black;
    private String _acsPctPov1317AIAN;
    private String _acsPctPov1317AsianNHOPI;
    private String _acsPctPov1317OtherMulti;
    private String _acsPctPov1317WhiteNonHisp;
    private String _acsPctPov1317Hispanic;

    /**
     * Getters return the stored reference itself, so a value that was set to null or never set
     * comes back as null, and a caller writing the record must treat that as blank.
     */
    public String getYostQuintile0610US() {
        return _yostQuintile0610US;
    }

    public String getYostQuintile0610State() {
        return _yostQuintile0610State;
    }

    public String getAcsPctPov0610AllRaces() {
        return _acsPctPov0610AllRaces;
    }

    public String getAcsPctPov0610White() {
        return _acsPctPov0610White;
    }

    public String getAcsPctPov0610Black() {
        return _acsPctPov0610Black;
    }

    public String getAcsPctPov0610AIAN() {
        return _acsPctPov0610AIAN;
    }

    public String getAcsPctPov0610AsianNHOPI() {
        return _acsPctPov0610AsianNHOPI;
    }

    public String getAcsPctPov0610OtherMulti() {
        return _acsPctPov0610OtherMulti;
    }

    public String getAcsPctPov0610WhiteNonHisp() {
        return _acsPctPov0610WhiteNonHisp;
    }

    public String getAcsPctPov0610Hispanic() {
        return _acsPctPov0610Hispanic;
    }

    /**
     * Getters for the 2010-14 block follow the same order as the fields, with the US quintile
     * first.
     */
    public String getYostQuintile1014US() {
        return _yostQuintile1014US;
    }

    public String getYostQuintile1014State() {
        return _yostQuintile1014State;
    }

    public String getAcsPctPov1014AllRaces() {
        return _acsPctPov1014AllRaces;
    }

    public String getAcsPctPov1014White() {
        return _acsPctPov1014White;
    }

    public String getAcsPctPov1014Black() {
        return _acsPctPov1014Black;
    }

    public String getAcsPctPov1014AIAN() {
        return _acsPctPov1014AIAN;
    }

    public String getAcsPctPov1014AsianNHOPI() {
        return _acsPctPov1014AsianNHOPI;
    }

    public String getAcsPctPov1014OtherMulti() {
        return _acsPctPov1014OtherMulti;
    }

    public String getAcsPctPov1014WhiteNonHisp() {
        return _acsPctPov1014WhiteNonHisp;
    }

    public String getAcsPctPov1014Hispanic() {
        return _acsPctPov1014Hispanic;
    }

    /**
     * Getters for the 2013-17 block compute nothing, so asking for a value before the linkage has
     * filled it yields null rather than an error.
     */
    public String getYostQuintile1317US() {
        return _yostQuintile1317US;
    }

    public String getYostQuintile1317State() {
        return _yostQuintile1317State;
    }

    public String getAcsPctPov1317AllRaces() {
        return _acsPctPov1317AllRaces;
    }

    public String getAcsPctPov1317White() {
        return _acsPctPov1317White;
    }

    public String getAcsPctPov1317Black() {
        return _acsPctPov1317Black;
    }

    public String getAcsPctPov1317AIAN() {
        return _acsPctPov1317AIAN;
    }

    public String getAcsPctPov1317AsianNHOPI() {
        return _acsPctPov1317AsianNHOPI;
    }

    public String getAcsPctPov1317OtherMulti() {
        return _acsPctPov1317OtherMulti;
    }

    public String getAcsPctPov1317WhiteNonHisp() {
        return _acsPctPov1317WhiteNonHisp;
    }

    public String getAcsPctPov1317Hispanic() {
        return _acsPctPov1317Hispanic;
    }

    /**
     * Setters accept null, which puts the field back to its unset, blank state; an empty string is
     * stored as it is and stays distinct from null.
     */
    public void setYostQuintile0610US(String yostQuintile0610US) {
        _yostQuintile0610US = yostQuintile0610US;
    }

    public void setYostQuintile0610State(String yostQuintile0610State) {
        _yostQuintile0610State = yostQuintile0610State;
    }

    public void setAcsPctPov0610AllRaces(String acsPctPov0610AllRaces) {
        _acsPctPov0610AllRaces = acsPctPov0610AllRaces;
    }

    public void setAcsPctPov0610White(String acsPctPov0610White) {
        _acsPctPov0610White = acsPctPov0610White;
    }

    public void setAcsPctPov0610Black(String acsPctPov0610Black) {
        _acsPctPov0610Black = acsPctPov0610Black;
    }

    public void setAcsPctPov0610AIAN(String acsPctPov0610AIAN) {
        _acsPctPov0610AIAN = acsPctPov0610AIAN;
    }

    public void setAcsPctPov0610AsianNHOPI(String acsPctPov0610AsianNHOPI) {
        _acsPctPov0610AsianNHOPI = acsPctPov0610AsianNHOPI;
    }

    public void setAcsPctPov0610OtherMulti(String acsPctPov0610OtherMulti) {
        _acsPctPov0610OtherMulti = acsPctPov0610OtherMulti;
    }

    public void setAcsPctPov0610WhiteNonHisp(String acsPctPov0610WhiteNonHisp) {
        _acsPctPov0610WhiteNonHisp = acsPctPov0610WhiteNonHisp;
    }

    public void setAcsPctPov0610Hispanic(String acsPctPov0610Hispanic) {
        _acsPctPov0610Hispanic = acsPctPov0610Hispanic;
    }

    /**
     * Setters for the 2010-14 block each write only their own field; for example, setting the US
     * quintile here leaves the state quintile of the same period untouched.
     */
    public void setYostQuintile1014US(String yostQuintile1014US) {
        _yostQuintile1014US = yostQuintile1014US;
    }

    public void setYostQuintile1014State(String yostQuintile1014State) {
        _yostQuintile1014State = yostQuintile1014State;
    }

    public void setAcsPctPov1014AllRaces(String acsPctPov1014AllRaces) {
        _acsPctPov1014AllRaces = acsPctPov1014AllRaces;
    }

    public void setAcsPctPov1014White(String acsPctPov1014White) {
        _acsPctPov1014White = acsPctPov1014White;
    }

    public void setAcsPctPov1014Black(String acsPctPov1014Black) {
        _acsPctPov1014Black = acsPctPov1014Black;
    }

    public void setAcsPctPov1014AIAN(String acsPctPov1014AIAN) {
        _acsPctPov1014AIAN = acsPctPov1014AIAN;
    }

    public void setAcsPctPov1014AsianNHOPI(String acsPctPov1014AsianNHOPI) {
        _acsPctPov1014AsianNHOPI = acsPctPov1014AsianNHOPI;
    }

    public void setAcsPctPov1014OtherMulti(String acsPctPov1014OtherMulti) {
        _acsPctPov1014OtherMulti = acsPctPov1014OtherMulti;
    }

    public void setAcsPctPov1014WhiteNonHisp(String acsPctPov1014WhiteNonHisp) {
        _acsPctPov1014WhiteNonHisp = acsPctPov1014WhiteNonHisp;
    }

    public void setAcsPctPov1014Hispanic(String acsPctPov1014Hispanic) {
        _acsPctPov1014Hispanic = acsPctPov1014Hispanic;
    }

    /**
     * Setters for the 2013-17 block do no validation, so a value meant for another period or group
     * is stored without complaint; the setter's name alone decides where a value lands.
     */
    public void setYostQuintile1317US(String yostQuintile1317US) {
        _yostQuintile1317US = yostQuintile1317US;
    }

    public void setYostQuintile1317State(String yostQuintile1317State) {
        _yostQuintile1317State = yostQuintile1317State;
    }

    public void setAcsPctPov1317AllRaces(String acsPctPov1317AllRaces) {
        _acsPctPov1317AllRaces = acsPctPov1317AllRaces;
    }

    public void setAcsPctPov1317White(String acsPctPov1317White) {
        _acsPctPov1317White = acsPctPov1317White;
    }

    public void setAcsPctPov1317Black(String acsPctPov1317Black) {
        _acsPctPov1317Black = acsPctPov1317Black;
    }

    public void setAcsPctPov1317AIAN(String acsPctPov1317AIAN) {
        _acsPctPov1317AIAN = acsPctPov1317AIAN;
    }

    public void setAcsPctPov1317AsianNHOPI(String acsPctPov1317AsianNHOPI) {
        _acsPctPov1317AsianNHOPI = acsPctPov1317AsianNHOPI;
    }

    public void setAcsPctPov1317OtherMulti(String acsPctPov1317OtherMulti) {
        _acsPctPov1317OtherMulti = acsPctPov1317OtherMulti;
    }

    public void setAcsPctPov1317WhiteNonHisp(String acsPctPov1317WhiteNonHisp) {
        _acsPctPov1317WhiteNonHisp = acsPctPov1317WhiteNonHisp;
    }

    /**
     * The last setter closes the 2013-17 block in the same group order used for every period.
     */
    public void setAcsPctPov1317Hispanic(String acsPctPov1317Hispanic) {
        _acsPctPov1317Hispanic = acsPctPov1317Hispanic;
    }
}
