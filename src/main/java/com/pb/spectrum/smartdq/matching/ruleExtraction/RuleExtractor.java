package com.pb.spectrum.smartdq.matching.ruleExtraction;

import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;

/**
 * Turns a trained model, as Graphviz DOT text, into match-rule JSON.
 */
public interface RuleExtractor {
	String extractMatchRules(String modelViz, String ruleName, MatchRuleTrainerConfig matchRuleTrainerConfig) throws RuleExtractionException;
}
