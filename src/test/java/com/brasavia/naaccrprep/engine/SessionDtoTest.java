/*
 * Checks the validation messages a SessionDto builds from an input path and a job list. Each case
 * compares the whole error list, in order, against what a blank or missing input, an empty queue
 * or a repeated output should give. The last case shows that an existing input with distinct
 * outputs gives no errors.
 */
package com.brasavia.naaccrprep.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The checks the Run button makes before a session starts; MainFrame writes these messages to the log.
 */
class SessionDtoTest {

    @TempDir
    File _dir;

    /**
     * Jobs differ only in id and output path, so the duplicate-output check is the only job check
     * exercised.
     */
    private static Job job(int id, String output) {
        return new Job(id, "a.prep", output, "XML", "N/A", false, false, false);
    }

    @Test
    void runIsRefusedForBlankOrMissingInputNoJobsAndOneOutputTwice() throws Exception {
        // A blank path and an empty queue give both messages, input first.
        assertEquals(Arrays.asList("The input file location is blank.", "There aren't any jobs in the queue."),
                     new SessionDto(null, Job.Type.EXE, "", new ArrayList<>()).getValidationErrors());

        // The third output differs from the first only by letter case, and it still counts as the
        // same file.
        List<Job> twice = Arrays.asList(job(1, "/out/a.zip"), job(2, "/out/b.zip"), job(3, "/OUT/A.ZIP"));
        assertEquals(Arrays.asList("The input file no longer exists.", "The same output file was specified for more than one job."),
                     new SessionDto(null, Job.Type.EXE, new File(_dir, "gone.txt").getPath(), twice).getValidationErrors());

        File input = new File(_dir, "in.txt");
        assertTrue(input.createNewFile());
        // With an existing input and the two distinct outputs the list is empty; the jobs' a.prep
        // is not reported.
        assertEquals(List.of(), new SessionDto(null, Job.Type.EXE, input.getPath(), twice.subList(0, 2)).getValidationErrors());
    }
}
