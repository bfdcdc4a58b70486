/*
 * Tallies for one export run, filled by add-only counters and read back through getters when the
 * run ends. ProgressDialog subtracts recordsExcluded from the input line count to get the written
 * count, lists every written counter that is still zero as a field that could not be calculated,
 * and compares blankNames with the written count. Every counter starts at zero, and nothing resets
 * it, so each run needs a fresh instance.
 */
package com.brasavia.naaccrprep;

public class SummaryDto {

    /**
     * Records dropped from the output; with 1,000 input lines and 25 here, ProgressDialog reports
     * 975 written.
     */
    private int recordsExcluded = 0;
    /**
     * For this and every other counter ending in Written, ProgressDialog only tests whether the
     * value is zero, so any positive total has the same effect there.
     */
    private int censusPovertyIndictrsWritten = 0;
    /**
     * ProgressDialog compares this with the written count for equality; when both are 975, the
     * whole summary is replaced by the blank last name message.
     */
    private int blankNames = 0;
    private int nhiasWritten = 0;
    private int napiiasWritten = 0;  
    private int ruralUrbanCommutingArea2000sWritten = 0;
    private int ruralUrbanCommutingArea2010sWritten = 0;
    private int ruralUrbanContinuum1993sWritten = 0;
    private int ruralUrbanContinuum2003sWritten = 0;
    private int ruralUrbanContinuum2013sWritten = 0;
    private int ruralUrbanIndicator2000sWritten = 0;
    private int ruralUrbanIndicator2010sWritten = 0;
    private int survDateActiveFollowUpYearsWritten = 0;
    private int survDateActiveFollowUpMonthsWritten = 0;
    private int survDateActiveFollowUpDaysWritten = 0;
    private int survFlagActiveFollowUpsWritten = 0;
    private int survMonthsActiveFollowUpsWritten = 0;
    private int survDatePresumedAliveYearsWritten = 0;
    private int survDatePresumedAliveMonthsWritten = 0;
    private int survDatePresumedAliveDaysWritten = 0;
    private int survFlagPresumedAlivesWritten = 0;
    private int survMonthsPresumedAlivesWritten = 0;
    private int survDateDxRecodeYearsWritten = 0;
    private int survDateDxRecodeMonthsWritten = 0;
    private int survDateDxRecodeDaysWritten = 0;
    private int survRecordNumberRecodeWritten = 0;
    private int seerSpecificCauseOfDeathWritten = 0;
    private int seerOtherCauseOfDeathWritten = 0;
    
    /**
     * Getters return the running totals as they stand; ProgressDialog reads them once, inside
     * processEnded.
     */
    public int getRecordsExcluded() { return recordsExcluded; }
    public int getCensusPovertyIndictrsWritten() { return censusPovertyIndictrsWritten; }
    public int getBlankNames() { return blankNames; }
    public int getNhiasWritten() { return nhiasWritten; }
    public int getNapiiasWritten() { return napiiasWritten; }  
    public int getRuralUrbanCommutingArea2000sWritten() { return ruralUrbanCommutingArea2000sWritten; }
    public int getRuralUrbanCommutingArea2010sWritten() { return ruralUrbanCommutingArea2010sWritten; }
    public int getRuralUrbanContinuum1993sWritten() { return ruralUrbanContinuum1993sWritten; }
    public int getRuralUrbanContinuum2003sWritten() { return ruralUrbanContinuum2003sWritten; }
    public int getRuralUrbanContinuum2013sWritten() { return ruralUrbanContinuum2013sWritten; }
    public int getRuralUrbanIndicator2000sWritten() { return ruralUrbanIndicator2000sWritten; }
    public int getRuralUrbanIndicator2010sWritten() { return ruralUrbanIndicator2010sWritten; }
    public int getSurvDateActiveFollowUpYearsWritten() { return survDateActiveFollowUpYearsWritten; }
    public int getSurvDateActiveFollowUpMonthsWritten() { return survDateActiveFollowUpMonthsWritten; }
    public int getSurvDateActiveFollowUpDaysWritten() { return survDateActiveFollowUpDaysWritten; }
    public int getSurvFlagActiveFollowUpsWritten() { return survFlagActiveFollowUpsWritten; }
    public int getSurvMonthsActiveFollowUpsWritten() { return survMonthsActiveFollowUpsWritten; }
    public int getSurvDatePresumedAliveYearsWritten() { return survDatePresumedAliveYearsWritten; }
    public int getSurvDatePresumedAliveMonthsWritten() { return survDatePresumedAliveMonthsWritten; }
    public int getSurvDatePresumedAliveDaysWritten() { return survDatePresumedAliveDaysWritten; }
    public int getSurvFlagPresumedAlivesWritten() { return survFlagPresumedAlivesWritten; }
    public int getSurvMonthsPresumedAlivesWritten() { return survMonthsPresumedAlivesWritten; }
    public int getSurvDateDxRecodeYearsWritten() { return survDateDxRecodeYearsWritten; }
    public int getSurvDateDxRecodeMonthsWritten() { return survDateDxRecodeMonthsWritten; }
    public int getSurvDateDxRecodeDaysWritten() { return survDateDxRecodeDaysWritten; }
    public int getSurvRecordNumberRecodeWritten() { return survRecordNumberRecodeWritten; }
    public int getSeerSpecificCauseOfDeathWritten() { return seerSpecificCauseOfDeathWritten; }
    public int getSeerOtherCauseOfDeathWritten() { return seerOtherCauseOfDeathWritten; }

    
    /**
     * Each incr method adds the given amount without checking it: a negative amount lowers the
     * total, and sums past Integer.MAX_VALUE wrap to negative under Java int arithmetic.
     */
    public void incrRecordsExcluded(int amount) { this.recordsExcluded += amount; }
    public void incrCensusPovertyIndictrsWritten(int amount) { this.censusPovertyIndictrsWritten += amount; }
    /**
     * Takes an amount like the other counters, so a caller can add a whole batch of blank-name
     * records at once.
     */
    public void incrBlankNames(int amount) { this.blankNames += amount; }
    public void incrNhiasWritten(int amount) { this.nhiasWritten += amount; }
    public void incrNapiiasWritten(int amount) { this.napiiasWritten += amount; }
    public void incrRuralUrbanCommutingArea2000sWritten(int amount) { this.ruralUrbanCommutingArea2000sWritten += amount; }
    public void incrRuralUrbanCommutingArea2010sWritten(int amount) { this.ruralUrbanCommutingArea2010sWritten += amount; }
    public void incrRuralUrbanContinuum1993sWritten(int amount) { this.ruralUrbanContinuum1993sWritten += amount; }
    public void incrRuralUrbanContinuum2003sWritten(int amount) { this.ruralUrbanContinuum2003sWritten += amount; }
    public void incrRuralUrbanContinuum2013sWritten(int amount) { this.ruralUrbanContinuum2013sWritten += amount; }
    public void incrRuralUrbanIndicator2000sWritten(int amount) { this.ruralUrbanIndicator2000sWritten += amount; }
    public void incrRuralUrbanIndicator2010sWritten(int amount) { this.ruralUrbanIndicator2010sWritten += amount; }
    public void incrSurvDateActiveFollowUpYearsWritten(int amount) { this.survDateActiveFollowUpYearsWritten += amount; }
    public void incrSurvDateActiveFollowUpMonthsWritten(int amount) { this.survDateActiveFollowUpMonthsWritten += amount; }
    public void incrSurvDateActiveFollowUpDaysWritten(int amount) { this.survDateActiveFollowUpDaysWritten += amount; }
    public void incrSurvFlagActiveFollowUpsWritten(int amount) { this.survFlagActiveFollowUpsWritten += amount; }
    public void incrSurvMonthsActiveFollowUpsWritten(int amount) { this.survMonthsActiveFollowUpsWritten += amount; }
    /**
     * Year, month and day of each date are separate counters, so ProgressDialog can list any one
     * of the three parts as not calculated while the others count as written.
     */
    public void incrSurvDatePresumedAliveYearsWritten(int amount) { this.survDatePresumedAliveYearsWritten += amount; }
    public void incrSurvDatePresumedAliveMonthsWritten(int amount) { this.survDatePresumedAliveMonthsWritten += amount; }
    public void incrSurvDatePresumedAliveDaysWritten(int amount) { this.survDatePresumedAliveDaysWritten += amount; }
    public void incrSurvFlagPresumedAlivesWritten(int amount) { this.survFlagPresumedAlivesWritten += amount; }
    public void incrSurvMonthsPresumedAlivesWritten(int amount) { this.survMonthsPresumedAlivesWritten += amount; }
    public void incrSurvDateDxRecodeYearsWritten(int amount) { this.survDateDxRecodeYearsWritten += amount; }
    public void incrSurvDateDxRecodeMonthsWritten(int amount) { this.survDateDxRecodeMonthsWritten += amount; }
    public void incrSurvDateDxRecodeDaysWritten(int amount) { this.survDateDxRecodeDaysWritten += amount; }
    public void incrSurvRecordNumberRecodeWritten(int amount) { this.survRecordNumberRecodeWritten += amount; }
    /**
     * Specific and other cause of death are kept apart and are each checked for zero on their own.
     */
    public void incrSeerSpecificCauseOfDeathWritten(int amount) { this.seerSpecificCauseOfDeathWritten += amount; }
    public void incrSeerOtherCauseOfDeathWritten(int amount) { this.seerOtherCauseOfDeathWritten += amount; }
        
}
