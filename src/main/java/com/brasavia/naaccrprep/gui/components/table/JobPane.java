package com.brasavia.naaccrprep.gui.components.table;

import com.brasavia.naaccrprep.engine.Job;

import java.util.List;

/**
 * JobPane is an interface for the table used to display jobs to be executed.
 */
public interface JobPane {

    /**
     * Adds a job to the table.
     * @param job job to be added to the table.
     */
    void addJob(Job job);

    /**
     * Updates the status of a currently executing job.
     * @param job The job to have the status changed.
     */
    void updateJob(Job job);

    /**
     * Sets the status text for the job with the given ID. In ExeJobPane every row with that ID is
     * updated, and "Completed" also removes the row later on the event dispatch thread.
     */
    void updateJob(int id, String status);

    /**
     * Handle when one or more jobs are selected and remove does action.
     */
    void eventRemoveSelectedJobs();

    /**
     * Gets the selected job
     * @return The selected job.
     */
    Job getSelectedJob();

    /**
     * Retrieves all jobs in table.
     * @return list of jobs.
     */
    List<Job> getJobs();

    /**
     * Indicates if the jobs are enabled (i.e., being used)
     * @return if enabled
     */
    boolean isEnabled();

    /**
     * Retrieves the table used to hold jobs to be executed.
     * @return table
     */
    Table getTable();

    /**
     * Indicates if the table has selected rows.
     * @return true if table has non-empty selection; else, false
     */
    boolean hasSelectedRows();

    /**
     * Replaces all the Job elements in the table with their current (i.e., queued) status.
     */
    void resetJobs();

    /**
     * Toggles the jobs enabled or disabled.
     * @param enabled true if jobs are being used; else, false
     */
    void setEnabled(boolean enabled);

}
