/*
 * A mutable record of boolean flags, each starting false and each with a plain getter and setter.
 * One flag records whether a record was written; the rest mark particular values as unknown, plus
 * one that marks a name as blank. The fields are not linked: setting one never changes another,
 * and no method reads across flags. Callers set the flags they care about, then read them back.
 */
package com.brasavia.naaccrprep;

public class ExportDto {
    /**
     * Starts false, so a new instance reports that nothing was written until
     * setRecordWasWritten(true) is called.
     */
    private boolean _recordWasWritten = false;
    private boolean _censusPovertyIndictrIsUnknown = false;

    /**
     * Unlike its neighbours, this flag is about a blank value rather than an unknown one; like
     * them, it is false until set.
     */
    private boolean _nameIsBlank = false;
    private boolean _nhiaIsUnknown = false;
    private boolean _napiiaIsUnknown = false;
    /**
     * The rural-urban flags come in one per reference year and are independent, so any mix of the
     * 2000, 2010, 1993, 2003 and 2013 flags may be true at once.
     */
    private boolean _ruralUrbanCommutingArea2000IsUnknown = false;
    private boolean _ruralUrbanCommutingArea2010IsUnknown = false;
    private boolean _ruralUrbanContinuum1993IsUnknown = false;
    private boolean _ruralUrbanContinuum2003IsUnknown = false;
    private boolean _ruralUrbanContinuum2013IsUnknown = false;
    private boolean _ruralUrbanIndicator2000IsUnknown = false;
    private boolean _ruralUrbanIndicator2010IsUnknown = false;
    /**
     * Year, month and day of this date each have their own flag, so a caller can mark only the day
     * unknown while year and month stay false.
     */
    private boolean _survDateActiveFollowUpYearIsUnknown = false;
    private boolean _survDateActiveFollowUpMonthIsUnknown = false;
    private boolean _survDateActiveFollowUpDayIsUnknown = false;
    /**
     * The flag and months values for active follow-up are tracked apart from the date parts above,
     * so each of the five can be unknown on its own.
     */
    private boolean _survFlagActiveFollowUpIsUnknown = false;
    private boolean _survMonthsActiveFollowUpIsUnknown = false;
    /**
     * Same five-way split as the active follow-up group: year, month and day of the date, then the
     * flag and the months value, each set independently.
     */
    private boolean _survDatePresumedAliveYearIsUnknown = false;
    private boolean _survDatePresumedAliveMonthIsUnknown = false;
    private boolean _survDatePresumedAliveDayIsUnknown = false;
    private boolean _survFlagPresumedAliveIsUnknown = false;
    private boolean _survMonthsPresumedAliveIsUnknown = false;
    /**
     * Only the date parts are tracked for this recode, as three independent year, month and day
     * flags.
     */
    private boolean _survDateDxRecodeYearIsUnknown = false;
    private boolean _survDateDxRecodeMonthIsUnknown = false;
    private boolean _survDateDxRecodeDayIsUnknown = false;
    private boolean _survRecNumRecodeIsUnknown = false;
    /**
     * The two cause-of-death flags are independent; both can be true, and neither is derived from
     * the other.
     */
    private boolean _seerSpecificCauseOfDeathIsUnknown = false;
    private boolean _seerOtherCauseOfDeathIsUnknown = false;

    /**
     * Every getter returns the stored field unchanged, with no derivation or default logic. The
     * fields are plain, non-volatile and unsynchronized, so a reader on another thread needs its
     * own ordering with the writer.
     */
    public boolean getRecordWasWritten() {
        return _recordWasWritten;
    }

    public boolean getCensusPovertyIndictrIsUnknown() {
        return _censusPovertyIndictrIsUnknown;
    }

    public boolean getNameIsBlank() {
        return _nameIsBlank;
    }

    public boolean getNhiaIsUnknown() {
        return _nhiaIsUnknown;
    }

    public boolean getNapiiaIsUnknown() {
        return _napiiaIsUnknown;
    }

    public boolean getRuralUrbanCommutingArea2000IsUnknown() {
        return _ruralUrbanCommutingArea2000IsUnknown;
    }

    public boolean getRuralUrbanCommutingArea2010IsUnknown() {
        return _ruralUrbanCommutingArea2010IsUnknown;
    }

    public boolean getRuralUrbanContinuum1993IsUnknown() {
        return _ruralUrbanContinuum1993IsUnknown;
    }

    public boolean getRuralUrbanContinuum2003IsUnknown() {
        return _ruralUrbanContinuum2003IsUnknown;
    }

    public boolean getRuralUrbanContinuum2013IsUnknown() {
        return _ruralUrbanContinuum2013IsUnknown;
    }

    public boolean getRuralUrbanIndicator2000IsUnknown() {
        return _ruralUrbanIndicator2000IsUnknown;
    }

    public boolean getRuralUrbanIndicator2010IsUnknown() {
        return _ruralUrbanIndicator2010IsUnknown;
    }

    public boolean getSurvDateActiveFollowUpYearIsUnknown() {
        return _survDateActiveFollowUpYearIsUnknown;
    }

    public boolean getSurvDateActiveFollowUpMonthIsUnknown() {
        return _survDateActiveFollowUpMonthIsUnknown;
    }

    public boolean getSurvDateActiveFollowUpDayIsUnknown() {
        return _survDateActiveFollowUpDayIsUnknown;
    }

    public boolean getSurvFlagActiveFollowUpIsUnknown() {
        return _survFlagActiveFollowUpIsUnknown;
    }

    public boolean getSurvMonthsActiveFollowUpIsUnknown() {
        return _survMonthsActiveFollowUpIsUnknown;
    }

    public boolean getSurvDatePresumedAliveYearIsUnknown() {
        return _survDatePresumedAliveYearIsUnknown;
    }

    public boolean getSurvDatePresumedAliveMonthIsUnknown() {
        return _survDatePresumedAliveMonthIsUnknown;
    }

    public boolean getSurvDatePresumedAliveDayIsUnknown() {
        return _survDatePresumedAliveDayIsUnknown;
    }

    public boolean getSurvFlagPresumedAliveIsUnknown() {
        return _survFlagPresumedAliveIsUnknown;
    }

    public boolean getSurvMonthsPresumedAliveIsUnknown() {
        return _survMonthsPresumedAliveIsUnknown;
    }

    public boolean getSurvDateDxRecodeYearIsUnknown() {
        return _survDateDxRecodeYearIsUnknown;
    }

    public boolean getSurvDateDxRecodeMonthIsUnknown() {
        return _survDateDxRecodeMonthIsUnknown;
    }

    public boolean getSurvDateDxRecodeDayIsUnknown() {
        return _survDateDxRecodeDayIsUnknown;
    }

    public boolean getSurvRecNumRecodeIsUnknown() {
        return _survRecNumRecodeIsUnknown;
    }

    public boolean getSeerSpecificCauseOfDeathIsUnknown() {
        return _seerSpecificCauseOfDeathIsUnknown;
    }

    public boolean getSeerOtherCauseOfDeathIsUnknown() {
        return _seerOtherCauseOfDeathIsUnknown;
    }

    /**
     * Every setter overwrites its single field unconditionally, and repeated calls keep only the
     * last value. No method resets all flags, so reusing one instance for another record means
     * setting each flag back or making a new instance.
     */
    public void setRecordWasWritten(boolean val) {
        _recordWasWritten = val;
    }

    public void setCensusPovertyIndictrIsUnknown(boolean val) {
        _censusPovertyIndictrIsUnknown = val;
    }

    public void setNameIsBlank(boolean val) {
        _nameIsBlank = val;
    }

    public void setNhiaIsUnknown(boolean val) {
        _nhiaIsUnknown = val;
    }

    public void setNapiiaIsUnknown(boolean val) {
        _napiiaIsUnknown = val;
    }

    public void setRuralUrbanCommutingArea2000IsUnknown(boolean val) {
        _ruralUrbanCommutingArea2000IsUnknown = val;
    }

    public void setRuralUrbanCommutingArea2010IsUnknown(boolean val) {
        _ruralUrbanCommutingArea2010IsUnknown = val;
    }

    public void setRuralUrbanContinuum1993IsUnknown(boolean val) {
        _ruralUrbanContinuum1993IsUnknown = val;
    }

    public void setRuralUrbanContinuum2003IsUnknown(boolean val) {
        _ruralUrbanContinuum2003IsUnknown = val;
    }

    public void setRuralUrbanContinuum2013IsUnknown(boolean val) {
        _ruralUrbanContinuum2013IsUnknown = val;
    }

    public void setRuralUrbanIndicator2000IsUnknown(boolean val) {
        _ruralUrbanIndicator2000IsUnknown = val;
    }

    public void setRuralUrbanIndicator2010IsUnknown(boolean val) {
        _ruralUrbanIndicator2010IsUnknown = val;
    }

    public void setSurvDateActiveFollowUpYearIsUnknown(boolean val) {
        _survDateActiveFollowUpYearIsUnknown = val;
    }

    public void setSurvDateActiveFollowUpMonthIsUnknown(boolean val) {
        _survDateActiveFollowUpMonthIsUnknown = val;
    }

    public void setSurvDateActiveFollowUpDayIsUnknown(boolean val) {
        _survDateActiveFollowUpDayIsUnknown = val;
    }

    public void setSurvFlagActiveFollowUpIsUnknown(boolean val) {
        _survFlagActiveFollowUpIsUnknown = val;
    }

    public void setSurvMonthsActiveFollowUpIsUnknown(boolean val) {
        _survMonthsActiveFollowUpIsUnknown = val;
    }

    public void setSurvDatePresumedAliveYearIsUnknown(boolean val) {
        _survDatePresumedAliveYearIsUnknown = val;
    }

    public void setSurvDatePresumedAliveMonthIsUnknown(boolean val) {
        _survDatePresumedAliveMonthIsUnknown = val;
    }

    public void setSurvDatePresumedAliveDayIsUnknown(boolean val) {
        _survDatePresumedAliveDayIsUnknown = val;
    }

    public void setSurvFlagPresumedAliveIsUnknown(boolean val) {
        _survFlagPresumedAliveIsUnknown = val;
    }

    public void setSurvMonthsPresumedAliveIsUnknown(boolean val) {
        _survMonthsPresumedAliveIsUnknown = val;
    }

    public void setSurvDateDxRecodeYearIsUnknown(boolean val) {
        _survDateDxRecodeYearIsUnknown = val;
    }

    public void setSurvDateDxRecodeMonthIsUnknown(boolean val) {
        _survDateDxRecodeMonthIsUnknown = val;
    }

    public void setSurvDateDxRecodeDayIsUnknown(boolean val) {
        _survDateDxRecodeDayIsUnknown = val;
    }

    public void setSurvRecNumRecodeIsUnknown(boolean val) {
        _survRecNumRecodeIsUnknown = val;
    }

    public void setSeerSpecificCauseOfDeathIsUnknown(boolean val) {
        _seerSpecificCauseOfDeathIsUnknown = val;
    }

    public void setSeerOtherCauseOfDeathIsUnknown(boolean val) {
        _seerOtherCauseOfDeathIsUnknown = val;
    }
}
