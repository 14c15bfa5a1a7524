package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.SmartDqUtil;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helps in extracting variation pairs using jaccard distance.
 *
 */
public class VariationPairsExtractionHelperJaccard {
    private static final Log LOG = LogFactory.getLog(VariationPairsExtractionHelperJaccard.class);

    /**
     * This method will get the clustered data and goes through both intra and
     * inter cluster formation of records.
     *
     * @param clusteredData
     * @param keyList
     * @param randomNumberGenerator
     * @param smartDQTaskListener
     * @param variationCategorization
     */
    public static void getVariationPairs(Map<String, List<DataMap>> clusteredData,
            List<String> keyList, Random randomNumberGenerator,
            SmartDQTaskListener smartDQTaskListener,
            VariationCategorization variationCategorization) throws TrainingException, UnsupportedEncodingException, SmartDQTaskAbruptException, ProductEventException {

        LOG.debug("Generating similarity matrix map");
        // The similarity map is built first because extraction reads it.
        Map<String, double[]> similarityMatrixMap = generateSimilarityMatrixMap(clusteredData, keyList, smartDQTaskListener);
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");

        // Matrix rows follow the iteration order of clusteredData keys, so row i belongs to this
        // list's key at index i.
        List<String> clusterDataKeyList = new ArrayList<>(clusteredData.keySet());
        variationCategorization.extractVariationRecordPairs(clusteredData, keyList, randomNumberGenerator,
                similarityMatrixMap, clusterDataKeyList, smartDQTaskListener);

        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");

    }

    /**
     * This method will return the index of the largest value in the array
     *
     * @param inputArray
     * @return largest element's index
     */
    static int findLargestIndex(double[] inputArray) {
        int index = -1;
        // Double.MIN_VALUE is the smallest positive double, so zero and negative entries are never
        // picked. Values of 1.0 or more are skipped. For {1.0, 0.4, 0.7} the result is 2. If
        // nothing qualifies, the result is -1.
        double largest = Double.MIN_VALUE;
        for (int i = 0; i < inputArray.length; i++) {
            if (inputArray[i] > largest && inputArray[i] < 1.0) {
                index = i;
                largest = inputArray[i];
            }
        }

        return index;
    }

    /**
     * This method will return the index of the smallest value in the array
     *
     * @param inputArray
     * @return smallest element's index
     */
    static int findSmallestIndex(double[] inputArray) {
        // Entries of 0.0 or less are skipped. For {0.0, 0.5, 0.3} the result is 2. An empty or
        // all-zero array gives -1.
        int index = -1;
        double smallest = Double.MAX_VALUE;
        for (int i = 0; i < inputArray.length; i++) {
            if (inputArray[i] < smallest && inputArray[i] > 0.0) {
                index = i;
                smallest = inputArray[i];
            }
        }

        return index;
    }

    /**
     * Calculates the similarity between two clusters
     *
     * @param firstVector
     * @param secondVector
     * @return similarity value
     */
    private static double getClusterSimilarity(boolean[] firstVector, boolean[] secondVector) {
        // Jaccard: positions true in both over positions true in either. For [T,F,F,F] against
        // [T,F,F,T] the result is 1/2 = 0.5. A null vector gives 0.0, and two vectors without a
        // true position give NaN.
        double intersection = 0.0;
        double union = 0.0;
        if ((firstVector != null) && (secondVector != null)) {
            if (firstVector.length != secondVector.length) {
                throw new IllegalArgumentException("Size of signatures should be the same");
            }

            for (int i = 0; i < firstVector.length; i++) {
                if (firstVector[i] && secondVector[i]) {
                    intersection = intersection + 1.0;
                }
                if (firstVector[i] || secondVector[i]) {
                    union = union + 1.0;
                }
            }
            return intersection / union;
        }
        return intersection;
    }

    /**
     * Generates similarity matrix which will be used for comparison against all
     * other clusters
     *
     * @param clusteredData
     * @param keyList
     * @param smartDQTaskListener
     * @return cluster id to similarity row map
     */
    private static Map<String, double[]> generateSimilarityMatrixMap(Map<String, List<DataMap>> clusteredData,
            List<String> keyList, SmartDQTaskListener smartDQTaskListener) throws TrainingException, SmartDQTaskAbruptException, ProductEventException {
        int percentageProgress = 10;
        Map<String, boolean[]> groupVectorMap = generateVectorsForAllClusters(clusteredData, keyList, smartDQTaskListener);
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
        Set<String> groupVectorKeySet = groupVectorMap.keySet();
        // The matrix is square, with one row and one column per cluster key, matching one vector
        // per cluster.
        double[][] similarityMatrix = new double[clusteredData.size()][clusteredData.size()];

        if (groupVectorKeySet.isEmpty()) {
            throw new VariationsException("No clusters created");
        } else {
            Map<String, double[]> clusterVectorMap = new LinkedHashMap<>();
            int i = 0;
            for (Map.Entry<String, boolean[]> suspectCluster : groupVectorMap.entrySet()) {
                // With 10 or more clusters, progress is reported every tenth of the clusters. For
                // 25 clusters the step is (int) 2.5 = 2. With fewer than 10, progress is reported
                // after every cluster but the first.
                if (groupVectorMap.size() >= 10) {
                    if (((i % (int) (0.1 * (groupVectorMap.size()))) == 0) && (i != 0)) {
                        percentageProgress += 2;
                        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
                    }
                } else {
                    if (i != 0) {
                        percentageProgress += 2;
                        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
                    }
                }

                if (!smartDQTaskListener.isCancelled()) {
                    String suspectClusterId = suspectCluster.getKey();
                    boolean[] suspectClusterVector = suspectCluster.getValue();
                    int j = 0;
                    for (Map.Entry<String, boolean[]> candidateCluster : groupVectorMap.entrySet()) {
                        boolean[] candidateClusterVector = candidateCluster.getValue();
                        // A cell holding 0.0 is treated as not yet computed. The mirrored write
                        // fills [j][i], so each pair is normally computed once. A true similarity
                        // of 0.0 is just computed again.
                        if (similarityMatrix[i][j] == 0.0) {
                            similarityMatrix[i][j] = getClusterSimilarity(suspectClusterVector, candidateClusterVector);
                            similarityMatrix[j][i] = similarityMatrix[i][j];
                        }
                        j++;
                    }
                    // The map stores the matrix row itself, not a copy, so later mirrored writes
                    // into this row show up in the map.
                    clusterVectorMap.put(suspectClusterId, similarityMatrix[i]);
                } else {
                    throw new SmartDQTaskAbruptException("Variation task cancelled");
                }
                i++;
            }

            return clusterVectorMap;
        }
    }

    /**
     * Gets all the clusters and generates vector for each record present in the
     * cluster
     *
     * @param clusteredData
     * @param keyList
     * @param smartDQTaskListener
     * @return Group clusters and vector map
     */
    private static Map<String, boolean[]> generateVectorsForAllClusters(Map<String, List<DataMap>> clusteredData,
            List<String> keyList, SmartDQTaskListener smartDQTaskListener) throws TrainingException, SmartDQTaskAbruptException {
        LOG.debug("Generating vectors for all clusters");
        // Only the keys matter here. putAll overwrites values, and every value is replaced by a
        // column index below.
        Map<String, Integer> ngramMap = new HashMap<>();

        for (String clusterKey : clusteredData.keySet()) {
            if (!smartDQTaskListener.isCancelled()) {
                // Records are joined with spaces and cut into bigrams (n = 2).
                Map<String, Integer> currentClusterNgramMap = SmartDqUtil.generateNgramMap(clusteredData.get(clusterKey),
                        keyList, " ", 2);
                ngramMap.putAll(currentClusterNgramMap);
            } else {
                throw new SmartDQTaskAbruptException("Variation task cancelled");
            }
        }

        int keyIndex = 0;
        // Each distinct bigram gets a column from 0 to size-1 in HashMap order. Replacing values
        // for existing keys is not a structural change, so iterating the key set while doing it is
        // allowed.
        for (String ngramValue : ngramMap.keySet()) {
            ngramMap.put(ngramValue, keyIndex);
            keyIndex++;
        }

        Map<String, boolean[]> groupVectorsMap = new LinkedHashMap<>();
        int mapSize = ngramMap.size();

        for (String clusterKey : clusteredData.keySet()) {
            if (!smartDQTaskListener.isCancelled()) {
                List<DataMap> singleCluster = clusteredData.get(clusterKey);
                // Every vector has one slot per distinct bigram across all clusters, so all
                // vectors have the equal length that getClusterSimilarity requires.
                boolean[] clusterVector = new boolean[mapSize];
                generateVectorForSingleCluster(ngramMap, singleCluster, keyList, clusterVector);
                groupVectorsMap.put(clusterKey, clusterVector);
            } else {
                throw new SmartDQTaskAbruptException("Variation task cancelled");
            }
        }
        return groupVectorsMap;
    }

    /**
     * Generates vector for a single cluster
     *
     * @param ngramKeys
     * @param singleCluster
     * @param keyList
     * @param clusterVector
     */
    private static void generateVectorForSingleCluster(Map<String, Integer> ngramKeys, List<DataMap> singleCluster,
            List<String> keyList, boolean[] clusterVector) {
        for (DataMap record : singleCluster) {
            String stringRecord = SmartDqUtil.getStringRecordFromMap(record, keyList, " ");
            for (int start = 0; start + 2 <= stringRecord.length(); start++) {
                String ngram = stringRecord.substring(start, start + 2);
                clusterVector[ngramKeys.get(ngram)] = true;
            }
        }
    }
}
