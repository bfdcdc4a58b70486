package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.components.combobox.FileFormatComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.NHIAOptionComboBoxFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Options related to a job instance. These are all options that a user can override
 * for the job where applicable.
 */
public class JobOptions {

    /** The NHIA option in effect for this job. */
    private String _nhiaOption;

    /** The format to use for this job's output file. */
    private String _outputFileFormat;

    /** If true, the job should suppress this data. */
    private boolean _suppressCounty, _suppressDay, _suppressCensusTract;

    /**
     * Constructor.
     * @param outputFileFormat Output file format for this job.
     * @param nhiaOption Selected NHIA option.
     * @param suppressCounty Whether or not County should be suppressed.
     * @param suppressDays Whether or not Days should be suppressed.
     * @param suppressCensusTract Whether or not Census Tract should be suppressed.
     */
    public JobOptions(String outputFileFormat, String nhiaOption, boolean suppressCounty, boolean suppressDays, boolean suppressCensusTract) {
        // Values are stored as given; no format or NHIA value is validated here.
        _outputFileFormat = outputFileFormat;
        _nhiaOption = nhiaOption;
        _suppressCounty = suppressCounty;
        _suppressDay = suppressDays;
        _suppressCensusTract = suppressCensusTract;
    }

    /**
     * Returns the output file format selected for this job.
     * @return The output file format selected for this job.
     */
    public final String getOutputFileFormat() {
        return _outputFileFormat;
    }

    /**
     * Returns either ".xml.gz" or ".txt.gz", depending on the selected output file format.
     * @return Either ".xml.gz" or ".txt.gz", depending on the selected output file format.
     */
    public final String getOutputFileFormatGZipExtension() {
        // Only the exact value "XML" selects the XML extension; anything else, including null or
        // "xml", gives ".txt.gz".
        if (isOutputFileFormatXML())
            return ".xml.gz";
        return ".txt.gz";
    }

    /**
     * Returns the NHIA option specified for this job.
     * @return The NHIA option specified for this job.
     */
    public final String getNhiaOption() {
        return _nhiaOption;
    }

    /**
    * Returns whether or not 'Census Tract' should be suppressed for this job.
    * @return True if 'Census Tract' should be suppressed for this job, false
    * otherwise.
    */
    public final boolean isCensusTractSuppressed() {
        return _suppressCensusTract;
    }

    /**
     * Returns whether or not 'County' should be suppressed for this job.
     * @return True if 'County' should be suppressed for this job, false
     * otherwise.
     */
    public final boolean isCountySuppressed() {
        return _suppressCounty;
    }

    /**
     * Returns whether or not 'Days' should be suppressed for this job.
     * @return True if 'Days' should be suppressed for this job, false
     * otherwise.
     */
    public final boolean isDaySuppressed() {
        return _suppressDay;
    }

    /**
     * Returns true if this job's output file is set to the NAACCR XML format, false if not.
     * @return True if this job's output file is set to the NAACCR XML format, false if not.
     */
    public final boolean isOutputFileFormatXML() {
        // Case-sensitive and null-safe: a null format means flat text output.
        return FileFormatComboBoxFactory.XML_OPTION.equals(_outputFileFormat);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Names are listed in a fixed order: County, Day, Tract.
        List<String> suppressed = new ArrayList<>();
        if (isCountySuppressed())
            suppressed.add("County");
        if (isDaySuppressed())
            suppressed.add("Day");
        if (isCensusTractSuppressed())
            suppressed.add("Tract");

        String suppression = "Suppress=";
        // With nothing suppressed this gives "Suppress=None"; otherwise, for example,
        // "Suppress=County,Tract".
        if (suppressed.size() == 0)
            suppression += "None";
        else
            suppression += StringUtils.join(suppressed, ",");

        String nhia = "NHIA=";
        // Known NHIA labels are shortened, e.g. "Origin = 7,9" becomes "NHIA=7,9". Any other value
        // is appended as is, and null prints as "null".
        if (NHIAOptionComboBoxFactory.ORIGIN_7_9_OPTION.equals(getNhiaOption()))
            nhia += "7,9";
        else if (NHIAOptionComboBoxFactory.ORIGIN_7_OPTION.equals(getNhiaOption()))
            nhia += "7";
        else if (NHIAOptionComboBoxFactory.ALL_RECORDS_OPTION.equals(getNhiaOption()))
            nhia += "All";
        else
            nhia += getNhiaOption();

        // Example result: "NHIA=All, Suppress=Day".
        return nhia + ", " + suppression;
    }
}
