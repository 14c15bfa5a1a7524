/*
 * Turns groups of records that share a collection number into rows for three caller-supplied
 * lists: feature values, record variations and per-collection deviations. processCollection first
 * sets aside a record tagged BestOfBreed or builds one from the most frequent values. It then
 * scores each column with a unique ratio and with feature deviations from
 * DefaultFeatureMapperImpl. The uniqueDeviations and uniqueRatios sets are shared across calls, so
 * a collection's records are written only when it adds a value not seen before. The remaining
 * static helpers declare index field properties, convert tagged groups to DataMap groups, swap
 * best-of-breed records, and compute rounded statistics.
 */
package com.pb.spectrum.smartdq.consolidation.common;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureHotEncoding;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureMapper;
import com.pb.spectrum.smartdq.consolidation.feature.DefaultFeatureMapperImpl;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeNumeric;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeText;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ConsolidationUtil {


    /**
     * A private constructor keeps this static-only helper class from being instantiated.
     */
    private ConsolidationUtil() {
        
    }

    /**
     * Given a list of values, transform into list of ConsolidationSemanticType.
     * 
     * @param values
     * @param columnConfig
     * @return semantic type for each value
     */
    public static List<ConsolidationSemanticType> convertValuesToSemanticTypes(List<Object> values,
            ColumnConfiguration columnConfig) {

        // Output keeps input order, with one semantic wrapper per value, so the nth result matches
        // the nth record of the collection.
        List<ConsolidationSemanticType> semanticValues = new ArrayList<>();
        for (Object value : values) {
            semanticValues.add(getSemanticTypeImplementation(value, columnConfig));
        }
        return semanticValues;
    }

    /**
     * Return implementation of ConsolidationType as per column type.
     * 
     * @param value
     * @param columnConfig
     */
    private static ConsolidationSemanticType getSemanticTypeImplementation(Object value,
            ColumnConfiguration columnConfig) {
        // The wrapper is chosen by the column's configuration, not by the value's runtime type, so
        // a String "42" in a numeric column still becomes a ConsolidationSemanticTypeNumeric.
        if (columnConfig.isNumeric()) {
            return new ConsolidationSemanticTypeNumeric(value);
        } else {
            return new ConsolidationSemanticTypeText(value);
        }
    }


    /**
     * Process current collection.
     * 
     * @param currentCollectionList
     *            list of records of the collection.
     * @param dataForFeatureIndex
     *            features index list.
     * @param dataForVariationsIndex
     *            variations index list.
     * @param seqNum
     * @param columnSemanticTypeMap
     * @param uniqueDeviations
     * @param dataForDeviationIndex
     * @param categoricalValues
     * @param uniqueRatios
     */
    public static void processCollection(List<DataMap> currentCollectionList, List<Map<String, Object>> dataForFeatureIndex,
            List<Map<String, Object>> dataForVariationsIndex, int seqNum,
            Map<String, ColumnConfiguration> columnSemanticTypeMap,
            Map<String, Set<Double>> uniqueDeviations, List<Map<String, Object>> dataForDeviationIndex,
            Map<String, Set<String>> categoricalValues, Map<String, Set<Double>> uniqueRatios) throws ConsolidationRuleException {

        // featureMap gathers each column's values from all non-best-of-breed records in record
        // order; frequencyMap counts occurrences per column and value under getFrequencyKey keys;
        // bestOfBreedRecord is replaced by the input record when one is tagged.
        Map<String, List<Object>> featureMap = new HashMap<String, List<Object>>();
        Map<String, Object> bestOfBreedRecord = new HashMap<String, Object>();
        Map<String, Integer> frequencyMap = new HashMap<String, Integer>();

        // A null collection, or one with fewer than two records, has nothing to compare, so it
        // adds no rows to any list.
        if (currentCollectionList == null || currentCollectionList.size() <= 1) {
            System.out.println("Collection Blank or with single record.");
            return;
        } else {
            boolean bestOfBreedExists = false;
            //separate value for each column & its frequencies
            for (DataMap map : currentCollectionList) {
                // The tag is compared case-insensitively, and the record is skipped with continue
                // so its values never count toward frequencies or features. If several records are
                // tagged, the last one is kept.
                if (map.containsKey("RecordType")) {
                    Object recordType = map.get("RecordType");
                    if (recordType != null && recordType.toString().equalsIgnoreCase("BestOfBreed")) {
                        bestOfBreedExists = true;
                        bestOfBreedRecord = map;
                        continue;
                    }
                }
                // Every key of every record must have an entry in columnSemanticTypeMap, because
                // its configuration is dereferenced for each key before the CollectionNumber
                // check.
                for(String key : map.keySet()) {
                     
                     Object value = map.get(key);
                     columnSemanticTypeMap.get(key)
                             .getSemanticType();
                     columnSemanticTypeMap.get(key)
                             .isCategorical();
                     
                     // CollectionNumber is kept out of features and frequencies; a blank value is
                     // only logged and processing continues.
                     if (key.equalsIgnoreCase("CollectionNumber")) {                             
                         if (value == null || StringUtils.isBlank(value.toString())) {
                             System.out.println("CollectionNumber Can't be blank");
                         }
                     }
                     else {                            
                         if(featureMap.containsKey(key)) {
                             featureMap.get(key).add(value);
                         }else {
                             // Arrays.asList is fixed-size, so it is copied into an ArrayList to
                             // let the next record's value be appended.
                             featureMap.put(key, new ArrayList<Object>(Arrays.asList(value)));
                         } 
                         
                         // Counts are kept only for merge columns, which are exactly the columns
                         // fillBestOfBreedRecord reads. Every value it looks up therefore has a
                         // count.
                         if(columnSemanticTypeMap.get(key).isMerge()) {
                             String frequencyKey = getFrequencyKey(key, value);
                             if(frequencyMap.containsKey(frequencyKey)) {
                                 int currentFrequency = frequencyMap.get(frequencyKey);
                                 currentFrequency++;
                                 frequencyMap.put(frequencyKey, currentFrequency);
                             }else {
                                 frequencyMap.put(frequencyKey, 1);
                             } 
                         }
                         
                     }
                 }
            }
            
            // Without a tagged record, the fresh map is filled from frequencies. With one, the
            // tagged record is removed so deviations and variations cover only candidate records.
            if(!bestOfBreedExists) {
                //fill golden record
                //get value with highest number of frequency for each column
                fillBestOfBreedRecord(bestOfBreedRecord, featureMap, frequencyMap, columnSemanticTypeMap);
            }else {
                //Remove Existing BOB from input collection.
                currentCollectionList.remove(bestOfBreedRecord);
            }
          
            
            //Compute deviations for the collection.
            boolean collectionWithNewVariation = false;
            
            // Length is taken after any removal. For example, a tagged record plus one candidate
            // leaves length 1, and the method returns without a deviation row.
            Double length = (double)currentCollectionList.size();
            if(length <=1) {
                return;
            }
            
            Map<String, Object> deviationRecordIndex = new HashMap<String, Object>();
            deviationRecordIndex.put("Length", length);
            // The collection number for the deviation row comes from the first remaining record.
            deviationRecordIndex.put("CollectionNumber", currentCollectionList.get(0).get("CollectionNumber"));
          
            // Callers must seed uniqueDeviations with a "Length" set before the first call. A
            // collection size never seen before marks this collection as carrying a new variation.
            if(!uniqueDeviations.get("Length").contains(length)) {
                uniqueDeviations.get("Length").add(length);
                collectionWithNewVariation = true;
            }              
            
            Map<String, List<ConsolidationFeature>> columnFeatures = new HashMap<String, List<ConsolidationFeature>>();
            
            // Columns come from the configuration, not from featureMap. A configured column that
            // no record contains reaches getUniqueRatio as null and scores 0.0.
            for (Map.Entry<String, ColumnConfiguration> entry : columnSemanticTypeMap.entrySet())
            {
                String columnName = entry.getKey();
                if(columnName.equalsIgnoreCase("CollectionNumber")){
                    continue;
                }
                
                ColumnConfiguration columnConfig = entry.getValue();
                // A fresh mapper is created per column, and the returned feature objects are kept
                // in columnFeatures so they can score individual values later.
                ConsolidationFeatureMapper featureMapper = new DefaultFeatureMapperImpl(); 
                List<ConsolidationFeature> consolidationFeatures = featureMapper.getMappedFeatures(columnConfig);
               
                //Calculate Unique_Ratio                
                String columnUniqueRatio = columnName+"_"+"UniqueRatio";                 
                double uniqueRatio = getUniqueRatio(featureMap.get(columnName));
                
                // Set.add returns true only for a ratio not seen in any earlier collection, and
                // that alone marks a new variation.
                if (uniqueRatios.containsKey(columnUniqueRatio)) {
                    if (uniqueRatios.get(columnUniqueRatio).add(uniqueRatio)) {
                        collectionWithNewVariation = true;
                    }
                } else {
                    collectionWithNewVariation = true;
                    Set<Double> uniqueRatioSet = new HashSet<Double>();
                    uniqueRatioSet.add(uniqueRatio);
                    uniqueRatios.put(columnUniqueRatio, uniqueRatioSet);
                }
                
                
                // The ratio also goes into this collection's deviation row under the key
                // "<column>_UniqueRatio".
                deviationRecordIndex.put(columnUniqueRatio, uniqueRatio);

                for (ConsolidationFeature feature : consolidationFeatures) {
                    // One-hot features need the column's known categories before loading, so
                    // categoricalValues must hold a set for every column that maps to this
                    // feature.
                    if (feature instanceof ConsolidationFeatureHotEncoding) {
                        ConsolidationFeatureHotEncoding encodingFeature = (ConsolidationFeatureHotEncoding) feature;
                        encodingFeature.setFeatureColumns(new ArrayList<>(categoricalValues.get(columnName)));
                    }
                    // The feature is loaded with all candidate values of the column before
                    // getDeviation is read, so the deviation reflects the whole collection.
                    feature.load(convertValuesToSemanticTypes(featureMap.get(columnName), columnConfig));
                    Double deviation = feature.getDeviation();
                    // The feature name keys both the deviation row and the shared uniqueDeviations
                    // set, so the same feature across collections shares one set.
                    String featureName = feature.getFeatureName(columnName, null);
                    

                    //Used by Deviation Index
                    deviationRecordIndex.put(featureName, deviation);
                    
                    //Store unique variation
                    if(uniqueDeviations.containsKey(featureName)) {
                        if(uniqueDeviations.get(featureName).add(deviation)) {
                            collectionWithNewVariation = true;
                        }
                    }else {
                        collectionWithNewVariation = true;
                        Set<Double> deviationSet = new HashSet<>();
                        deviationSet.add(deviation);
                        uniqueDeviations.put(featureName, deviationSet);
                    }
                }
                columnFeatures.put(columnName, consolidationFeatures);
            }
           
            //Add Unique Variations 
            if(collectionWithNewVariation) {
           
              //Generate feature map values for each column.
                for (DataMap map : currentCollectionList) {
                    
                    // Only collections that added a new length, ratio or deviation reach this
                    // loop. Each candidate becomes a feature row and a variation row sharing one
                    // primary_key. For example, seqNum 10 with two candidates gives keys 10 and
                    // 11, and the best-of-breed record gets 12.
                    Map<String, Object> variationRecord = new LinkedHashMap<String, Object>();                    
                    Map<String, Object> featureRecord = new LinkedHashMap<String, Object>();  
                    featureRecord.put("primary_key", seqNum);
                    variationRecord.put("primary_key", seqNum++);
                    
                    

                    for(String key : map.keySet()) {
                        Object value = map.get(key);
                        if (key.equalsIgnoreCase("CollectionNumber")) {                             
                            if (value == null || StringUtils.isBlank(value.toString())) {
                                System.out.println("CollectionNumber Can't be blank");
                            }
                            else {
                                featureRecord.put("CollectionNumber", value);
                                variationRecord.put("CollectionNumber", value);
                                
                                // The best-of-breed record takes its CollectionNumber from the
                                // candidates, so the last non-blank value wins.
                                bestOfBreedRecord.put("CollectionNumber", value);
                            }
                        }else {                        
                            // Each value is scored by the features already loaded with the whole
                            // collection, so its feature columns measure it against its group.
                            featureRecord.putAll(getAllFeatureValuesForColumn(columnFeatures.get(key), key, value, columnSemanticTypeMap.get(key)));
                            variationRecord.put(key, value);
                            variationRecord.put("RecordType", "Candidate");
                        }
                    }
                        
                        //add feature record to List
                        dataForFeatureIndex.add(featureRecord);
                        //Add variation in variations index.
                        dataForVariationsIndex.add(variationRecord);
                        
                    }                    
                                      
                //Add BOB
                bestOfBreedRecord.put("primary_key",seqNum++);
                // The best-of-breed record is added only to the variations list, tagged so it can
                // be told apart from the Candidate rows. When it came from the input, the same map
                // is tagged and added.
                bestOfBreedRecord.put("RecordType", "BestOfBreed");
                dataForVariationsIndex.add(bestOfBreedRecord);
            }
            
            // The deviation row is added for every collection with at least two candidates,
            // whether or not it held a new variation.
            dataForDeviationIndex.add(deviationRecordIndex);
        }

    }
    
    
    /**
     * Compute Unique Ratio
     */
    private static double getUniqueRatio(List<Object> list) {
        // Null or blank values are left out of both counts, and values are trimmed before
        // deduplication. For example, ["a", "a ", "b", null, ""] gives 2 unique out of 3
        // non-blank, and 0.666... rounds to 0.67.
        Set<Object> uniqueValues = new HashSet<Object>();
        int totalNonBlankValues = 0;
        if (list != null && list.size() > 0) {
            for (Object item : list) {
                if (item != null && StringUtils.isNotBlank(item.toString())) {
                    totalNonBlankValues++;
                    uniqueValues.add(item.toString().trim());
                }
            }
            if (totalNonBlankValues > 0) {
                return roundToTwoDecimals((double) uniqueValues.size() / (double)totalNonBlankValues);
            } else {
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    /**
     * Fill Best of Breed Record.
     * 
     * @param bestOfBreedRecord
     * @param featureMap
     * @param frequencyMap
     * @param columnSemanticTypeMap
     */
    private static void fillBestOfBreedRecord(Map<String, Object> bestOfBreedRecord, Map<String, List<Object>> featureMap,
            Map<String, Integer> frequencyMap, Map<String, ColumnConfiguration> columnSemanticTypeMap) {
        
        // Only merge columns are written, so columns without merge are absent from a generated
        // best-of-breed record.
        for(Map.Entry<String, ColumnConfiguration> entry : columnSemanticTypeMap.entrySet()) {
            String columnName = entry.getKey();
            
            ColumnConfiguration columnConfig = entry.getValue();
            if (columnConfig.isMerge()) {
                //most common value
                bestOfBreedRecord.put(columnName, getMostCommonValue(columnName, featureMap.get(columnName), frequencyMap));
            }
        }
        
    }

    /**
     * Return most common value from frequency Map.
     * @param columnName 
     * @param list 
     * @param frequencyMap
     * @return most common non-blank value, or empty string
     */
    private static Object getMostCommonValue(String columnName, List<Object> list, Map<String, Integer> frequencyMap) {
        // The strict comparison keeps the first value reaching the top count in list order. For
        // example, [x, y, x, y] yields x. Blank values are counted in frequencyMap but never
        // chosen, so an all-blank column yields "".
        int maxFrequency = 0;

        String mostCommonValue = "";

        for(Object value : list) {
            String frequencyKey = getFrequencyKey(columnName, value);
            int frequency = frequencyMap.get(frequencyKey);
            if (maxFrequency < frequency && value != null && StringUtils.isNotBlank(value.toString())) {
                maxFrequency = frequency;
                mostCommonValue = value.toString();
            }
        }
        
        return mostCommonValue;
    }
    
    /**
     * Get Longest Value for a column from given list.
     * @return longest non-blank value, or empty string
     */    
    @SuppressWarnings("unused")
    private static Object getLongestValue(String columnName, List<Object> list) {
        int maxLength = 0;

        String longestValue = "";

        for(Object value : list) {
              int length = ((value == null|| StringUtils.isBlank(value.toString())) ? 0
                      : (value.toString().length()));
              
            if (maxLength < length ) {
                maxLength = length;
                longestValue = value.toString();
            }
        }
        
        return longestValue;
    }
    

      
    /**
     * Return frequency key.
     * 
     * @param key
     *            column name
     * @param value
     *            input value
     * @return column_value/column_
     */
    private static String getFrequencyKey(String key, Object value) {
        // Null and blank values share one key, so "City" with null or " " both count under
        // "City_", while "NY" counts under "City_NY".
        if (value == null || StringUtils.isBlank(value.toString())) {
            return key + "_";
        }
        return key + "_" + value.toString();
    }

    /**
     * Return map of feature values for a given column value.
     * 
     * @param currentConsolidationFeatures
     * @param key
     * @param value
     * @param columnConfiguration
     * @return feature name to feature value map
     */
    private static Map<? extends String, ? extends Object> getAllFeatureValuesForColumn(
            List<ConsolidationFeature> currentConsolidationFeatures, String key, Object value, ColumnConfiguration columnConfiguration) {
        
        // Maps from all features are merged into one, so a feature name produced by a later
        // feature overwrites an earlier one.
        Map<String, Object> featuresMap = new HashMap<String, Object>();
        for (ConsolidationFeature feature : currentConsolidationFeatures) {
            featuresMap.putAll(
                    feature.getFeatureMap(key, getSemanticTypeImplementation(value, columnConfiguration)));
        }
        return featuresMap;
    }


    /**
     * Compile through all columns and return Map<Column Name, ColumnConfiguration>
     * 
     * @param matchingColumnDetailsList
     */
    public static Map<String, ColumnConfiguration> getColumnSemanticTypes(
            List<MatchingColumnDetails> matchingColumnDetailsList) {
        // Columns are keyed by configuration name, so a repeated name keeps the last
        // configuration.
        Map<String, ColumnConfiguration> map = new HashMap<String, ColumnConfiguration>();
        for (MatchingColumnDetails matchingColumn : matchingColumnDetailsList) {
            map.put(matchingColumn.getColumnConfiguration().getName(), matchingColumn.getColumnConfiguration());
        }
        return map;
    }


    /**
     * Return arithmetic mean, treating null elements as zero.
     * 
     * @param elements
     * @return mean, or 0 for an empty array
     */
    public static double calculateMean(Double[] elements) {
        // Null elements add zero but still count in the divisor. For example, [2, null, 4] gives 6
        // / 3 = 2.0.
        double sum = 0d;
        int length = elements.length;
        if (length == 0)
            return 0;
        for (int i = 0; i < length; i++) {
            sum += (elements[i] == null) ? 0 : elements[i];
        }
        double mean = sum / length;
        return mean;
    }

    /**
     * This is the population standard deviation, dividing by n, with nulls treated as zero and the
     * result rounded to one decimal. For example, [1, 2] has mean 1.5 and squared differences of
     * 0.25 each; 0.5 / 2 = 0.25 and its square root is 0.5. An empty array returns -1 instead.
     */
    public static double calculateStandardDeviation(Double[] elements) {
        int length = elements.length;
        if (length == 0)
            return -1;
        double sum = 0;
        double mean = calculateMean(elements);
        for (int i = 0; i < elements.length; i++) {
            sum += Math.pow(((elements[i] == null) ? 0 : elements[i]) - mean, 2);
        }
        double squaredDiffMean = sum / length;
        double standardDev = Math.sqrt(squaredDiffMean);
        return roundToOneDecimal(standardDev);
    }
    
    public static double roundToTwoDecimals(double d)
    {
        // Locale.ROOT forces '.' as the separator so Double.valueOf can parse the text. "#.##"
        // drops trailing zeros, and DecimalFormat rounds HALF_EVEN, so 0.125 becomes 0.12 and
        // 0.126 becomes 0.13.
        DecimalFormat twoDecimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(twoDecimalFormat.format(d));
    }
    
    
    public static double roundToOneDecimal(double d)
    {
        // The locale and rounding rules match roundToTwoDecimals with one fraction digit, so 0.25
        // becomes 0.2 and 0.26 becomes 0.3.
        DecimalFormat oneDecimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(oneDecimalFormat.format(d));
    }

    /**
     * Set feature columns for given column.
     * 
     * @param columnConfig
     * @param categoricalValues
     * @param indexFieldsPropertiesMap
     * @param deviationsIndexFieldsPropertiesMap
     * @throws ConsolidationRuleException
     */
    public static void setFeatureColumns(ColumnConfiguration columnConfig, Map<String, Set<String>> categoricalValues,
            Map<String, Map<String, Object>> indexFieldsPropertiesMap, 
            Map<String, Map<String, Object>> deviationsIndexFieldsPropertiesMap) throws ConsolidationRuleException {

        // Each feature name declared by the mapper for this column and its categories is
        // registered as a non-indexed double field in the two property maps.
        String columnName = columnConfig.getName();

        ConsolidationFeatureMapper featureMapper = new DefaultFeatureMapperImpl();
        List<String> consolidationFeatures = featureMapper.getMappedFeatureNames(columnConfig,
                categoricalValues.get(columnName));

        for (String consolidationFeature : consolidationFeatures) {
            // Separate property maps are built for each index, so later changes to one index's
            // field properties cannot leak into the other.
            Map<String, Object> indexPropertiesMap = new HashMap<String, Object>();
            indexPropertiesMap.put("isIndexed", Boolean.FALSE);
            indexPropertiesMap.put("type", "double");
            
            Map<String, Object> deviationsIndexPropertiesMap = new HashMap<String, Object>();
            deviationsIndexPropertiesMap.put("isIndexed", Boolean.FALSE);
            deviationsIndexPropertiesMap.put("type", "double");
            
            indexFieldsPropertiesMap.put(consolidationFeature, indexPropertiesMap);

            // Names ending in "_Analysis" are registered only in the feature index, never in the
            // deviations index.
            if(!consolidationFeature.endsWith("_Analysis")){
            deviationsIndexFieldsPropertiesMap.put(consolidationFeature, deviationsIndexPropertiesMap);
            }
        }
    }
    

    /**
     * Convert tagged consolidation groups, whose records are Map<String, String>,
     * into ConsolidationGroup list with DataMap records.
     * 
     * @param consolidationGroupsTagged
     */
    public static List<ConsolidationGroup> getTaggedConsolidationGroups(
            List<ConsolidationGroupTagged> consolidationGroupsTagged) {
        // One factory converts each String-valued record, and the group's best-of-breed record,
        // into DataMap form while keeping record order and the collection number.
        DataMapFactory factory = new DefaultDataMapFactory();
        List<ConsolidationGroup> consolidationGroups = new ArrayList<ConsolidationGroup>();
        for (ConsolidationGroupTagged consolidationGroupTagged : consolidationGroupsTagged) {
            ConsolidationGroup consolidationGroup = new ConsolidationGroup();
            List<DataMap> recordMaps = new ArrayList<DataMap>();
            List<Map<String, String>> records = consolidationGroupTagged.getRecords();
            for (Map<String, String> record : records) {
                DataMap recordMap = factory.create(record);
                recordMaps.add(recordMap);
            }
            consolidationGroup.setRecords(recordMaps);
            consolidationGroup.setCollectionNumber(consolidationGroupTagged.getCollectionNumber());
            Map<String, String> bobRecord = consolidationGroupTagged.getBestOfBreedRecord();
            DataMap bobMap = factory.create(bobRecord);
            consolidationGroup.setBestOfBreedRecord(bobMap);
            consolidationGroups.add(consolidationGroup);
        }
        return consolidationGroups;
    }


    /**
     * Replace the best of breed record of each consolidation group with the one
     * mapped to its collection number, keeping the existing primary key.
     * 
     * @param collectionNumberBestOfBreedMap
     * @param consolidationGroupsIndex
     */
    public static void addRecordsToConsolidationGroups(Map<String, DataMap> collectionNumberBestOfBreedMap,
            List<ConsolidationGroup> consolidationGroupsIndex) {
        for (ConsolidationGroup consolidationGroup : consolidationGroupsIndex) {
            DataMap existingBestOfBreedRecord = consolidationGroup.getBestOfBreedRecord();
            // Groups without a best of breed record, or without a tagged one in
            // collectionNumberBestOfBreedMap, are left unchanged.
            if (existingBestOfBreedRecord != null && collectionNumberBestOfBreedMap.get(consolidationGroup.getCollectionNumber()) != null) {
                DataMap bestOfBreedRecord = collectionNumberBestOfBreedMap.get(consolidationGroup.getCollectionNumber());
                // The replacement record is changed in place to carry the current primary_key, so
                // it takes the old record's slot in the index rather than adding a new one.
                bestOfBreedRecord.put("primary_key", existingBestOfBreedRecord.get("primary_key"));
                consolidationGroup.setBestOfBreedRecord(bestOfBreedRecord);
            }
        }
    }
}
