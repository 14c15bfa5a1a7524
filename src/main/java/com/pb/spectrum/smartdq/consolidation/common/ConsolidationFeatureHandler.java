/*
 * Turns a column's numeric and categorical flags into consolidation features. getFeatureTypes
 * looks up the matching ConsolidationFeatureSemanticType key in a shared Properties map loaded
 * from ConsolidationFeatureMap.properties. It splits that key's comma-separated value into
 * ConsolidationFeatureTypes names. getConsolidationFeaturesFromSemanticType turns those names into
 * feature objects, while getConsolidationFeatureNames turns them into output column names. The map
 * lives in static fields, so one load serves every caller: init or initializeProperties can load
 * it up front, and otherwise the first lookup loads it.
 */
package com.pb.spectrum.smartdq.consolidation.common;

import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureAbsolute;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureFrequency;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureHotEncoding;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureLength;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureRank;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsolidationFeatureHandler {

    /**
     * Maps each semantic type key, such as Text_Categorical, to a comma-separated list of
     * ConsolidationFeatureTypes constant names. It starts empty and is replaced as a whole on each
     * successful load.
     */
    private static Properties consolidationFeatureTypes = new Properties();
    private final static Log LOG = LogFactory.getLog(ConsolidationFeatureHandler.class);

    /**
     * Becomes true only after a load completes without an IOException. This flag is what lets
     * getFeatureTypes skip reloading on later calls.
     */
    private static boolean propertiesLoaded = false;

    public void init() throws ConsolidationRuleException {
        // The resource name has no leading slash, so it is resolved relative to this class's
        // package.
        try (InputStream stream = ConsolidationFeatureHandler.class.getResourceAsStream("ConsolidationFeatureMap.properties")) {
            Properties properties = new Properties();
            properties.load(stream);
            // The field is swapped only after load returns, so a read error leaves the previously
            // held map in place rather than a partly filled one.
            consolidationFeatureTypes = properties;
            propertiesLoaded = true;
        } catch (IOException e) {
            LOG.error("Could not load the Properties File");
            throw new ConsolidationRuleException(e.getMessage());
        }
    }

    /**
     * Static twin of init, used by the lazy load in getFeatureTypes. An IOException is logged and
     * rethrown carrying only its message.
     */
    public static void initializeProperties() throws ConsolidationRuleException {
        try (InputStream stream = ConsolidationFeatureHandler.class.getResourceAsStream("ConsolidationFeatureMap.properties")) {
            Properties properties = new Properties();
            properties.load(stream);
            consolidationFeatureTypes = properties;
            propertiesLoaded = true;
        } catch (IOException e) {
            LOG.error("Could not load the Properties File");
            throw new ConsolidationRuleException(e.getMessage());
        }
    }

    /**
     * Returns one feature object per listed name, in the order the properties value lists them.
     */
    public static List<ConsolidationFeature> getConsolidationFeaturesFromSemanticType(String semanticType, boolean categorical,
                                                                                      boolean isNumeric) {
        List<String> featuresList = getFeatureTypes(semanticType, categorical, isNumeric);
        List<ConsolidationFeature> consolidationFeatures = mapFeatureImplementations(featuresList);
        return consolidationFeatures;
    }

    /**
     * Names follow the pattern columnName_suffix. HotEncoding yields one name per value in values,
     * while Length, Frequency and Rank each add a second Absolute_Analysis name. Example: column
     * City whose list is Length,HotEncoding and values {NY, LA} gives City_Length, then
     * City_Length_Absolute_Analysis, then City_NY and City_LA in the set's iteration order.
     */
    public static List<String> getConsolidationFeatureNames(ColumnConfiguration columnConfig, Set<String> values) {
        List<String> featureNames = new ArrayList<String>();
        String semanticType = columnConfig.getSemanticType();
        boolean categorical = columnConfig.isCategorical();
        boolean isNumeric = columnConfig.isNumeric();

        List<String> featureTypes = getFeatureTypes(semanticType, categorical, isNumeric);
        for (String feature : featureTypes) {
            // valueOf needs the exact constant name, so a list entry with surrounding spaces, or
            // an unknown name, throws IllegalArgumentException.
            ConsolidationFeatureTypes featureType = ConsolidationFeatureTypes.valueOf(feature);
            switch (featureType) {
                case HOT_ENCODING:
                    // With null values, a HotEncoding feature contributes no names at all.
                    if (values != null)
                        for (String value : values)
                            featureNames.add(getFeatureName(columnConfig.getName(), value));
                    break;
                default:
                    featureNames.add(getFeatureName(columnConfig.getName(), featureType.getFeature()));
                    if (featureType.equals(ConsolidationFeatureTypes.LENGTH))
                        featureNames.add(getFeatureName(columnConfig.getName(),
                                                        ConsolidationFeatureTypes.LENGTH_ABSOLUTE.getFeature()));
                    if (featureType.equals(ConsolidationFeatureTypes.FREQUENCY))
                        featureNames.add(getFeatureName(columnConfig.getName(),
                                                        ConsolidationFeatureTypes.FREQUENCY_ABSOLUTE.getFeature()));
                    if (featureType.equals(ConsolidationFeatureTypes.RANK))
                        featureNames.add(getFeatureName(columnConfig.getName(),
                                                        ConsolidationFeatureTypes.RANK_ABSOLUTE.getFeature()));
            }

        }
        return featureNames;
    }

    /**
     * If the lazy load fails, the exception is only printed, and the lookup goes on against
     * whatever map is currently held.
     */
    private static List<String> getFeatureTypes(String semanticType, boolean categorical, boolean isNumeric) {
        if (!propertiesLoaded) {
            try {
                ConsolidationFeatureHandler.initializeProperties();
            } catch (ConsolidationRuleException e) {
                e.printStackTrace();
            }
        }
        ConsolidationFeatureSemanticType semanticFeatureType = ConsolidationFeatureSemanticType.getFeatureSemanticType(semanticType, categorical, isNumeric);
        String[] featureNames = consolidationFeatureTypes.getProperty(semanticFeatureType.getType()).split(",");
        // Arrays.asList wraps the split array in a fixed-size list, so callers cannot add or
        // remove entries.
        List<String> featuresList = Arrays.asList(featureNames);
        return featuresList;
    }

    private static List<ConsolidationFeature> mapFeatureImplementations(List<String> featuresList) {
        List<ConsolidationFeature> consolidationFeatures = new ArrayList<ConsolidationFeature>();
        for (String feature : featuresList) {
            consolidationFeatures.add(fetchFeatureImplementation(feature));
        }
        return consolidationFeatures;
    }

    private static ConsolidationFeature fetchFeatureImplementation(String feature) {
        // Only five constants have implementations. The three Absolute_Analysis types fall to the
        // default branch and come back as null.
        ConsolidationFeatureTypes featureType = ConsolidationFeatureTypes.valueOf(feature);
        ConsolidationFeature consolidationFeature = null;
        switch (featureType) {
            case HOT_ENCODING:
                consolidationFeature = new ConsolidationFeatureHotEncoding();
                break;
            case LENGTH:
                consolidationFeature = new ConsolidationFeatureLength();
                break;
            case FREQUENCY:
                consolidationFeature = new ConsolidationFeatureFrequency();
                break;
            case ABSOLUTE:
                consolidationFeature = new ConsolidationFeatureAbsolute();
                break;
            case RANK:
                consolidationFeature = new ConsolidationFeatureRank();
                break;
            default:
                break;
        }
        return consolidationFeature;
    }

    /**
     * For example, getFeatureName("City", "Length") returns City_Length.
     */
    public static String getFeatureName(String columnName, String featureName) {
        return columnName.concat("_").concat(featureName);
    }
}
