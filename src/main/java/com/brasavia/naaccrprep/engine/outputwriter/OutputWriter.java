package com.brasavia.naaccrprep.engine.outputwriter;

import com.brasavia.naaccrxml.entity.Patient;

/**
 * Writes the patients of a job into its output file.
 */
public interface OutputWriter {

    /**
     * Writes one patient with its tumors.
     */
    void writePatient(Patient patient) throws Exception;

    /**
     * Finishes and closes the output file.
     */
    void close();
}
