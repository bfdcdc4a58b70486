/*
 * Callbacks an export worker uses to report its start, progress and one final outcome, and to poll
 * for cancellation.
 */
package com.brasavia.naaccrprep;

public interface ProgressObserver {
    
    public boolean isCanceled();
    
    public void processStarted(String msg, int numberRecords);

    public void reportRecordsProcessed(String msg, int numberRecords);

    public void processCanceled();

    public void processEnded(int numLinesInput, SummaryDto summaryDto);

    public void processFailed(String reason);
            
}
