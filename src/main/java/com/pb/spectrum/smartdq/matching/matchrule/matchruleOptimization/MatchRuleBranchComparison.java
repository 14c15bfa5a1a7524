/*
 * Reads a match rule from JSON, runs each top-level branch through optimizeBranch and writes the
 * rule back with only the kept branches. optimizeBranch may drop NOT conditions, raise thresholds
 * and drop whole branches. Each of these steps is judged by getStatistics, which replays the
 * branch over every pair tagged Match or NonMatch and counts true and false positives and
 * negatives. getScore compares a field's two values with the condition's algorithm. getField
 * recovers the plain field name from the label that optimizeBranch writes.
 */
package com.pb.spectrum.smartdq.matching.matchrule.matchruleOptimization;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntityExt;
import com.g1.component.matcher.matchrule.ChildMatchRule;
import com.g1.component.matcher.matchrule.MatchRule;
import com.g1.component.matcher.matchrule.ParentMatchRule;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.TasksConstants;
import com.pb.spectrum.smartdq.matching.common.AlgorithmList;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.matchrule.ModelTrainerConstants;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;
import com.pb.spectrum.smartdq.matching.variationsfinder.VariationFinderConfig;

/**
 * Scores each branch (OR condition) of an extracted match rule against the tagged pairs and
 * simplifies the rule as the VariationFinderConfig switches say. A branch matches a pair when all
 * its conditions hold; a condition holds when its algorithm scores the field at or above its
 * threshold, or below it for a NOT condition.
 */
public class MatchRuleBranchComparison {
    private static final Log LOG = LogFactory.getLog(MatchRuleBranchComparison.class);
    private static final String AND = "AND ";
    private static final String NOT = "NOT ";
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Returns the rule in the same JSON form, or an empty string when it cannot be read or written.
     */
    public String getOptimizedMatchRule(String matchRuleJson, List<TaggedDataPair> taggedDataPairList, SmartDQTaskListener smartDQTaskListener)
            throws SmartDQTaskAbruptException {
        try {
            MatchRuleEntityExt matchRuleEntityExt = objectMapper.readValue(matchRuleJson, MatchRuleEntityExt.class);
            List<MatchRule> branches = new ArrayList<>();
            for (MatchRule branch : matchRuleEntityExt.getMatchRule().getChildren()) {
                if (smartDQTaskListener.isCancelled()) {
                    throw new SmartDQTaskAbruptException(TasksConstants.TRAINING_TASK_CANCELLED);
                }
                // Every branch is cast to ParentMatchRule; any other child type raises
                // ClassCastException, which the generic catch turns into an empty result.
                ParentMatchRule parentMatchRule = (ParentMatchRule) branch;
                if (optimizeBranch(parentMatchRule, taggedDataPairList)) {
                    branches.add(parentMatchRule);
                }
            }
            // Kept branches are renamed in order as "Condition1", "OR Condition2", "OR
            // Condition3", so dropped branches leave no gap in the numbering.
            for (int i = 0; i < branches.size(); i++) {
                ((ParentMatchRule) branches.get(i)).setName((i == 0 ? "" : "OR ") + "Condition" + (i + 1));
            }
            matchRuleEntityExt.getMatchRule().setChildren(branches);
            return objectMapper.writeValueAsString(matchRuleEntityExt);
        } catch (SmartDQTaskAbruptException e) {
            // Rethrown on its own so that the generic catch below does not turn a cancellation
            // into an empty result.
            throw e;
        } catch (Exception e) {
            LOG.error("Match rule optimisation failed", e);
            return "";
        }
    }

    /**
     * Applies the switches to one branch and says whether it stays in the rule.
     */
    private boolean optimizeBranch(ParentMatchRule branch, List<TaggedDataPair> taggedDataPairList) throws UnsupportedEncodingException {
        List<ChildMatchRule> conditions = new ArrayList<>();
        branch.getChildren().forEach(child -> conditions.add((ChildMatchRule) child));
        if (VariationFinderConfig.isRemoveNot()) {
            // Loops over a copy because conditions shrinks inside the loop. Each NOT condition is
            // judged against the conditions left so far, so earlier removals affect later
            // decisions. A NOT condition that is the branch's only remaining condition is never
            // removed.
            for (ChildMatchRule condition : new ArrayList<>(conditions)) {
                if (condition.isMatchWhenNotTrue()) {
                    List<ChildMatchRule> without = new ArrayList<>(conditions);
                    without.remove(condition);
                    // A NOT condition goes when the branch matches no more non-matches without it.
                    if (!without.isEmpty() && getStatistics(without, taggedDataPairList).getFalsePositives()
                            <= getStatistics(conditions, taggedDataPairList).getFalsePositives()) {
                        conditions.remove(condition);
                    }
                }
            }
        }
        MatchRuleBranchStatistics statistics = getStatistics(conditions, taggedDataPairList);
        if (VariationFinderConfig.isAdjustThresholds() && statistics.getTruePositives() > 0) {
            // Each threshold rises to the lowest score of a true match of the branch, which keeps
            // every true match and drops as many non-matches as it can.
            for (ChildMatchRule condition : conditions) {
                if (!condition.isMatchWhenNotTrue()) {
                    // scores.get(i) and getBranchExamples().get(i) belong to the same pair,
                    // because getStatistics appends them together. Taking the maximum means a
                    // threshold only rises: with threshold 80 and a lowest true-match score of
                    // 87.6 it becomes 87, and with a lowest score of 72 it stays 80.
                    double lowest = Double.MAX_VALUE;
                    List<Double> scores = statistics.getAlgorithmScores().get(condition);
                    for (int i = 0; i < scores.size(); i++) {
                        if (statistics.getBranchExamples().get(i).getFinalPrediction() == Prediction.Match) {
                            lowest = Math.min(lowest, scores.get(i));
                        }
                    }
                    condition.setThreshold(Math.max(condition.getThreshold(), Math.floor(lowest)));
                }
            }
            // Recomputed because the raised thresholds change which pairs the branch matches.
            statistics = getStatistics(conditions, taggedDataPairList);
        }
        if (VariationFinderConfig.isRemoveMatchCount() && statistics.getTruePositives() == 0) {
            return false;
        }
        // A branch left with one condition is dropped when it has fewer true positives than the
        // cutoff; with cutoff 5, 3 true positives remove it and 5 keep it.
        if (VariationFinderConfig.isRemoveSingleSubBranch() && conditions.size() == 1
                && statistics.getTruePositives() < VariationFinderConfig.getRemoveSingleCutoffValue()) {
            return false;
        }
        for (int i = 0; i < conditions.size(); i++) {
            ChildMatchRule condition = conditions.get(i);
            // Labels become "City", "AND Name", "AND NOT Zip" and so on. getField strips these
            // prefixes first, so labels from an earlier run do not pile up and the scores still
            // read the plain field.
            condition.setSuspectField((i == 0 ? "" : AND) + (condition.isMatchWhenNotTrue() ? NOT : "") + getField(condition));
        }
        branch.setChildren(new ArrayList<>(conditions));
        // A branch with no conditions left is dropped as well.
        return !conditions.isEmpty();
    }

    /**
     * The branch's counts over the tagged pairs, its matched pairs and each condition's scores of
     * them.
     */
    private MatchRuleBranchStatistics getStatistics(List<ChildMatchRule> conditions, List<TaggedDataPair> taggedDataPairList)
            throws UnsupportedEncodingException {
        MatchRuleBranchStatistics statistics = new MatchRuleBranchStatistics();
        // Every condition gets a score list up front, so the threshold step finds an empty list
        // rather than null when the branch matches no pair.
        conditions.forEach(condition -> statistics.getAlgorithmScores().put(condition, new ArrayList<>()));
        for (TaggedDataPair taggedDataPair : taggedDataPairList) {
            Prediction prediction = taggedDataPair.getFinalPrediction();
            if (prediction != Prediction.Match && prediction != Prediction.NonMatch) {
                continue;
            }
            boolean matches = true;
            List<Double> scores = new ArrayList<>();
            for (ChildMatchRule condition : conditions) {
                double score = getScore(condition, taggedDataPair);
                scores.add(score);
                // A condition holds when "score at or above threshold" differs from its NOT flag.
                // With threshold 80, a score of 85 passes a plain condition and fails a NOT one,
                // and a score of 70 does the reverse. An empty condition list matches every
                // decided pair.
                matches = matches && (score >= condition.getThreshold()) != condition.isMatchWhenNotTrue();
            }
            if (matches) {
                statistics.setCountNum(statistics.getCountNum() + 1);
                statistics.getBranchExamples().add(taggedDataPair);
                for (int i = 0; i < conditions.size(); i++) {
                    statistics.getAlgorithmScores().get(conditions.get(i)).add(scores.get(i));
                }
            }
            if (prediction == Prediction.Match) {
                if (matches) {
                    statistics.setTruePositives(statistics.getTruePositives() + 1);
                } else {
                    statistics.setFalseNegatives(statistics.getFalseNegatives() + 1);
                }
            } else if (matches) {
                statistics.setFalsePositives(statistics.getFalsePositives() + 1);
            } else {
                statistics.setTrueNegatives(statistics.getTrueNegatives() + 1);
            }
        }
        return statistics;
    }

    private double getScore(ChildMatchRule condition, TaggedDataPair taggedDataPair) throws UnsupportedEncodingException {
        String field = getField(condition);
        String first = String.valueOf(taggedDataPair.getTaggedData1().get(field));
        String second = String.valueOf(taggedDataPair.getTaggedData2().get(field));
        List<String> nullValues = Arrays.asList(ModelTrainerConstants.NULL_VALUES);
        if (nullValues.contains(first) || nullValues.contains(second)) {
            // A missing value on either side scores 100 under CountAs100 and 0 otherwise, so with
            // threshold 80 it passes a plain condition only under CountAs100.
            return condition.getMissingDataMethod() == ChildMatchRule.MissingDataMethod.CountAs100 ? 100 : 0;
        }
        // Only the condition's first algorithm is used, looked up by name in AlgorithmList.
        return AlgorithmList.algoNameToAlgoInstanceMap.get(condition.getAlgorithms().get(0).getName()).compare(first, second);
    }

    private static String getField(ChildMatchRule condition) {
        String field = condition.getSuspectField();
        // Removes "AND " and then "NOT ", in the order optimizeBranch builds them, so "AND NOT
        // Zip" gives "Zip".
        if (field.startsWith(AND)) {
            field = field.substring(AND.length());
        }
        return field.startsWith(NOT) ? field.substring(NOT.length()) : field;
    }
}
