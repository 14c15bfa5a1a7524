package com.pb.spectrum.smartdq.matching.matchrule.matchruleOptimization;

import com.g1.component.matcher.matchrule.ChildMatchRule;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is plain Old Java Object (POJO). The object will be used to store
 * the score and the examples of each branch.
 *
 */
public class MatchRuleBranchStatistics {
    /**
     * The class never derives countNum from the four outcome counts. Each counter starts at zero
     * and changes only through its own setter.
     */
    int        countNum         = 0;                                       // Total number of counts
    int        falsePositives   = 0;                                       // FP number of counts with false positive match
    int        truePositives    = 0;                                       // TP number of counts with true positive match
    int        falseNegatives   = 0;                                       // FN number of counts with false negative match
    int        trueNegatives    = 0;                                       // TN number of counts with true negative match
    // Set of examples belonging to the description of this branch
    List<TaggedDataPair> branchExamples   = new ArrayList<TaggedDataPair>();
    // Map of child match rules to a List of algorithm scores relative to each example.
    Map<ChildMatchRule, List<Double>> algorithmScores = new HashMap<ChildMatchRule, List<Double>>();
    
    /**
     * Returns the live map, not a copy. Changes made through it change this object's state.
     */
    public Map<ChildMatchRule, List<Double>> getAlgorithmScores() {
        return algorithmScores;
    }
    
    public void setAlgorithmScores(
                                   Map<ChildMatchRule, List<Double>> algorithmScores) {
    
        this.algorithmScores = algorithmScores;
    }
    
    public List<TaggedDataPair> getBranchExamples() {
    
        return branchExamples;
    }
    
    /**
     * Stores the given list by reference. Later changes to the caller's list show up here, and
     * null is kept as given.
     */
    public void setBranchExamples(List<TaggedDataPair> list) {
    
        this.branchExamples = list;
    }
    
    public int getTruePositives() {
    
        return truePositives;
    }
    
    public void setTruePositives(int truePositives) {
    
        this.truePositives = truePositives;
    }
    
    public int getFalseNegatives() {
    
        return falseNegatives;
    }
    
    public void setFalseNegatives(int falseNegatives) {
    
        this.falseNegatives = falseNegatives;
    }
    
    public int getTrueNegatives() {
    
        return trueNegatives;
    }
    
    public void setTrueNegatives(int trueNegatives) {
    
        this.trueNegatives = trueNegatives;
    }
    
    public int getCountNum() {
    
        return countNum;
    }
    
    public void setCountNum(int countNum) {
    
        this.countNum = countNum;
    }
    
    public int getFalsePositives() {
    
        return falsePositives;
    }
    
    public void setFalsePositives(int falsePositives) {
    
        this.falsePositives = falsePositives;
    }
}
