package com.brasavia.naaccrprep.engine;

import com.brasavia.naaccrprep.gui.components.combobox.RecordTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.SubmissionTypeComboBoxFactory;
import com.brasavia.naaccrprep.gui.components.combobox.YearComboBoxFactory;
import com.brasavia.naaccrprep.shared.GuiConstants;
import com.brasavia.naaccrprep.shared.UtilityFunctions;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * This class represents the binary configuration file used by NAACCR Prep. It holds application settings and data.
 */
public final class ConfigurationDto {

    private static final long serialVersionUID = 1L;

    // The current version of the binary configuration file used by NAACCR Prep.
    public static final int CURRENT_CONFIGURATION_VERSION = 1;

    // Default empty set for lists/sets of items, and intended to be used as a read-only.
    public static final Set<Integer> DEFAULT_LIST = new TreeSet<>();

    // Default settings.
    public static final String DEFAULT_SUBMISSION_TYPE = SubmissionTypeComboBoxFactory.DEFAULT_OPTION;
    public static final String DEFAULT_RECORD_TYPE = RecordTypeComboBoxFactory.DEFAULT_OPTION;
    public static final String DEFAULT_DX_BEGIN_YEAR = YearComboBoxFactory.DEFAULT_DX_BEGIN;
    public static final String DEFAULT_DX_END_YEAR = YearComboBoxFactory.DEFAULT_DX_END;
    public static final String DEFAULT_SURVIVAL_YEAR = YearComboBoxFactory.DEFAULT_SURVIVAL;
    public static final String DEFAULT_STRING_VALUE = "";

    // Password override. For emergency use only. . .
    private static final String PASSWORD_OVERRIDE = "UUDDLRLRBA";

    // Fields for all of the data saved between app sessions.
    private String _password;
    private Set<Integer> _retainedFields;
    private Set<Integer> _calculatedFields;
    private String _optionSubmissionType;
    private String _optionRecordType;
    private String _optionDxBegin;
    private String _optionDxEnd;
    private String _optionSurvYear;

    /**
     * Constructor. Sets the configuration to default values.
     */
    public ConfigurationDto() {
        setPassword(DEFAULT_STRING_VALUE);
        setRetainedFields(DEFAULT_LIST);
        setCalculatedFields(DEFAULT_LIST);
        setOptionSubmissionType(DEFAULT_SUBMISSION_TYPE);
        setOptionRecordType(DEFAULT_RECORD_TYPE);
        setOptionDxBegin(DEFAULT_DX_BEGIN_YEAR);
        setOptionDxEnd(DEFAULT_DX_END_YEAR);
        setOptionSurvYear(DEFAULT_SURVIVAL_YEAR);
    }

    /**
     * Constructor. Allows for easy instantiation of the current application settings.
     * @param other {@link ConfigurationDto}
     */
    public ConfigurationDto(ConfigurationDto other){
        setPassword(other.getPassword());
        setRetainedFields(other.getRetainedFields());
        setCalculatedFields(other.getCalculatedFields());
        setOptionSubmissionType(other.getOptionSubmissionType());
        setOptionRecordType(other.getOptionRecordType());
        setOptionDxBegin(other.getOptionDxBegin());
        setOptionDxEnd(other.getOptionDxEnd());
        setOptionSurvYear(other.getOptionSurvYear());
    }

    //
    // Getters
    //

    public Set<Integer> getCalculatedFields() {
        return _calculatedFields;
    }

    public Set<Integer> getRetainedFields() {
        return _retainedFields;
    }

    public String getOptionDxBegin() {
        return _optionDxBegin;
    }

    public String getOptionDxEnd() {
        return _optionDxEnd;
    }

    public String getOptionRecordType() {
        return _optionRecordType;
    }

    public String getOptionSubmissionType() {
        return _optionSubmissionType;
    }

    public String getOptionSurvYear() {
        return _optionSurvYear;
    }

    public String getPassword() {
        return _password;
    }

    public Set<Integer> getRetainedAndCalculatedFields() {
        Set<Integer> set = new HashSet<>();
        set.addAll(_retainedFields);
        set.addAll(_calculatedFields);
        return set;
    }

    public int getIntValueOfDxBegin() {
        if(NumberUtils.isDigits(getOptionDxBegin()))
            return Integer.parseInt(getOptionDxBegin());
        else
            return Integer.MAX_VALUE;
    }

    public int getIntValueOfDxEnd() {
        if(NumberUtils.isDigits(getOptionDxEnd()))
            return Integer.parseInt(getOptionDxEnd());
        else
            return Integer.MIN_VALUE;
    }

    /**
     * This version has no DX age range, so there is no lower bound (null).
     */
    public Integer getIntValueOfAgeBegin() {
        return null;
    }

    /**
     * This version has no DX age range, so there is no upper bound (null).
     */
    public Integer getIntValueOfAgeEnd() {
        return null;
    }

    //
    // Public accessors.
    //

    /**
     * Sets the Calculated Fields list.
     * @param fields {@link Set<Integer>}
     */
    public void setCalculatedFields(Set<Integer> fields) {
        _calculatedFields = (fields != null) ? fields : DEFAULT_LIST;
    }

    /**
     * Sets the Retained Fields list.
     * @param fields {@link Set<Integer>}
     */
    public void setRetainedFields(Set<Integer> fields) {
        _retainedFields = (fields != null) ? fields : DEFAULT_LIST;
    }

    /**
     * Sets the start date (YYYY) for DX_YEAR.
     * @param opt {@link String}
     */
    public void setOptionDxBegin(String opt) {
        _optionDxBegin = (YearComboBoxFactory.isValidItem(opt)) ? opt : DEFAULT_DX_BEGIN_YEAR;
    }

    /**
     * Sets the end date (YYYY) for DX_YEAR.
     * @param opt {@link String}
     */
    public void setOptionDxEnd(String opt) {
        _optionDxEnd = (YearComboBoxFactory.isValidItem(opt)) ? opt : DEFAULT_DX_END_YEAR;
    }

    /**
     * Sets the output record type.
     * @param opt {@link String}
     */
    public void setOptionRecordType(String opt) {
        _optionRecordType = (RecordTypeComboBoxFactory.isValidItem(opt)) ? opt : DEFAULT_RECORD_TYPE;
    }

    /**
     * Set the submission type mode.
     * @param opt {@link String}
     */
    public void setOptionSubmissionType(String opt) {
        _optionSubmissionType = (SubmissionTypeComboBoxFactory.isValidItem(opt)) ? opt : DEFAULT_SUBMISSION_TYPE;
    }

    /**
     * Set the survival year option.
     * @param opt {@link String}
     */
    public void setOptionSurvYear(String opt) {
        _optionSurvYear = (YearComboBoxFactory.isValidItem(opt)) ? opt : DEFAULT_SURVIVAL_YEAR;
    }

    /**
     * Sets the password.
     * @param pw {@link String}
     */
    public void setPassword(String pw) {
        _password = (pw != null) ? pw : DEFAULT_STRING_VALUE;
    }

    //
    // Savers/Loaders.
    //

    /**
     * To compare one configuration against another, we'll use Apache Commons with our SPECIFIED fields.
     * @param obj {@link Object}
     * @return {@link Boolean}
     */
    @Override
    public boolean equals(Object obj) {
        // NOTE: note bullet-proof, but good enough.
        if(!(obj instanceof ConfigurationDto))
            return false;
        ConfigurationDto dto = (ConfigurationDto)obj;

        // Use the ApacheCommons EQUALS builder.
        return new EqualsBuilder()
                .append(getPassword(),dto.getPassword())
                .append(getRetainedFields(),dto.getRetainedFields())
                .append(getCalculatedFields(),dto.getCalculatedFields())
                .append(getOptionDxBegin(),dto.getOptionDxBegin())
                .append(getOptionDxEnd(),dto.getOptionDxEnd())
                .append(getOptionRecordType(),dto.getOptionRecordType())
                .append(getOptionSubmissionType(),dto.getOptionSubmissionType())
                .append(getOptionSurvYear(),dto.getOptionSurvYear())
                .isEquals();
    }

    /**
     * Just for good measure...
     * @return {@link Integer}
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(getPassword())
                .append(getRetainedFields())
                .append(getCalculatedFields())
                .append(getOptionDxBegin())
                .append(getOptionDxEnd())
                .append(getOptionRecordType())
                .append(getOptionSubmissionType())
                .append(getOptionSurvYear())
                .toHashCode();
    }

    /**
     * Perform validation on all the settings.
     * @return {@link List<String>} empty if valid
     */
    public List<String> getValidationErrors(){
        List<String> validationErrors = new ArrayList<>();
        String msg;
        NaaccrDictionaryItem baseItem;
        NaaccrDictionaryItem userItem;
        NaaccrDictionaryItem item;

        //
        // RETAINED/CALCULATED FIELDS.
        //

        // First, confirm the user selected at least one field to retain or calculate.
        int numRetained = (_retainedFields != null) ? _retainedFields.size() : 0;
        int numCalculated = (_calculatedFields != null) ? _calculatedFields.size() : 0;
        if(numRetained + numCalculated <= 0)
            validationErrors.add("You haven't selected any fields to retain or calculate.");

        // We will prepare a list of fields that can't be found.
        String recordType = _optionRecordType.substring(0, 1);
        List<Integer> unknownItem = new ArrayList<>();
        List<NaaccrDictionaryItem> outOfBounds = new ArrayList<>();

        // We start with retained fields.
        for(int itemNum : _retainedFields){
            // Check the (general) dictionary first.
            baseItem = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrNum(itemNum);
            // Check the user-defined list, if the base item is not found.
            userItem = GuiConstants.OUTPUT_PREP_DICTIONARY.getItemByNaaccrNum(itemNum);
            // Return whichever is found. If none, add its number to the list.
            item = (baseItem == null) ? userItem : baseItem;
            if(item == null){
                unknownItem.add(itemNum);
                continue;
            }

            // Next, we'll test the record type against the selected output format.
            if(!StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType))
                outOfBounds.add(item);
        }

        // Process unknown item(s).
        if(unknownItem.size() > 0){
            msg = "The retained field(s) listed below were not found.\n";
            for(Integer anUnknownItem : unknownItem)
                msg += String.format(GuiConstants.BULLET + "[%s]\n", anUnknownItem);
            validationErrors.add(msg);
        }

        // Process field(s) that fall outside of the record type.
        if(outOfBounds.size() > 0){
            msg = String.format("The retained field(s) listed below occupy columns that fall outside of the scope of the selected output record type (%s).\n", _optionRecordType);
            for(NaaccrDictionaryItem anOutOfBounds : outOfBounds){
                msg += String.format(GuiConstants.BULLET + "%s [%s]\n", anOutOfBounds.getNaaccrName(), anOutOfBounds.getNaaccrNum());
            }
            validationErrors.add(msg);
        }

        // Reinitialize lists...
        unknownItem = new ArrayList<>();
        outOfBounds = new ArrayList<>();

        // Then, we proceed with the calculated fields.
        for(int itemNum : _calculatedFields){
            // Check the (general) dictionary first.
            baseItem = GuiConstants.OUTPUT_BASE_DICTIONARY.getItemByNaaccrNum(itemNum);
            // Then, check the user-defined list, if the base item isn't found.
            userItem = GuiConstants.OUTPUT_PREP_DICTIONARY.getItemByNaaccrNum(itemNum);
            // Return whichever is found.
            item = (baseItem == null) ? userItem : baseItem;
            if(item == null){
                unknownItem.add(itemNum);
                continue;
            }

            // Next, we'll test the record type against the selected output format.
            if(!StringUtils.containsIgnoreCase(item.getRecordTypes(), recordType))
                outOfBounds.add(item);
        }

        // Process unknown item(s).
        if(unknownItem.size() > 0){
            msg = "The calculated field(s) listed below were not found.\n";
            for(Integer anUnknownItem : unknownItem)
                msg += String.format(GuiConstants.BULLET + "[%s]\n", anUnknownItem);
            validationErrors.add(msg);
        }

        // Finally, process field(s) that fall outside of the record type.
        if(outOfBounds.size() > 0){
            msg = String.format("The calculated field(s) listed below occupy columns that fall outside of the scope for the selected output record type (%s).\n", _optionRecordType);
            for(NaaccrDictionaryItem anOutOfBounds : outOfBounds){
                msg += String.format(GuiConstants.BULLET + "%s [%s]\n", anOutOfBounds.getNaaccrName(), anOutOfBounds.getNaaccrNum());
            }
            validationErrors.add(msg);
        }

        //
        // USER-SELECTED OPTIONS.
        //

        // DX_YEAR
        if(Integer.parseInt(_optionDxBegin) > Integer.parseInt(_optionDxEnd))
            validationErrors.add("The end date for the \"DX Years\" output option precedes the start date.");

        // Return zero-length list if there is no validation errors.
        return validationErrors;
    }

    //
    // Serialized Data creation.
    //

    /**
     * Creates the Map of key-value string pairs for use in writing the settings to the binary file.
     * @return {@link Map< String, Object >}
     */
    public Map<String, Object> createSerializedData() {
        Map<String, Object> map = new HashMap<>();

        // Users Options.
        map.put("password", getPassword());
        map.put("retained", getRetainedFields());
        map.put("calculated", getCalculatedFields());
        map.put("dx-begin", getOptionDxBegin());
        map.put("dx-end", getOptionDxEnd());
        map.put("record-type", getOptionRecordType());
        map.put("submission-type", getOptionSubmissionType());
        map.put("survival-year", getOptionSurvYear());

        return map;
    }

    /**
     * Extracts the value from the serialized data map using the appropriate KEY, or returns the DEFAULT value if the key is absent.
     * @param serializedData the data loaded from the configuration file.
     * @param key the default key defined in {@link ConfigurationDto#createSerializedData()}.
     * @param defaultValue the default value from this class, or can be null.
     * @return the value defined in the serialized data, or the default value if the key is absent.
     */
    private Object getFromSerializedData(Map<String, Object> serializedData, String key, Object defaultValue){
        return serializedData.getOrDefault(key, defaultValue);
    }

    /**
     * Initializes our {@link ConfigurationDto} using data loaded from the configuration file.
     * @param data {@link Map < String, Object>}
     */
    public void initializeFromSerializedData(Map<String, Object> data) {
        // User Options, each referring to a specific map entry created in createSerializedData().
        setPassword((String)getFromSerializedData(data, "password", DEFAULT_STRING_VALUE));
        setRetainedFields((Set<Integer>)getFromSerializedData(data, "retained", DEFAULT_LIST));
        setCalculatedFields((Set<Integer>)getFromSerializedData(data, "calculated", DEFAULT_LIST));
        setOptionDxBegin((String)getFromSerializedData(data, "dx-begin",  DEFAULT_DX_BEGIN_YEAR));
        setOptionDxEnd((String)getFromSerializedData(data, "dx-end", DEFAULT_DX_END_YEAR));
        setOptionRecordType((String)getFromSerializedData(data, "record-type",  DEFAULT_RECORD_TYPE));
        setOptionSubmissionType((String)getFromSerializedData(data, "submission-type",  DEFAULT_SUBMISSION_TYPE));
        setOptionSurvYear((String)getFromSerializedData(data,  "survival-year", DEFAULT_SURVIVAL_YEAR));
    }

    /**
     * Determines if the emergency override password has been used.
     * @param pw {@link String}
     * @return {@link Boolean}
     */
    public static boolean isPasswordOverriden(String pw){
        return PASSWORD_OVERRIDE.equalsIgnoreCase(pw);
    }

    /**
     * Returns {@code true} if a password has been assigned.
     * @return {@link Boolean}
     */
    public boolean isPasswordProtected(){
        return !UtilityFunctions.isNullOrEmpty(_password);
    }

    //
    // Static methods to read/write the configuration object.
    //

    /**
     * Read the binary configuration. Note: at this time, this method is not password protected.
     * @param file {@link File}
     * @return {@link ConfigurationDto}
     * @throws IOException thrown if the input stream cannot be read.
     */
    public static ConfigurationDto readConfiguration(File file) throws IOException {
        ConfigurationDto dto = new ConfigurationDto();
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fis) {
                 @Override
                 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                     if(!isConfigurationClass(desc.getName()))
                         throw new InvalidClassException(desc.getName(), "Unexpected class in configuration file.");
                     return super.resolveClass(desc);
                 }
             }){

            // And then initialize.
            dto.initializeFromSerializedData((Map<String, Object>)ois.readObject());
        }
        catch(ClassNotFoundException e){
            throw new IOException("Unable to find the required class.", e);
        }
        return dto;
    }

    /**
     * Returns {@code true} if the class name is one of the types written by {@link ConfigurationDto#createSerializedData()}.
     * @param name {@link String}
     * @return {@link Boolean}
     */
    private static boolean isConfigurationClass(String name) {
        if("java.lang.String".equals(name) || "java.lang.Integer".equals(name) || "java.lang.Number".equals(name))
            return true;
        String utilPackage = "java.util.";
        return name.startsWith(utilPackage) && name.indexOf('.', utilPackage.length()) < 0;
    }

    /**
     * Writes the configuration object to the specified file, going through a temporary file first.
     * Note: assumes GuiConstants.TEMP_DIRECTORY has been initialized.
     * @param dto {@link ConfigurationDto}
     * @param file {@link File}
     * @throws IOException thrown if the file cannot be saved correctly.
     */
    public static void writeConfiguration(ConfigurationDto dto, File file) throws IOException {
        // First, we'll write it to a temporary file path.
        File temp = new File(GuiConstants.TEMP_DIRECTORY + File.separator + "temp_" + UtilityFunctions.getRandomString());
        try (FileOutputStream fos = new FileOutputStream(temp);
             ObjectOutputStream oos = new ObjectOutputStream(fos)){
            oos.writeObject(dto.createSerializedData());
            oos.flush();
        }
        // Next, we'll copy the file contents to the user-specified path.
        temp.setLastModified(new Date().getTime());
        Files.copy(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clean up...
        UtilityFunctions.deleteQuietly(temp);
    }
}
