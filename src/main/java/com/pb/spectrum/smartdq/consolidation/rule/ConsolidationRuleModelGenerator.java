/*
 * Turns tagged consolidation groups into per-column training sets and trains one model per merge
 * column through the injected trainer. For each group with feature records, each record gets a
 * numeric row built in the key order of the first feature record seen. For each merge column, a
 * label says whether the record's value equals the group's best-of-breed value, ignoring case. The
 * caller's taggedFeatures and taggedFeatureHeaders lists are filled as a side effect.
 * setModelTrainer must be called before trainModel, which returns the trainer's text keyed by
 * merge column.
 */
package com.pb.spectrum.smartdq.consolidation.rule;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsolidationRuleModelGenerator {

    private static final Log LOG = LogFactory.getLog(ConsolidationRuleModelGenerator.class);

    private ConsolidationFeatureExtractor featureExtractor;
    private ConsolidationModelTrainer modelTrainer;

    public void setFeatureExtractor(ConsolidationFeatureExtractor featureExtractor) {
        this.featureExtractor = featureExtractor;
    }

    public void setModelTrainer(ConsolidationModelTrainer modelTrainer) {
        this.modelTrainer = modelTrainer;
    }

    public Map<String, String> trainModel(List<ConsolidationGroup> consolidationGroups,
                                          Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups,
                                          ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig,
                                          SmartDQTaskListener smartDQTaskListener,
                                          List<Map<String, Object>> taggedFeatures, List<String> taggedFeatureHeaders,
                                          Map<String, ColumnConfiguration> columnSemantics) throws ConsolidationRuleException, SmartDQTaskAbruptException {
        // Per merge column, the tagged entries of the rows that entered that column's training
        // set.
        Map<String, List<Map<String, Object>>> mappedFeatures = new HashMap<>();
        List<List<Double>> featureMapList = new ArrayList<>();
        // Per merge column, the feature rows kept in step with the matching outputLabels list, so
        // row i pairs with label i.
        Map<String, List<List<Double>>> columnFeatureMap = new HashMap<>();
        // Linked so models are trained and returned in the order merge columns were first
        // registered, which follows columnSemantics iteration order.
        Map<String, List<Integer>> outputLabels = new LinkedHashMap<>();
        List<String> featureHeaders = new ArrayList<>();
        // Feature headers are fixed once, from the first record that has a feature record; later
        // records are read by those headers, and a missing key becomes -1.0.
        boolean firstRecord = true;
        // Stays null when no group has feature records, in which case no labels or models are
        // produced.
        List<String> mergeColumns = null;
        for (ConsolidationGroup consolidationGroup : consolidationGroups) {
            // Cancellation is checked once per group, so a cancel takes effect between groups.
            if (smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Training task cancelled");
            }
            DataMap bestOfBreedRecord = consolidationGroup.getBestOfBreedRecord();
            String collectionNumber = consolidationGroup.getCollectionNumber();
            ConsolidationFeatureGroup featureGroup = consolidationFeatureGroups.get(collectionNumber);
            // Groups without feature records add neither rows nor tagged entries.
            if (featureGroup != null && featureGroup.getFeatureRecords() != null && !featureGroup.getFeatureRecords().isEmpty()) {
                Map<String, DataMap> featureRecords = featureGroup.getFeatureRecords();
                // Rebuilt for every qualifying group from the same columnSemantics, so the result
                // matches each time.
                mergeColumns = new ArrayList<>();
                for (Map.Entry<String, ColumnConfiguration> columnSemantic : columnSemantics.entrySet()) {
                    if (columnSemantic.getValue().isMerge()) {
                        mergeColumns.add(columnSemantic.getKey());
                    }
                }
                List<Map<String, Object>> taggedFeaturesGroup = new ArrayList<>();
                for (DataMap record : consolidationGroup.getRecords()) {
                    Object primaryKey = record.get("primary_key");
                    Map<String, Object> taggedFeature = new HashMap<>();
                    taggedFeature.put("primary_key", primaryKey);
                    taggedFeature.put("CollectionNumber", collectionNumber);
                    // A record with no feature record gets no values and no labels, and its tagged
                    // entry holds only the key and group.
                    DataMap featureRecord = featureRecords.get(primaryKey.toString());
                    // Label headers are appended after the feature headers, so
                    // taggedFeatureHeaders holds the features first, then one Label_ column per
                    // merge column.
                    if (firstRecord && featureRecord != null) {
                        featureHeaders = new ArrayList<>(featureRecord.keySet());
                        taggedFeatureHeaders.addAll(featureHeaders);
                        firstRecord = false;
                        for (String mergeColumn : mergeColumns) {
                            outputLabels.put(mergeColumn, new ArrayList<>());
                            taggedFeatureHeaders.add(getLabelName(mergeColumn));
                        }
                    }
                    // A record seen before headers are fixed, or with no feature record, yields an
                    // empty row here.
                    List<Double> feature = new ArrayList<>();
                    for (String featureHeader : featureHeaders) {
                        if (featureRecord != null && !StringUtils.isEmpty(featureHeader)) {
                            // These analysis columns go to the tagged entry but not to the numeric
                            // row; the same filter on the headers later keeps names and row
                            // columns aligned.
                            if (!featureHeader.endsWith("_Absolute_Analysis")) {
                                feature.add(getFeatureDoubleValue(featureRecord.get(featureHeader)));
                            }
                            taggedFeature.put(featureHeader, featureRecord.get(featureHeader));
                        }
                    }
                    featureMapList.add(feature);
                    // A row joins a column's training set only when it has a feature record and the
                    // best-of-breed value is non-empty. So labels here are only 0 or 1, and each
                    // column may train on a different subset of rows.
                    for (String mergeColumn : mergeColumns) {
                        Object bobValue = bestOfBreedRecord.get(mergeColumn);
                        if (featureRecord != null && bobValue != null && StringUtils.isNotEmpty(bobValue.toString())) {
                            // Cannot return -1 here, since an empty best-of-breed value was
                            // excluded just above.
                            Integer labelIntegerValue = getLabelIntegerValue(record.get(mergeColumn), bestOfBreedRecord.get(mergeColumn));
                            outputLabels.get(mergeColumn).add(labelIntegerValue);
                            taggedFeature.put(getLabelName(mergeColumn), labelIntegerValue);
                            if (columnFeatureMap.containsKey(mergeColumn)) {
                                // The same row object may be shared by several columns' lists.
                                columnFeatureMap.get(mergeColumn).add(feature);
                            } else {
                                List<List<Double>> mappedFeatureList = new ArrayList<>();
                                mappedFeatureList.add(feature);
                                columnFeatureMap.put(mergeColumn, mappedFeatureList);
                            }
                            if (mappedFeatures.containsKey(mergeColumn)) {
                                mappedFeatures.get(mergeColumn).add(taggedFeature);
                            } else {
                                List<Map<String, Object>> mappedFeatureList = new ArrayList<>();
                                mappedFeatureList.add(taggedFeature);
                                mappedFeatures.put(mergeColumn, mappedFeatureList);
                            }
                        }
                    }
                    taggedFeaturesGroup.add(taggedFeature);
                }
                taggedFeatures.addAll(taggedFeaturesGroup);
            }
        }
        double[][] featureMap = new double[featureMapList.size()][];
        int i = 0;
        for (List<Double> element : featureMapList) {
            featureMap[i++] = element.stream().mapToDouble(d -> d).toArray();
        }
        // Dropping the analysis headers makes the names match the numeric row columns passed to
        // the trainer.
        featureHeaders = featureHeaders.stream().filter(header -> !header.endsWith("_Absolute_Analysis")).collect(Collectors.toList());
        Map<String, String> modelMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<Integer>> outputLabel : outputLabels.entrySet()) {
            if (smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Training task cancelled");
            }
            LOG.debug("Training for Label - " + outputLabel.getKey());
            List<Integer> labelList = outputLabel.getValue();
            // A column with no rows, because every best-of-breed value was empty, gets no model
            // entry.
            if(!columnFeatureMap.containsKey(outputLabel.getKey())){
                continue;
            }
            double[][] columnFeatures = new double[columnFeatureMap.get(outputLabel.getKey()).size()][];
            i = 0;
            for (List<Double> element : columnFeatureMap.get(outputLabel.getKey())) {
                columnFeatures[i++] = element.stream().mapToDouble(d -> d).toArray();
            }
            // Same length as columnFeatures, since each label and its row are added together.
            int[] labels = labelList.stream().mapToInt(element -> element).toArray();
            String modelDot = null;
            try {
                modelDot = modelTrainer.trainModel(columnFeatures, labels, featureHeaders);
                modelMap.put(outputLabel.getKey(), modelDot);
                LOG.debug("Model - " + modelDot);
            } catch (IllegalArgumentException ex) {
                LOG.error("Failed to generate tree for - " + outputLabel.getKey() + " - Reason - " + ex.getMessage(), ex);
            }
        }
        return modelMap;
    }

    /**
     * E.g. merge column City gives Label_City.
     */
    private String getLabelName(String mergeColumn) {
        return "Label_" + mergeColumn;
    }

    /**
     * Null counts as empty. An empty best-of-breed gives -1; e.g. record "main st" against
     * best-of-breed "MAIN ST" gives 1, while a null record against "x" compares "" to "x" and
     * gives 0.
     */
    private Integer getLabelIntegerValue(Object record, Object bestOfBreed) {
        String recordValue = record == null ? StringUtils.EMPTY : record.toString();
        String bestOfBreedValue = bestOfBreed == null ? StringUtils.EMPTY : bestOfBreed.toString();
        if (StringUtils.isEmpty(bestOfBreedValue)) {
            return -1;
        }
        if (recordValue.equalsIgnoreCase(bestOfBreedValue)) {
            return 1;
        }
        return 0;
    }

    /**
     * Null gives -1.0 and numeric text is parsed, e.g. "0.85" gives 0.85; non-numeric text such as
     * "abc" gives 0.0.
     */
    private Double getFeatureDoubleValue(Object featureValue) {
        if (featureValue == null) {
            return -1.0;
        }
        if (NumberUtils.isCreatable(featureValue.toString())) {
            return NumberUtils.createDouble(featureValue.toString());
        }
        return 0.0;
    }
}
