/*
 * Walks a decision tree and turns each root-to-leaf path that ends in class 1 into a
 * ParentMatchRule whose children are averaged. buildMatchRule records each node's split text and
 * branch side in the shared path list as it recurses depth first. At a positive leaf,
 * buildParentMatchRule parses every split on the path into a ChildMatchRule. A per-thread counter,
 * reset by setIndex, numbers the resulting conditions.
 */
package com.pb.spectrum.smartdq.matching.ruleExtraction;

import com.g1.component.matcher.matchrule.Algorithm;
import com.g1.component.matcher.matchrule.ChildMatchRule;
import com.g1.component.matcher.matchrule.MatchRule;
import com.g1.component.matcher.matchrule.ParentMatchRule;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleTree;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.DataImputationType;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleBuilder {
	private static final Log LOG = LogFactory.getLog(RuleBuilder.class);
	/**
	 * Counts the conditions built so far on this thread. It stays unset until setIndex runs, and
	 * buildParentMatchRule unboxes it, so setIndex must be called on the same thread before each
	 * build.
	 */
	private ThreadLocal<Integer> index = new ThreadLocal<>();
	
	public void setIndex() {
		index.set(0);
	}

	/**
	 * path holds one entry per depth: node id, split text, and whether this node is its parent's
	 * Left or Right child. Entries an earlier sibling branch left after pathLen are pushed back by
	 * the insert and never read, because only the first pathLen entries are used.
	 */
	public void buildMatchRule(RuleTree root, List<List<Object>> path,  int pathLen, List<MatchRule> nodesList, MatchRuleTrainerConfig matchRuleTrainerConfig) throws RuleExtractionException {
		if(root == null)
			return;
		List<Object> pathdetails = new ArrayList<Object>();
		pathdetails.add(root.node.getId());
		String[] vals;
		// Only the label text before "<br/>" is used. Every "<" is stripped first and then "&le;"
		// is restored as "<=". For example, "<Name_Jaro &le; 85.5" becomes "Name_Jaro <= 85.5".
		String val = (String) root.node.getAttribute("label");
		vals =val.split("<br/>");
		vals[0] = vals[0].replace("<", "");
		vals[0] = vals[0].replace("&le;","<=");
		pathdetails.add(vals[0]);
		try{
		if(root.isLeft) {
			pathdetails.add("Left");
		} else {
			pathdetails.add("Right");	
		}
		
		} catch(NullPointerException e)	{
			LOG.error(e);
			throw new RuleExtractionException(e);
		}
		path.add(pathLen, pathdetails);
		pathLen++;
		// Leaves whose label is anything other than exactly "<class = 1>" yield no rule, so
		// non-matching paths are dropped.
		if(root.left == null && root.right == null){
			if(root.node.getAttribute("label").equals("<class = 1>")){
				ParentMatchRule parentNode = buildParentMatchRule(path, pathLen, matchRuleTrainerConfig);
				nodesList.add(parentNode);
			}
		} else { 
			buildMatchRule(root.left, path, pathLen, nodesList, matchRuleTrainerConfig);
			buildMatchRule(root.right, path, pathLen, nodesList, matchRuleTrainerConfig);
		}
	}
	
	private ParentMatchRule buildParentMatchRule(List<List<Object>> path, int pathLen, MatchRuleTrainerConfig matchRuleTrainerConfig) {
		ParentMatchRule parent = new ParentMatchRule();
		// The first condition is named Condition1 and later ones OR Condition2, OR Condition3 and
		// so on, matching the AnyTrue outer rule that joins them.
		if(index.get() == 0){
			parent.setName("Condition"+(index.get()+1));
		} else {
			parent.setName("OR Condition"+(index.get()+1));	
		}
		
		parent.setThreshold(0.0);
		List<MatchRule> childrenMatchRules = new ArrayList<MatchRule>();
		// The leaf is skipped, so a path of pathLen nodes gives pathLen-1 children. The side
		// stored at node i+1 tells which branch of node i was taken, and a Right branch negates
		// the split. Example: "Phone_Exact <= 72.4" taken right becomes "Phone_Exact > 72.4",
		// giving threshold "72.4", operation ">", field "Phone" and algorithm "Exact"; the field
		// is everything before the last underscore.
		for(int i=0; i<pathLen-1; i++) {
			String splitValue = (String) path.get(i).get(1);
			if(path.get(i+1).get(2)== "Right") {
				splitValue = splitValue.replace("<=", ">");
			}
			String[] value = new String[2];
			String threshold = splitValue.substring(splitValue.lastIndexOf(" ") + 1, splitValue.length());
			String val = splitValue.substring(0, splitValue.lastIndexOf(" "));
			String operation  =val.substring(val.lastIndexOf(" ")+1, val.length());	
			String algo = val.substring(0, val.lastIndexOf(" "));
			value[1] = algo.substring(algo.lastIndexOf("_") + 1, algo.length());
			value[0] = algo.substring(0, algo.lastIndexOf("_"));
			ChildMatchRule childNode = getChildMatchRule(value, operation, threshold, i, matchRuleTrainerConfig);
			childrenMatchRules.add(childNode);
			parent.addChild(childNode);
		}
		parent.setScoringMethod(ParentMatchRule.ScoringMethod.Average);
		parent.setChildren(childrenMatchRules);
		index.set(index.get() + 1);
		return parent;
	}
	
	private ChildMatchRule getChildMatchRule(String[] value, String operation, String threshold, int index, MatchRuleTrainerConfig matchRuleTrainerConfig) {
		ChildMatchRule childMatchRule = new ChildMatchRule();
		Algorithm algorithm = new Algorithm();
		algorithm.setName(value[1]);
		String thresholdLocalized = null;
		 // Split values are read in the default locale's notation, so where its decimal separator
		 // is a comma, "72,4" becomes "72.4" before Double.parseDouble.
		 char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		// If decimalSeparator is not a period, then replace it with period .
		if (decimalSeparator != '.') {
			thresholdLocalized = threshold.replaceAll(String.valueOf(decimalSeparator), ".");
		} else {
			thresholdLocalized = threshold;
		}
		// The threshold is rounded to a whole score; for 72.4 the weight is 72/100 = 0.72, and the
		// child threshold set below is 72.
		algorithm.setWeight(Math.round(Double.parseDouble(thresholdLocalized))/100.0);
		algorithm.setOptions(new HashMap<String, String>());
		childMatchRule.setAlgorithms(Arrays.asList(algorithm));
		if(index == 0)
			childMatchRule.setSuspectField(value[0]);
		else
			childMatchRule.setSuspectField("AND "+value[0]);
		childMatchRule.setThreshold(Math.round(Double.parseDouble(thresholdLocalized)));
		// The configuration needs an entry for every field named in the tree. Imputation types
		// other than the two below leave the missing data method unchanged.
		DataImputationType dataImputationType = matchRuleTrainerConfig.getDataImputationType().get(value[0]);
		if(dataImputationType.equals(DataImputationType.NullAsMatch)){
			childMatchRule.setMissingDataMethod(ChildMatchRule.MissingDataMethod.CountAs100);
		} else if(dataImputationType.equals(DataImputationType.NullAsNonMatch)){
			childMatchRule.setMissingDataMethod(ChildMatchRule.MissingDataMethod.CountAs0);
		}
		if(operation.equalsIgnoreCase(">")){
			childMatchRule.setMatchWhenNotTrue(false);
			childMatchRule.setScoringMethod(ChildMatchRule.ScoringMethod.Maximum);
		} else if (operation.equalsIgnoreCase("<=")) {
			childMatchRule.setMatchWhenNotTrue(true);
			if(index != 0){
				childMatchRule.setSuspectField("AND NOT "+value[0]);
			} else {
				childMatchRule.setSuspectField("NOT "+childMatchRule.getSuspectField());
			}
			childMatchRule.setScoringMethod(ChildMatchRule.ScoringMethod.Maximum);
		} else {		   	
				LOG.error("Condition not supported for operation "+operation);
		}
		return childMatchRule;
	}
}
