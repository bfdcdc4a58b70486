/*
 * Holds the shared settings of a Swing desktop tool that prepares NAACCR data: item-number groups,
 * the version 180 dictionaries, record lengths, text formats, colors, fonts, icon names and file
 * filters. Static fields and static blocks run once, top to bottom, on first use of the class. The
 * output dictionaries load first, then a block fills the per-version input maps, and a later block
 * derives DATE_ITEM_NUMBERS from the output dictionaries. An exception while reading a dictionary
 * resource ends class initialization with ExceptionInInitializerError, so every later use of the
 * class fails as well.
 */
package com.brasavia.naaccrprep.shared;

import com.brasavia.naaccrxml.NaaccrXmlDictionaryUtils;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionary;
import com.brasavia.naaccrxml.entity.dictionary.NaaccrDictionaryItem;

import gnu.trove.map.hash.THashMap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

import org.apache.commons.lang3.StringUtils;

public final class GuiConstants {

    /**
     * The private constructor stops instances from being created; every member is used statically.
     */
    private GuiConstants() {
    }

    // *************************************************************************************************************
    // *************************************** Definitions *********************************************************
    // *************************************************************************************************************
    public static final String APP_VERSION = "2019.11.13";

    /**
     * Item 89 also appears first in COUNTY_ITEM_NUMBERS, so both names refer to the same item.
     */
    public static final int COUNTY_AT_DX_ANALYSIS_ITEM_NUMBER = 89;

    //******** Item Number Definitions ***************************************************************************************
    public static final List<Integer> NHIA_ITEM_NUMBERS = Arrays.asList(191);
    /**
     * Lists from Arrays.asList have a fixed size: set works, but add or remove throws
     * UnsupportedOperationException, and any change is seen by every user of the constant.
     */
    public static final List<Integer> COUNTY_ITEM_NUMBERS = Arrays.asList(89, 90, 94, 95, 96, 97, 1840);
    public static final List<Integer> CENSUS_TRACT_ITEM_NUMBERS = Arrays.asList(110, 125, 130, 135);
    public static final List<Integer> ENCRYPTED_GEOLOCATION_ITEM_NUMBERS = Arrays.asList(9351, 9352, 9353);
    /**
     * Assigned only in the second static block below, as a mutable ArrayList: base dictionary
     * dates first, then prep dictionary dates.
     */
    public static final List<Integer> DATE_ITEM_NUMBERS;

    /**
     * These numbers are kept out of DATE_ITEM_NUMBERS even when their dictionary data type is
     * "date".
     */
    public static final List<Integer> DATE_DAY_EXCEPTIONS_ITEM_NUMBERS = Arrays.asList(2085, 2090, 2110, 2111, 2112);
    /**
     * The treatment dates (RX Date items, Date Initial RX SEER, Date 1st Crs RX CoC), whose days day-suppression Option 1 keeps.
     */
    public static final List<Integer> DATES_OF_TREATMENT_ITEM_NUMBERS = Arrays.asList(1200, 1210, 1220, 1230, 1240, 1250, 1260, 1270);

    //******** INPUT/OUTPUT definitions used Internally ***********************************************************************
    public static final String OUTPUT_NAACCR_VERSION = "180";
    /**
     * Each version listed here gets one entry in both input maps, so it needs a base dictionary in
     * the library and a text/naaccr-prep-dictionary-<version>.xml resource; if either is missing,
     * class initialization fails.
     */
    public static final String[] INPUT_VERSIONS = new String[]{"180"};

    //******** Base and User dictionaries **************************************************************************************
    public static final NaaccrDictionary OUTPUT_BASE_DICTIONARY = readBaseDictionary(OUTPUT_NAACCR_VERSION);
    /**
     * readDictionary also loads the base dictionary for this version a second time, only to
     * validate the prep dictionary against it.
     */
    public static final NaaccrDictionary OUTPUT_PREP_DICTIONARY = readDictionary("naaccr-prep-dictionary-" + OUTPUT_NAACCR_VERSION + ".xml", OUTPUT_NAACCR_VERSION);

    /**
     * Keyed by version string, for example "180"; filled by the next static block, and a version
     * not in INPUT_VERSIONS maps to null.
     */
    public static final Map<String, NaaccrDictionary> INPUT_BASE_DICTIONARIES = new HashMap<>();
    /**
     * Holds the validated prep dictionary for each input version, keyed the same way as
     * INPUT_BASE_DICTIONARIES.
     */
    public static final Map<String, NaaccrDictionary> INPUT_PREP_DICTIONARIES = new HashMap<>();

    static {
        // For each version, the base dictionary comes from the library and the prep dictionary
        // from the classpath; a read failure for any version stops the whole class from
        // initializing.
        for (String version : INPUT_VERSIONS) {
            INPUT_BASE_DICTIONARIES.put(version, readBaseDictionary(version));
            INPUT_PREP_DICTIONARIES.put(version, readDictionary("naaccr-prep-dictionary-" + version + ".xml", version));
        }
    }

    // date items from the output dictionaries, excluding those with day exceptions
    static {

        // This block reads the output dictionary fields, so it must stay below their declarations;
        // Java rejects a read by simple name before the declaration as an illegal forward
        // reference.
        DATE_ITEM_NUMBERS = new ArrayList<>();
        // An item counts only when its data type is exactly "date" and its number is not in
        // DATE_DAY_EXCEPTIONS_ITEM_NUMBERS; an item numbered 2090 is skipped even when typed
        // "date".
        for (NaaccrDictionaryItem item : OUTPUT_BASE_DICTIONARY.getItems())
            if ("date".equals(item.getDataType()) && !DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                DATE_ITEM_NUMBERS.add(item.getNaaccrNum());
        // Prep items are appended after all base items, so a number found in both dictionaries
        // would be listed twice.
        for (NaaccrDictionaryItem item : OUTPUT_PREP_DICTIONARY.getItems())
            if ("date".equals(item.getDataType()) && !DATE_DAY_EXCEPTIONS_ITEM_NUMBERS.contains(item.getNaaccrNum()))
                DATE_ITEM_NUMBERS.add(item.getNaaccrNum());
    }

    //******** Record lengths keyed by record type and version *****************************************************************
    public static final Map<String, Integer> LRECL = new THashMap<>();
    static {
        // Types A and M have the same length within each version (24194 for 180, 22824 for 160).
        LRECL.put("A180", 24194);
        LRECL.put("A160", 22824);
        LRECL.put("C180", 6154);
        LRECL.put("C160", 5564);
        LRECL.put("I180", 4048);
        LRECL.put("I160", 3339);
        LRECL.put("M180", 24194);
        LRECL.put("M160", 22824);
    }

    /**
     * Has the same value as OUTPUT_NAACCR_VERSION and the only entry in INPUT_VERSIONS.
     */
    public static final String INPUT_TEXT = "180";

    // *************************************************************************************************************
    // ********************************************** APP Constants ************************************************
    // *************************************************************************************************************

    // ************* APPLICATION and ERROR Strings *******************************
    public static final String APP_TITLE = "NAACCR*Prep";
    public static final String APP_FILE = "naaccr-prep";
    /**
     * The version string is added when the constant is built, for use in error text.
     */
    public static final String APP_ERROR_VERSION = "Application Version: " + APP_VERSION;
    public static final String APP_ERROR = "See the following message for details...\n\n";
    public static final String ERROR_TITLE = "Application Error";
    public static final String INVALID_FILE_MSG = "The file is invalid or incompatible with this version of the software.";

    /**
     * rightPad of an empty string to 3 gives three spaces, so the result is three spaces, a bullet
     * character and three more spaces.
     */
    public static final String BULLET = StringUtils.rightPad("", 3) + "\u2022" + StringUtils.rightPad("", 3);

    //**************** Fonts, Formats, and Colors ********************************
    public static final File TEMP_DIRECTORY = new File(System.getProperty("java.io.tmpdir"));
    /**
     * SimpleDateFormat keeps mutable state while it formats, so this shared instance should be
     * used by one thread at a time. The pattern gives the full weekday name, an abbreviated month
     * and a 12-hour clock with an AM/PM marker.
     */
    public static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("EEEE, MMM d, yyyy, hh:mm:ss a");
    /**
     * Groups thousands and drops the fraction, so 1234567 formats as "1,234,567".
     */
    public static final DecimalFormat NUM_FORMAT = new DecimalFormat("#,###");
    /**
     * Always keeps one decimal place, so 12.345 gives "12.3" and 7 gives "7.0".
     */
    public static final DecimalFormat PCT_0_FORMAT = new DecimalFormat("##0.0");
    /**
     * Always keeps two decimal places, so 0.5 gives "0.50".
     */
    public static final DecimalFormat PCT_00_FORMAT = new DecimalFormat("##0.00");

    public static final SimpleDateFormat SHORT_DATETIME_FORMAT = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
    /**
     * HH gives a 24-hour clock, so after the GMT setting below a millisecond count formats as an
     * elapsed time.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    static {
        // With GMT, 3725000 ms formats as "01:02:05" whatever the local zone. Durations of a day
        // or more wrap around, so 90000000 ms (25 hours) formats as "01:00:00".
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Components are red, green and blue, each from 0 to 255.
     */
    public static final Color COLOR_BTN_BLUE = new Color(0, 120, 215);
    public static final Color COLOR_COMPONENT_BORDER = new Color(173, 175, 178);
    public static final Color COLOR_DISABLED = new Color(210, 212, 214);
    public static final Color COLOR_DISABLED_BACKGROUND = new Color(250, 252, 255);
    public static final Color COLOR_DISABLED_BORDER = new Color(173, 175, 179);
    public static final Color COLOR_DISABLED_LABEL = new Color(153, 155, 159);
    public static final Color COLOR_DISABLED_HEADER = new Color(165, 165, 197);
    public static final Color COLOR_DISABLED_TEXT = new Color(109, 111, 115);
    /**
     * The number in each COLOR_GRAY name is close to, but not always exactly, the RGB values, for
     * example COLOR_GRAY_112 is (111, 111, 112).
     */
    public static final Color COLOR_GRAY_070 = new Color(70, 70, 71);
    public static final Color COLOR_GRAY_112 = new Color(111, 111, 112);
    public static final Color COLOR_GRAY_176 = new Color(176, 177, 178);
    public static final Color COLOR_GRAY_192 = new Color(191, 192, 193);
    public static final Color COLOR_GRAY_210 = new Color(209, 210, 211);
    public static final Color COLOR_GRAY_220 = new Color(219, 220, 221);
    public static final Color COLOR_GRAY_225 = new Color(224, 225, 226);
    public static final Color COLOR_GRAY_230 = new Color(229, 230, 232);
    public static final Color COLOR_GRAY_240 = new Color(239, 240, 242);
    public static final Color COLOR_GRAY_244 = new Color(244, 245, 247);
    public static final Color COLOR_GRAY_250 = new Color(250, 251, 252);
    public static final Color COLOR_HIGHLIGHT = new Color(51, 153, 255);
    public static final Color COLOR_TITLE_INFO = new Color(0, 108, 193);
    public static final Color COLOR_TOOL_BORDER = new Color(164, 206, 249);
    public static final Color COLOR_TOOL_BACKGROUND = new Color(232, 239, 247);
    public static final Color COLOR_TABLE_CELL_BORDER = new Color(212, 214, 217);

    /**
     * When no font family named "helvetica" is installed, AWT uses its logical "Dialog" font
     * instead, so the look can differ between systems.
     */
    public static final Font FONT_PRIMARY = new Font("helvetica", Font.PLAIN, 12);
    /**
     * Wrapping the font in FontUIResource marks it as a look-and-feel default, so it can be
     * installed through UIManager and replaced when the look and feel changes.
     */
    public static final FontUIResource FONT_PRIMARY_RESOURCE = new FontUIResource(FONT_PRIMARY);
    public static final Font FONT_PRIMARY_BOLD = new Font("helvetica", Font.BOLD, 12);
    public static final Font FONT_SEGOE_UI = UtilityFunctions.getFont("segoeui", Font.PLAIN, 12f);

    // ************* Help topics **************************************************
    public static final String HELP_LOCK = "Locking a Configuration File";
    public static final String HELP_UNLOCK = "Unlocking a Configuration File";

    // ************* Icons ********************************************************
    public static final String ICON_APP = "app/app256.png";
    /**
     * Most icons come with a matching _DISABLED name (and some with a _SMALL name) that shows the
     * control's disabled or compact state.
     */
    public static final String ICON_ADD_JOB = "add-job.png";
    public static final String ICON_ADD_JOB_DISABLED = "add-job-disabled.png";
    public static final String ICON_ADD_JOB_SMALL = "add-job-small.png";
    public static final String ICON_ADD_ZIP = "add-zip.png";
    public static final String ICON_ADD_ZIP_DISABLED = "add-zip-disabled.png";
    public static final String ICON_ADD_ZIP_SMALL = "add-zip-small.png";
    public static final String ICON_ARROW_LEFT = "arrow-left.png";
    public static final String ICON_ARROW_LEFT_DISABLED = "arrow-left-disabled.png";
    public static final String ICON_ARROW_RIGHT = "arrow-right.png";
    public static final String ICON_ARROW_RIGHT_DISABLED = "arrow-right-disabled.png";
    public static final String ICON_BIG_ARROW_LEFT = "big-arrow-left.png";
    public static final String ICON_BIG_ARROW_LEFT_DISABLED = "big-arrow-left-disabled.png";
    public static final String ICON_BIG_ARROW_RIGHT = "big-arrow-right.png";
    public static final String ICON_BIG_ARROW_RIGHT_DISABLED = "big-arrow-right-disabled.png";
    public static final String ICON_CFG = "cfg-small.png";
    public static final String ICON_CFG_DISABLED = "cfg-small-disabled.png";
    public static final String ICON_DECRYPT = "decrypt-small.png";
    public static final String ICON_DECRYPT_DISABLED = "decrypt-small-disabled.png";
    public static final String ICON_EDIT_JOB = "edit-job.png";
    public static final String ICON_EDIT_JOB_DISABLED = "edit-job-disabled.png";
    public static final String ICON_EDIT_JOB_SMALL = "edit-job-small.png";
    public static final String ICON_FIND = "find.png";
    public static final String ICON_FIND_DISABLED = "find-disabled.png";
    public static final String ICON_DICTIONARY = "dictionary.png";
    public static final String ICON_DICTIONARY_DISABLED = "dictionary-disabled.png";
    public static final String ICON_HELP_BOOK_CLOSED = "help-book-closed.png";
    public static final String ICON_HELP_BOOK_OPEN = "help-book-open.png";
    public static final String ICON_HELP_BOOK_PAGE = "help-book-page.png";
    public static final String ICON_INFO = "info.png";
    public static final String ICON_INFO_DISABLED = "info-disabled.png";
    public static final String ICON_LOCK = "lock.png";
    public static final String ICON_LOCK_DISABLED = "lock-disabled.png";
    public static final String ICON_NEW_CFG = "new-cfg.png";
    public static final String ICON_NEW_CFG_DISABLED = "new-cfg-disabled.png";
    public static final String ICON_OPEN_CFG = "open-cfg.png";
    public static final String ICON_OPEN_CFG_DISABLED = "open-cfg-disabled.png";
    public static final String ICON_REMOVE_JOB = "remove-job.png";
    public static final String ICON_REMOVE_JOB_DISABLED = "remove-job-disabled.png";
    public static final String ICON_REMOVE_ZIP = "remove-zip.png";
    public static final String ICON_REMOVE_ZIP_DISABLED = "remove-zip-disabled.png";
    public static final String ICON_SAVE = "save.png";
    public static final String ICON_SAVE_DISABLED = "save-disabled.png";
    public static final String ICON_SAVE_AS = "save-as.png";
    public static final String ICON_SAVE_AS_DISABLED = "save-as-disabled.png";
    public static final String ICON_START_SESSION = "start-execution.png";
    public static final String ICON_START_SESSION_DISABLED = "start-execution-disabled.png";
    public static final String ICON_SET_INPUT = "input.png";
    public static final String ICON_SET_INPUT_DISABLED = "input-disabled.png";
    public static final String ICON_SET_INPUT_SMALL = "input-small.png";
    public static final String ICON_SET_OUTPUT = "output.png";
    public static final String ICON_SET_OUTPUT_DISABLED = "output-disabled.png";
    public static final String ICON_SORT_GLYPH_ASC = "sort-glyph-asc.png";
    public static final String ICON_SORT_GLYPH_DESC = "sort-glyph-desc.png";
    public static final String ICON_SORT_GLYPH_ASC_DISABLED = "sort-glyph-asc-disabled.png";
    public static final String ICON_SORT_GLYPH_DESC_DISABLED = "sort-glyph-desc-disabled.png";
    public static final String ICON_STOP_SESSION = "stop-execution.png";
    public static final String ICON_STOP_SESSION_DISABLED = "stop-execution-disabled.png";
    public static final String ICON_UNLOCK = "unlock.png";
    public static final String ICON_UNLOCK_DISABLED = "unlock-disabled.png";
    public static final String ICON_X = "x.png";
    public static final String ICON_X_DISABLED = "x-disabled.png";
    public static final String ICON_ZIP = "zip.png";
    public static final String ICON_ZIP_DISABLED = "zip-disabled.png";

    // ************* File extensions **********************************************
    public static final String EXT_DAT = "dat";
    public static final String EXT_GZ = "gz";
    public static final String EXT_PREP = "prep";
    public static final String EXT_RSA = "rsa";
    public static final String EXT_TXD = "txd";
    public static final String EXT_TXT = "txt";
    public static final String EXT_XML = "xml";
    public static final String EXT_ZIP = "zip";

    // ********************** FILE / Extension filters for Savers, Openers, etc. ******************
    public static final FileNameExtensionFilter DAT_EXT_FILTER = new FileNameExtensionFilter("Data File (*.dat)", EXT_DAT);
    public static final FileNameExtensionFilter GZ_EXT_FILTER = new FileNameExtensionFilter("GZip Compressed File (*.gz)", EXT_GZ);
    public static final FileNameExtensionFilter PREP_EXT_FILTER = new FileNameExtensionFilter("NAACCR*Prep Configuration File (*.prep)", EXT_PREP);
    public static final FileNameExtensionFilter RSA_EXT_FILTER = new FileNameExtensionFilter("RSA Key (*.rsa)", EXT_RSA);
    public static final FileNameExtensionFilter TXD_EXT_FILTER = new FileNameExtensionFilter("Text Document (*.txd)", EXT_TXD);
    public static final FileNameExtensionFilter TXT_EXT_FILTER = new FileNameExtensionFilter("Text File (*.txt)", EXT_TXT);
    public static final FileNameExtensionFilter XML_EXT_FILTER = new FileNameExtensionFilter("NAACCR XML File (*.xml)", EXT_XML);
    public static final FileNameExtensionFilter ZIP_EXT_FILTER = new FileNameExtensionFilter("Zip Compressed File (*.zip)", EXT_ZIP);

//---------- Generic images and labels -----------------
    public static final Image APP_IMAGE = Toolkit.getDefaultToolkit().getImage(Thread.currentThread().getContextClassLoader().getResource("icons/" + ICON_APP));


    /**
     * Takes the base dictionary for the version string from the naaccrxml library. Used for the
     * output dictionary, for each input version, and again inside readDictionary for validation.
     */
    private static NaaccrDictionary readBaseDictionary(String version) {
        return NaaccrXmlDictionaryUtils.getBaseDictionaryByVersion(version);
    }

    /**
     * Opens text/<userFileName> from the classpath as UTF-8, parses it into a dictionary, and
     * validates it against the base dictionary of baseVersion. On success the parsed dictionary is
     * returned. Because this runs during static initialization, any exception here prevents the
     * class from loading.
     */
    private static NaaccrDictionary readDictionary(String userFileName, String baseVersion) {
        NaaccrDictionary prepDictionary = null;

        // The resource is found through the context class loader, so version "180" reads
        // "text/naaccr-prep-dictionary-180.xml". Try-with-resources closes the reader on both the
        // normal path and the exception path.
        try (Reader reader = new InputStreamReader(Thread.currentThread().getContextClassLoader().getResource("text/" + userFileName).openStream(), StandardCharsets.UTF_8)) {

            prepDictionary = NaaccrXmlDictionaryUtils.readDictionary(reader);

            // The prep dictionary is passed as a one-element list, because the library validates a
            // base dictionary together with a list of user dictionaries.
            NaaccrXmlDictionaryUtils.validateDictionaries(readBaseDictionary(baseVersion), Collections.singletonList(prepDictionary));
        }
        catch (IOException io) {
            System.out.println(io.getStackTrace());
            // IOException is wrapped in an unchecked exception so it can leave a static
            // initializer; the cause and the resource name are kept in the message.
            throw new RuntimeException("Unable to read user dictionary: " + userFileName, io);
        }
        return prepDictionary;
    }


    /**
     * Nested in the constants class, so callers refer to it as GuiConstants.MessageType; it has
     * four constants.
     */
    public enum MessageType {
        APPEND,
        BACKSPACE,
        OVERWRITE,
        PROGRESS
    }
}
