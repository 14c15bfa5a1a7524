/*
 * Holds the tuning values for variation extraction and loads them from a properties file under the
 * server modules directory. initializeConfig either applies a fixed set of defaults when the file
 * cannot be opened, or reads every key. Keys it recognises update their own field, and any other
 * key becomes a labelled range entry. Several fields are static, so a load through any instance
 * changes what the static getters return everywhere. cleanUpConfig resets only the range maps and
 * the death factor.
 */
package com.pb.spectrum.smartdq.matching.variationsfinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds configuration parameters for variation extraction process.
 *
 */
public class VariationFinderConfig {

    private static final Log log = LogFactory.getLog(VariationFinderConfig.class);

    private static final String MODULE_NAME = "smartdq";
    private static final String SUB_MODULE_NAME = "variationsfinder";
    private static final String VARIATIONS_FINDER_PARAMETERS_PROP = "variationsfinder-parameters.properties";
    /**
     * Computed once when the class loads and again in initializeConfig. If the system property is
     * unset, concatenation gives a path that begins with "null".
     */
    private static String modulesDir = System.getProperty("g1.server.modules.dir") + "/" + MODULE_NAME + "/" + SUB_MODULE_NAME;

    /**
     * These zero initial values stay in effect when the file is present but omits the key.
     */
    private int DEATH_FACTOR = 0;
    private int MAX_VARIATIONS_SINGLE_BUCKET = 0;
    private Map<String, Double> rangeMap = new LinkedHashMap<>();
    private Map<Double, String> reverseRangeMap = new LinkedHashMap<>();
    /**
     * Static, like the boolean flags and the cutoff below, so every instance shares one value. The
     * initial 2 survives only when the file exists and omits the key, because the missing-file
     * branch sets 0.
     */
    private static int RULE_SIMPLIFICATION_FACTOR = 2;
    private String VARIATION_PAIR_SIMILARITY_ALGORITHM = "CHARACTER_FREQUENCY";
    private static boolean REMOVE_NOT = true;
    private static boolean ADJUST_THRESHOLDS = true;
    private static boolean REMOVE_MATCH_COUNT = true;
    private static boolean REMOVE_SINGLE_SUB_BRANCH = true;
    private static int REMOVE_SINGLE_CUTOFF_VALUE = 3;
    private boolean OVERRIDE_DEFAULT = false;

    /**
     * Loads the variation finder parameters, falling back to defaults when the
     * parameters file is missing.
     */
    public void initializeConfig() {

        // Recomputed so a property value set after class loading is picked up.
        modulesDir = System.getProperty("g1.server.modules.dir") + "/" + MODULE_NAME + "/" + SUB_MODULE_NAME;

        String variationsConfig = modulesDir + "/" + VARIATIONS_FINDER_PARAMETERS_PROP;

        Properties prop = new Properties();
        InputStream input = null;
        boolean isConfigPresent = true;

        try {
            input = new FileInputStream(variationsConfig);

        } catch (FileNotFoundException e) {

            log.debug("Variations parameters file not present ");

            // Defaults used when the file cannot be opened. These assignments overwrite the static
            // values for all instances too.
            DEATH_FACTOR = 500;
            REMOVE_NOT = true;
            ADJUST_THRESHOLDS = true;
            REMOVE_MATCH_COUNT = true;
            OVERRIDE_DEFAULT = true;
            REMOVE_SINGLE_SUB_BRANCH = true;
            RULE_SIMPLIFICATION_FACTOR = 0;
            MAX_VARIATIONS_SINGLE_BUCKET = 10;
            VARIATION_PAIR_SIMILARITY_ALGORITHM = "CHARACTER_FREQUENCY";
            REMOVE_SINGLE_CUTOFF_VALUE = 3;

            // Default labels with their values. The reverse map holds the same pairs flipped so a
            // value can be looked up to its label.
            rangeMap.put("A", 40.0);
            rangeMap.put("B", 80.0);
            rangeMap.put("C", 100.0);
            reverseRangeMap.put(40.0, "A");
            reverseRangeMap.put(80.0, "B");
            reverseRangeMap.put(100.0, "C");

            // Skips the parsing block. The finally block then sees a null stream and closes
            // nothing.
            isConfigPresent = false;
        }

        try {

            if (isConfigPresent) {
                log.info("Loading Variation Config from  : " + variationsConfig);
                // If load throws, the catch below logs it and no key is applied, so fields keep
                // their earlier values.
                prop.load(input);
                Set<String> keys = prop.stringPropertyNames();
                for (String key : keys) {

                    // Each matched key ends with continue so it does not fall through to the range
                    // handling at the bottom of the loop.
                    if (key.equals("DEATH_FACTOR")) {
                        // The 20 applies only when the value does not parse: "DEATH_FACTOR= 15 "
                        // gives 15 after trimming, and "DEATH_FACTOR=abc" gives 20.
                        DEATH_FACTOR = getIntegerValue(prop, "DEATH_FACTOR", 20);
                        continue;
                    }

                    if (key.equals("MAX_VARIATIONS_SINGLE_BUCKET")) {
                        MAX_VARIATIONS_SINGLE_BUCKET = getIntegerValue(prop, "MAX_VARIATIONS_SINGLE_BUCKET", 10);
                        continue;
                    }

                    if (key.equals("RULE_SIMPLIFICATION_FACTOR")) {
                        RULE_SIMPLIFICATION_FACTOR = getIntegerValue(prop, "RULE_SIMPLIFICATION_FACTOR", 0);
                        continue;
                    }

                    if (key.equals("VARIATION_PAIR_SIMILARITY_ALGORITHM")) {
                        // The key is known to be present here, so the trimmed value is used as it
                        // stands.
                        VARIATION_PAIR_SIMILARITY_ALGORITHM = getStringValue(prop, "VARIATION_PAIR_SIMILARITY_ALGORITHM", "CHARACTER_FREQUENCY");
                        continue;
                    }

                    if (key.equals("REMOVE_NOT")) {
                        // See getBooleanValue: an empty value reads as false, and any text other
                        // than "false" reads as true.
                        REMOVE_NOT = getBooleanValue(prop, "REMOVE_NOT");
                        continue;
                    }

                    if (key.equals("ADJUST_THRESHOLDS")) {
                        ADJUST_THRESHOLDS = getBooleanValue(prop, "ADJUST_THRESHOLDS");
                        continue;
                    }

                    if (key.equals("REMOVE_MATCH_COUNT")) {
                        REMOVE_MATCH_COUNT = getBooleanValue(prop, "REMOVE_MATCH_COUNT");
                        continue;
                    }

                    if (key.equals("REMOVE_SINGLE_CUTOFF_VALUE")) {
                        REMOVE_SINGLE_CUTOFF_VALUE = getIntegerValue(prop, "REMOVE_SINGLE_CUTOFF_VALUE", 3);
                        continue;
                    }

                    if (key.equals("OVERRIDE_DEFAULT")) {
                        OVERRIDE_DEFAULT = getBooleanValue(prop, "OVERRIDE_DEFAULT");
                        continue;
                    }

                    if (key.equals("REMOVE_SINGLE_SUB_BRANCH")) {
                        REMOVE_SINGLE_SUB_BRANCH = getBooleanValue(prop, "REMOVE_SINGLE_SUB_BRANCH");
                        continue;
                    }

                    // Any other key is treated as a range entry
                    rangeMap.put(key, getDoubleValue(prop, key, 1));
                    // For example "D=60" adds D→60.0 and 60.0→D, while "D=x" stores 1.0. Entries
                    // add to what the maps already hold, and two labels with the same value leave
                    // only the later one in the reverse map.
                    reverseRangeMap.put(getDoubleValue(prop, key, 1), key);
                }

            }

        } catch (IOException ex) {
            log.error("Can't able to load config file: " + variationsConfig, ex);
        } finally {
            // Closes the stream on both the success and the IOException path. A close failure is
            // only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    log.error("Can't close config file: " + variationsConfig, e);
                }
            }

        }

    }

    /**
     * Gets the double value.
     *
     * @param prop
     * @param propName
     * @param defaultValue
     * @return property value
     */
    private static double getDoubleValue(Properties prop, String propName, int defaultValue) {
        // Surrounding whitespace is trimmed before parsing, so " 60 " parses as 60.0.
        String propValue = prop.getProperty(propName) != null ? prop.getProperty(propName).trim() : prop.getProperty(propName);
        try {
            return Double.valueOf(propValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets the integer value.
     *
     * @param prop
     * @param propName
     * @param defaultValue
     * @return property value
     */
    private static int getIntegerValue(Properties prop, String propName, int defaultValue) {
        String propValue = prop.getProperty(propName) != null ? prop.getProperty(propName).trim() : prop.getProperty(propName);
        try {
            // Integer.valueOf rejects decimals, so "3.5" returns the default.
            return Integer.valueOf(propValue);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Gets the String value
     *
     * @param prop
     * @param propName
     * @param defaultValue
     * @return property value
     */
    private static String getStringValue(Properties prop, String propName, String defaultValue) {
        String propValue = prop.getProperty(propName) != null ? prop.getProperty(propName).trim() : prop.getProperty(propName);

        return propValue;
    }

    /**
     * Gets boolean value
     *
     * @param prop
     * @param propName
     * @return property value
     */
    private static boolean getBooleanValue(Properties prop, String propName) {
        if (prop.containsKey(propName)) {
            String propValue = prop.getProperty(propName) != null ? prop.getProperty(propName).trim() : prop.getProperty(propName);
            // "FALSE" in any case, an empty value or null gives false, and any other text, such as
            // "no", gives true.
            return propValue != null && !propValue.isEmpty() && !propValue.equalsIgnoreCase("false");
        }
        // A missing key counts as true.
        return true;
    }

    /**
     *
     * @return true if REMOVE_SINGLE_SUB_BRANCH is true else false
     */
    public static boolean isRemoveSingleSubBranch() {
        // The static getters read the shared static fields, so they reflect whichever instance
        // last ran initializeConfig.
        return REMOVE_SINGLE_SUB_BRANCH;
    }

    /**
     *
     * @return REMOVE_SINGLE_CUTOFF_VALUE if it exist else default value
     */
    public static int getRemoveSingleCutoffValue() {
        return REMOVE_SINGLE_CUTOFF_VALUE;
    }

    /**
     *
     * @return DEATH_FACTOR
     */
    public int getDeathFactor() {
        return DEATH_FACTOR;
    }

    /**
     *
     * @return MAX_VARIATIONS_SINGLE_BUCKET
     */
    public int getMaxVariationsSingleBucket() {
        return MAX_VARIATIONS_SINGLE_BUCKET;
    }

    /**
     *
     * @return range map
     */
    public Map<String, Double> getRangeMap() {
        // Returns the field itself, not a copy, so changes made by callers alter this
        // configuration.
        return rangeMap;
    }

    /**
     *
     * @return OVERRIDE_DEFAULT
     */
    public boolean isOverrideDefault() {
        return OVERRIDE_DEFAULT;
    }

    /**
     *
     * @return reverse range map
     */
    public Map<Double, String> getReverseRangeMap() {
        return reverseRangeMap;
    }

    /**
     *
     * @return RULE_SIMPLIFICATION_FACTOR
     */
    public static int getRuleSimplificationFactor() {
        return RULE_SIMPLIFICATION_FACTOR;
    }

    /**
     *
     * @return VARIATION_PAIR_SIMILARITY_ALGORITHM
     */
    public String getVariationPairSimilarityAlgorithm() {
        return VARIATION_PAIR_SIMILARITY_ALGORITHM;
    }

    /**
     *
     * @return REMOVE_NOT if true else false
     */
    public static boolean isRemoveNot() {
        return REMOVE_NOT;
    }

    /**
     *
     * @return ADJUST_THRESHOLDS if true else false
     */
    public static boolean isAdjustThresholds() {
        return ADJUST_THRESHOLDS;
    }

    /**
     *
     * @return REMOVE_MATCH_COUNT if true else false
     */
    public static boolean isRemoveMatchCount() {
        return REMOVE_MATCH_COUNT;
    }

    /**
     * Clear the initialized model details.
     */
    public void cleanUpConfig() {
        // New maps are assigned rather than the old ones cleared, so maps handed out earlier keep
        // their entries. The static flags, the cutoff and MAX_VARIATIONS_SINGLE_BUCKET are not
        // reset.
        rangeMap = new LinkedHashMap<>();
        reverseRangeMap = new LinkedHashMap<>();
        DEATH_FACTOR = 0;
    }
}
