/*
 * Builds the training variation list for a set of clustered records. A VariationCategorization
 * sets up buckets from the key list and a fresh VariationFinderConfig, and supplies a random
 * generator from a fixed seed. One of two pair-extraction helpers, chosen by a shared algorithm
 * setting, then fills that categorization. The categorization turns its contents into a
 * VariationFinderResponse, whose list is de-duplicated and written back before the caller receives
 * it.
 */
package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.clustering.ClusterVariationAlgorithmConfiguration;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main class for variation extraction connects to all other adepts.
 *
 *
 */
public class VariationExtractorImpl implements VariationExtractor {
    private static final Log LOG = LogFactory.getLog(VariationExtractorImpl.class);
    private static final String VARIATION_ALGORITHM_MINHASH = "Minhash";
    private static final int SEED_FOR_RAND_INIT = 123;

    /**
     * This method creates the variations for the taggedAttributes list at the
     * grouped cluster.here It specifically concentrates on both the inter and
     * intra cluster.
     *
     * @param clusteredCorpus
     * @param keyList
     * @param smartDQTaskListener
     * @param matchRuleTrainerConfig
     * @return variation list.
     */
    @Override
    public VariationFinderResponse createVariations(Map<String, List<DataMap>> clusteredCorpus,
            List<String> keyList, SmartDQTaskListener smartDQTaskListener,
            MatchRuleTrainerConfig matchRuleTrainerConfig) throws TrainingException, IOException,
            SmartDQTaskAbruptException, ProductEventException {

        // The categorization object carries state across the next steps: the helpers write pairs
        // into it and getFinalVariationsList reads them back, so the same instance must be passed
        // to both.
        VariationCategorization variationCategorization = new VariationCategorization();
        VariationFinderConfig variationFinderConfig = new VariationFinderConfig();

        // Buckets must exist before the pair helpers run, because they add pairs through this
        // categorization.
        variationCategorization.initializeVariationBuckets(keyList, variationFinderConfig);
        // The seed is a constant, so the generator is requested with the same seed on every call.
        Random randomNumberGenerator = variationCategorization.initializeRandomObject(SEED_FOR_RAND_INIT);

        //Time calculation
        LOG.debug("Generating Variation Pairs");
        long startTime = System.currentTimeMillis();
        // Exact, case-sensitive match: only "Minhash" picks the Minhash helper, and any other
        // value, such as "minhash", falls through to the Jaccard helper.
        if (ClusterVariationAlgorithmConfiguration.variationAlgorithm.equals(VARIATION_ALGORITHM_MINHASH)) {
            VariationPairsExtractionHelperMinhash.getVariationPairs(clusteredCorpus, keyList, randomNumberGenerator, smartDQTaskListener,
                variationCategorization);
        } else {
            VariationPairsExtractionHelperJaccard.getVariationPairs(clusteredCorpus, keyList, randomNumberGenerator, smartDQTaskListener,
                variationCategorization);
        }
        long endTime = System.currentTimeMillis();
        // Multiplying by 1.0 makes the division floating point, so 2500 ms logs as 2.5 rather than
        // 2.
        LOG.debug(((endTime - startTime) * 1.0) / 1000
                + " Time taken by inter cluster");
        VariationFinderResponse variationFinderResponse = variationCategorization.getFinalVariationsList(
                clusteredCorpus, keyList, matchRuleTrainerConfig, variationFinderConfig);

        List<TaggedDataPair> variationsList;
        // A null list is replaced with an empty one so the stream below can run and the response
        // never carries null.
        if (variationFinderResponse.getVariationsList() != null) {
            variationsList = variationFinderResponse.getVariationsList();
        } else {
            variationsList = new ArrayList<>();
        }
        // Duplicates collapse according to TaggedDataPair's equals and hashCode, and the list
        // rebuilt from the set does not keep the earlier order.
        HashSet<TaggedDataPair> uniqueVariationsList = (HashSet<TaggedDataPair>) variationsList.stream().collect(Collectors.toSet());
        variationsList = uniqueVariationsList.stream().collect(Collectors.toList());
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
        LOG.debug("Total variatiions : " + variationsList.size());
        LOG.debug("Variations generation completed");
        // The response still holds the list with duplicates until this setter replaces it.
        variationFinderResponse.setVariationsList(variationsList);
        return variationFinderResponse;
    }

}
