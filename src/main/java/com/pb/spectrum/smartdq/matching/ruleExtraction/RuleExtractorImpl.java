/*
 * Converts a trained decision tree, given as graph description text, into a JSON match rule. The
 * text is parsed into nodes and edges. The edges are sorted with RuleComparator.edgesComparator
 * and assembled into a RuleTree rooted at node "0". RuleBuilder then emits one condition per
 * positive leaf path, and the conditions are wrapped in a single top-level rule and serialized
 * with Jackson.
 */
package com.pb.spectrum.smartdq.matching.ruleExtraction;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntityExt;
import com.g1.component.datasight.matcher.matchrule.MatchRuleException;
import com.g1.component.matcher.matchrule.MatchRule;
import com.g1.component.matcher.matchrule.ParentMatchRule;
import com.paypal.digraph.parser.GraphEdge;
import com.paypal.digraph.parser.GraphNode;
import com.paypal.digraph.parser.GraphParser;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleComparator;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleTree;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleExtractorImpl implements RuleExtractor {
	private static final Log LOG = LogFactory.getLog(RuleExtractorImpl.class);
	private static final String ROOT_KEY = "0";
	private RuleBuilder ruleBuilder;
	
	public void setRuleBuilder(RuleBuilder ruleBuilder) {
		this.ruleBuilder = ruleBuilder;
	}

	@Override
	public String extractMatchRules(String modelViz, String ruleName, MatchRuleTrainerConfig matchRuleTrainerConfig) throws RuleExtractionException {
		LOG.debug("Extracting rules from given content");
		// Null or empty input returns an empty string instead of JSON, and no parsing is done.
		if(modelViz == null || modelViz.isEmpty()) {
			LOG.debug("Input is empty string. Please check the input.");
			return "";
		}
		List<MatchRule> nodesList = new ArrayList<MatchRule>();
		GraphParser parser = createGraphParser(modelViz);
		Map<String, GraphNode> nodes = parser.getNodes();
        Map<String, GraphEdge> edges = parser.getEdges();
        Set<String> allEdges = edges.keySet();
        List<String> allEdgesList = new ArrayList<String>(allEdges);
        Collections.sort(allEdgesList, RuleComparator.edgesComparator);
		RuleTree root = initializeTreeNode(nodes);
		root = RuleTree.populateTree(nodes,edges,allEdgesList, root);
		try{
			List<List<Object>> path=new ArrayList<List<Object>>();
			// Resets the condition counter so numbering starts at Condition1 on each call. Any
			// failure while building or serializing is rethrown as RuleExtractionException.
			ruleBuilder.setIndex();
			ruleBuilder.buildMatchRule(root, path, 0, nodesList, matchRuleTrainerConfig);	
			MatchRuleEntityExt matchRuleEntityExt = getMatchRuleEntityExtObject(nodesList, ruleName);
			ObjectMapper objectMapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			String rulesJson = objectMapper.writeValueAsString(matchRuleEntityExt);
			LOG.debug("Extracted rules from given content");
			return rulesJson;
		}catch (Exception e) {
			throw new RuleExtractionException(e);
		}
	}
	
	/**
	 * The outer rule uses AnyTrue matching with Maximum scoring, so a pair matches if any
	 * extracted condition matches. When the tree has no positive leaves, the rule has no children.
	 */
	private MatchRuleEntityExt getMatchRuleEntityExtObject(List<MatchRule> nodesList, String ruleName) throws MatchRuleException {
		MatchRuleEntityExt matchRuleEntityExt = new MatchRuleEntityExt();
		matchRuleEntityExt.setName(ruleName);
		ParentMatchRule parentMatchRule = new ParentMatchRule();
		parentMatchRule.setThreshold(0.0);
		parentMatchRule.setChildren(nodesList);
		parentMatchRule.setName("Rule");
		parentMatchRule.setScoringMethod(ParentMatchRule.ScoringMethod.Maximum);
		parentMatchRule.setMatchingMethod(ParentMatchRule.MatchingMethod.AnyTrue);
		matchRuleEntityExt.setMatchRule(parentMatchRule);
		return matchRuleEntityExt;
	}
	
	/**
	 * Only the root node is set here; RuleTree.populateTree attaches its children afterwards.
	 */
	private RuleTree initializeTreeNode(Map<String, GraphNode> nodes) {
		RuleTree root = new RuleTree();
		root.node = nodes.get(ROOT_KEY);
		root.left = null;
		root.right = null;
		return root;
	}

	private GraphParser createGraphParser(String data) {
		InputStream stream = new ByteArrayInputStream(data.getBytes());
		GraphParser parser =new GraphParser(stream);
		return parser;
	}	
		
	
}
