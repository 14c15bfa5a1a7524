/*
 * Builds a similarity matrix between clusters and hands it to a VariationCategorization, which
 * picks the record pairs. The matrix comes from each cluster's bigram set: every distinct bigram
 * gets a column, each cluster becomes a boolean vector over all columns, and each vector becomes a
 * MinHash signature. The row for a cluster then holds its estimated similarity to every cluster,
 * itself included. The listener carries status messages and is checked for cancellation once per
 * row.
 */
package com.pb.spectrum.smartdq.matching.variationsfinder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.clustering.GroupsGeneratorMinhash;
import com.pb.spectrum.smartdq.matching.common.SmartDqUtil;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

/**
 * Helps in extracting variation pairs using the MinHash signatures of the clusters' bigram sets.
 */
public class VariationPairsExtractionHelperMinhash {
    private static final Log LOG = LogFactory.getLog(VariationPairsExtractionHelperMinhash.class);

    /**
     * Same steps as the Jaccard helper, with similarities estimated from MinHash signatures.
     */
    public static void getVariationPairs(Map<String, List<DataMap>> clusteredData,
            List<String> keyList, Random randomNumberGenerator,
            SmartDQTaskListener smartDQTaskListener,
            VariationCategorization variationCategorization) throws TrainingException, UnsupportedEncodingException, SmartDQTaskAbruptException, ProductEventException {
        LOG.debug("Generating similarity matrix map");
        Map<String, double[]> similarityMatrixMap = generateSimilarityMatrixMap(clusteredData, keyList, smartDQTaskListener);
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
        // clusteredData is iterated in the same order that built the matrix, so column j of a row
        // belongs to clusterDataKeyList.get(j).
        List<String> clusterDataKeyList = new ArrayList<>(clusteredData.keySet());
        variationCategorization.extractVariationRecordPairs(clusteredData, keyList, randomNumberGenerator,
                similarityMatrixMap, clusterDataKeyList, smartDQTaskListener);
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
    }

    /**
     * One row per cluster, in the key order of clusteredData, holding its estimated similarity to
     * every cluster.
     */
    private static Map<String, double[]> generateSimilarityMatrixMap(Map<String, List<DataMap>> clusteredData,
            List<String> keyList, SmartDQTaskListener smartDQTaskListener) throws TrainingException, SmartDQTaskAbruptException {
        // Empty input throws VariationsException, a TrainingException, rather than returning an
        // empty matrix.
        if (clusteredData.isEmpty()) {
            throw new VariationsException("No clusters created");
        }
        // LinkedHashMap keeps the key order of clusteredData, so the i-th signature and the i-th
        // row belong to the same cluster.
        Map<String, Map<String, Integer>> clusterNgrams = new LinkedHashMap<>();
        Map<String, Integer> ngramPositions = new HashMap<>();
        for (Map.Entry<String, List<DataMap>> cluster : clusteredData.entrySet()) {
            // Only the keys of this bigram map are used below; the counts play no part.
            Map<String, Integer> ngrams = SmartDqUtil.generateNgramMap(cluster.getValue(), keyList, " ", 2);
            // A new bigram takes the map size before insertion as its column. For example, a first
            // cluster with ab and bc gets columns 0 and 1, and a second cluster with bc and cd
            // adds only cd, at 2.
            ngrams.keySet().forEach(ngram -> ngramPositions.putIfAbsent(ngram, ngramPositions.size()));
            clusterNgrams.put(cluster.getKey(), ngrams);
        }
        List<int[]> signatures = new ArrayList<>();
        for (Map<String, Integer> ngrams : clusterNgrams.values()) {
            // Vectors are built only after every bigram is numbered, so all vectors share the full
            // vocabulary length; in the example each has length 3 and the first is true, true,
            // false.
            boolean[] clusterVector = new boolean[ngramPositions.size()];
            ngrams.keySet().forEach(ngram -> clusterVector[ngramPositions.get(ngram)] = true);
            signatures.add(GroupsGeneratorMinhash.getSignature(clusterVector));
        }
        Map<String, double[]> clusterVectorMap = new LinkedHashMap<>();
        int i = 0;
        // Cancellation is checked before each row, so a row already started runs all its n
        // similarity computations first.
        for (String clusterId : clusterNgrams.keySet()) {
            if (smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Variation task cancelled");
            }
            // Both halves and the diagonal are computed, so 3 clusters take 9 getSimilarity calls.
            double[] row = new double[signatures.size()];
            for (int j = 0; j < signatures.size(); j++) {
                row[j] = GroupsGeneratorMinhash.getSimilarity(signatures.get(i), signatures.get(j));
            }
            clusterVectorMap.put(clusterId, row);
            // i follows the key order, keeping row and signature positions aligned.
            i++;
        }
        return clusterVectorMap;
    }
}
