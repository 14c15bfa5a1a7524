/*
 * Trains a Smile decision tree with the GINI split rule over numeric features and returns the tree
 * as DOT graph text. Each feature header becomes a numeric attribute, and a configured
 * simplification percentage of the row count decides which of two tree constructors is used. The
 * trained tree then predicts its own training rows, and those predictions are laid out beside the
 * given tags in a comma-separated dump.
 */
package com.pb.spectrum.smartdq.consolidation.rule;

import com.pb.spectrum.smartdq.matching.variationsfinder.VariationFinderConfig;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import smile.classification.DecisionTree;
import smile.data.Attribute;
import smile.data.NumericAttribute;

public class ConsolidationDecisionTreeTrainer implements ConsolidationModelTrainer {

    private static final Log LOG = LogFactory.getLog(ConsolidationDecisionTreeTrainer.class);

    /**
     * Treated as a percentage of the training rows; being static, it is shared by every instance
     * and overwritten on each training call.
     */
    private static int RULE_SIMPLIFICATION_FACTOR = 0;

    @Override
    public String trainModel(double[][] featureMap, int[] tags, List<String> featureHeaders) {
        DecisionTree tree = null;
        String[] featureNames = new String[featureHeaders.size()];
        featureNames = featureHeaders.toArray(featureNames);

        RULE_SIMPLIFICATION_FACTOR = VariationFinderConfig.getRuleSimplificationFactor();

        Attribute[] attributes = new Attribute[featureNames.length];
        for (int i = 0; i < featureNames.length; i++) {
            attributes[i] = new NumericAttribute(featureNames[i]);
        }
        // Rounded share of the rows, e.g. factor 10 with 40 tags gives 10*40/100 = 4, passed as
        // the extra size argument; factor 1 with 40 tags gives 0.4, which rounds to 0 and takes
        // the plain constructor, as factor 0 always does.
        if (Math.round((float) RULE_SIMPLIFICATION_FACTOR * tags.length / 100) < 1) {
            tree = new DecisionTree(attributes, featureMap, tags, 5, DecisionTree.SplitRule.GINI);
        } else {
            try {
                tree = new DecisionTree(attributes, featureMap, tags, 5, Math.round((float) RULE_SIMPLIFICATION_FACTOR * tags.length / 100), DecisionTree.SplitRule.GINI);
            } catch (IllegalArgumentException iae) {
                LOG.error("Model training - IllegalArgumentException - " + iae.getMessage());
                throw iae;
            } catch (Exception e) {
                LOG.error("Model training - Exception - " + e.getMessage());
                throw e;
            }
        }
        // These predictions come from the rows the tree was trained on, so they show training fit
        // only.
        int[] trainingPredictions = tree.predict(featureMap);
        printFeatures(featureMap, tags, featureHeaders, trainingPredictions);
        return tree.dot();
    }

    /**
     * Builds a header row of feature names plus UserTag and PredictedTag, then one comma-separated
     * line per row; each row is read as wide as the first, and tags and predictions must be as
     * long as the rows.
     */
    private static void printFeatures(double[][] featureMaps, int[] tags, List<String> featureHeaders, int[] trainingPredictions) {
        String featureLog = "Printing Features\n\n";
        for (int i = 0; i < featureHeaders.size(); i++) {
            featureLog += featureHeaders.get(i) + ",";
        }
        featureLog += "UserTag,";
        featureLog += "PredictedTag";
        for (int i = 0; i < featureMaps.length; i++) {
            featureLog += "\n";
            for (int j = 0; j < featureMaps[0].length; j++) {
                featureLog += featureMaps[i][j] + ",";
            }
            featureLog += tags[i] + ",";
            featureLog += trainingPredictions[i];
        }
    }
}
