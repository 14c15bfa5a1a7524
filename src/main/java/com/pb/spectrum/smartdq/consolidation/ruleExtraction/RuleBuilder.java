/*
 * Walks a decision tree whose node labels hold split conditions, and turns each root-to-leaf path
 * ending in a class-1 leaf into a scored consolidation IfExpression. Each split is parsed into
 * field, feature type, operator and threshold. It is then mapped onto encoded feature values and
 * tested against a search index of tagged features, by counting how many positive-label documents
 * still match the conditions gathered so far. Weak or ambiguous Length, Rank and Frequency splits
 * are re-decided from fetched records. Per-path state lives on BobRuleTrainerConfig and is reset
 * for each path; setClient and setIndex must run first.
 */
package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.g1.component.consolidation.Action;
import com.g1.component.consolidation.IfExpression;
import com.g1.component.consolidation.expressionevaluator.AndExpression;
import com.g1.component.consolidation.expressionevaluator.BatchExpression;
import com.g1.component.consolidation.expressionevaluator.ExpressionFactory;
import com.g1.component.consolidation.expressionevaluator.OrExpression;
import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.search.BoolQuery;
import com.pb.spectrum.component.api.persistence.index.search.BoolQueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Range;
import com.pb.spectrum.component.api.persistence.index.search.RangeBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleTree;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureTypes;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationInitializationConfig;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureLength;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureRank;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreConverter;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreException;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreIndexConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class creates BOB rule based on threshold
 * 
 */
public class RuleBuilder {
	private static final Log LOG = LogFactory.getLog(RuleBuilder.class);
	
	private static final double FREQUENCY_THRESHOLD = 0.2;
	/**
	 * Encoded value 0.5 in the length and rank feature sets; getLengthExpression and
	 * getRankExpression both test for it and re-tune whenever a split maps to it.
	 */
	private static final double LENGTH_THRESHOLD = 0.5;
	private static final double MIN_LENGTH_THRESHOLD = 0.0;
	private static final double BLANK_THRESHOLD = -1.0;
	private static final double ZSCORE_THRESHOLD = 0.5;
	/**
	 * A one-hot or IsEmpty split keeps a condition only when its threshold is on the matching side
	 * of 0.5: at or above it for > and >=, at or below it for < and <=. Otherwise the incoming
	 * expression, null here, is kept.
	 */
	private static final double HOTENCODING_THRESHOLD = 0.5;
	private static final double FEATURE_IMPORTANCE_THRESHOLD = 0.1;
	
	/**
	 * Candidate encoded values per feature type; getMappedFeatures keeps those on the true side of
	 * a split, and the builders' switches map -1 to isEmpty.
	 */
	private static final double[] lengthFeatures = new double[] {-1.0, 0.0, 0.5, 1.0};
	private static final double[] frequencyFeatures = new double[] {-1.0, 0.0, 1.0};
	private static final double[] rankFeatures = new double[] {-1.0, 0.0, 0.5, 1.0};
	private static final double[] hotEncodingFeatures = new double[] {0.0, 1.0};
	

	/**
	 * DecimalFormat is not thread-safe, so each thread gets its own. Locale.ROOT fixes the
	 * separator to '.', so 0.5 formats as "0.5" and 1.0 as "1", the exact strings the feature
	 * switches match.
	 */
	private static final ThreadLocal<DecimalFormat> roundToSingleDecimal = ThreadLocal.withInitial(() -> new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT)));

	/**
	 * Per-thread rule counter, advanced once per class-1 path; it holds null on any thread where
	 * setIndex has not run.
	 */
	private ThreadLocal<Integer> index = new ThreadLocal<>();
	
	/**
	 * Search client behind every count and fetch; it must be set before buildBobRule reaches a
	 * class-1 leaf, since that is where the first query runs.
	 */
	private Client client;
	
	/**
	 * Set client
	 * @param client
	 */
	public void setClient(Client client) {
		this.client = client;
	}
	/**
	 * Set index
	 */
	public void setIndex() {
		// Resets only the calling thread's counter; other threads keep their own values.
		this.index.set(0);
	}

	/**
	 * This method builds Bob Rule
	 */
	public void buildBobRule(RuleTree root, List<List<Object>> path, int pathLen, List<ScoreIfExpression> ifExpressionList, BobRuleTrainerConfig bobRuleTrainerConfig) throws BobRuleExtractionException {

		// A missing child ends that branch of the recursion, so a node with one child still visits
		// it and returns here for the other.
		if (root == null) {
			return;
		}

		// Each path entry is [node id, first label line, optional second label line, "Left" or
		// "Right"]. A two-line split node therefore gives four items and a one-line leaf three,
		// and readers look for the direction at index 3 or 2 to match.
		List<Object> pathDetails = new ArrayList<Object>();
		pathDetails.add(root.node.getId());

		String val = (String) root.node.getAttribute("label");
		// Example: the label <Name_Length &le; 0.25<br/>v 0.3> yields "Name_Length <= 0.25" and "v
		// 0.3", while the leaf label <class = 1> yields the single value "class = 1>".
		String[] vals = val.split("<br/>");

		// The "<" is stripped before "&le;" becomes "<=", so the new operator survives. Swapping
		// these two lines would strip it again.
		vals[0] = vals[0].replace("<", ""); // 1st value
		vals[0] = vals[0].replace("&le;", "<=");

		pathDetails.add(vals[0]);

		if (vals.length > 1) {
			vals[1] = vals[1].replace(">", "");
			pathDetails.add(vals[1]); // 2nd value
		}

		// A NullPointerException raised while reading the direction is logged and rethrown as the
		// checked BobRuleExtractionException.
		try {
			if (root.isLeft){
				pathDetails.add("Left");
			}
			else{
				pathDetails.add("Right");
			}
		} catch (NullPointerException e) {
			LOG.error(e);
			throw new BobRuleExtractionException(e);
		}

		// add(index, element) inserts rather than replaces, so older entries at or past pathLen
		// shift right. Only positions below pathLen describe the current path, and every reader
		// stops there.
		path.add(pathLen, pathDetails);
		pathLen++;

		if (root.left == null && root.right == null) {// leaf node
			// Only a leaf whose raw label is exactly <class = 1> becomes a rule; any other leaf
			// ends the branch and adds nothing.
			if (root.node.getAttribute("label").equals("<class = 1>")) {
				printBobRule(path, pathLen);
				IfExpression ifExpression = new IfExpression();
				ScoreBatchExpression scoreBatch = buildParentBobRule(path, pathLen, bobRuleTrainerConfig);
				// totalScore stays 0 when no split on the path was accepted, and then no rule is
				// emitted for this leaf.
				if (scoreBatch.totalScore > 0){
					ifExpression.setCondition(scoreBatch.condition);

					//Set up action
					Action action = new Action();
					// The action copies the target column onto itself with "Yes" as its data-type
					// setting, so emitted rules differ only in their condition and score.
					action.setBuildFromField(bobRuleTrainerConfig.targetColumnName);
					action.setBuildToField(bobRuleTrainerConfig.targetColumnName);
					action.setBuildFromDataType("Yes");
					ifExpression.addAction(action);

					// set score along with the expression
					ScoreIfExpression scoreIfExpression = new ScoreIfExpression(scoreBatch.totalScore, ifExpression);

					ifExpressionList.add(scoreIfExpression);
				}
			}
		} else {
			// Both subtrees write into the same path list starting at the same depth. The right
			// subtree's inserts push the left subtree's stale entries further right, but those
			// entries are never read.
			buildBobRule(root.left, path, pathLen, ifExpressionList, bobRuleTrainerConfig);
			buildBobRule(root.right, path, pathLen, ifExpressionList, bobRuleTrainerConfig);
		}
	}

	private void printBobRule(List<List<Object>> path, int pathLen) {
		LOG.debug("Printing BOB Rule");
		String bobRule = null;

		// Joins the conditions of every split level with " && ". The stored text always reads "<="
		// and becomes ">" when the next level down is a right child. Example: a root "A_Length <=
		// 0.5" with a right-child leaf logs "A_Length > 0.5".
		for (int level = 0; level < pathLen - 1; level++) {
			List<Object> objLevel = path.get(level);
			List<Object> objNxtLevel = path.get(level + 1);

			String rule = (String) objLevel.get(1);
			// A leaf entry has no second label line, so its direction sits at index 2; a split
			// node's direction sits at index 3.
			if (((String) objNxtLevel.get(1)).contains("class = 1")) {
				if (objNxtLevel.get(2).equals("Right"))
					rule = rule.replace("<=", ">");

			} else {
				if (objNxtLevel.get(3).equals("Right"))
					rule = rule.replace("<=", ">");
			}

			if (bobRule == null) {
				bobRule = rule;
			} else {
				bobRule = bobRule + " && " + rule;
			}
		}
		LOG.debug("BobRule: " + bobRule);
	}

	private ScoreBatchExpression buildParentBobRule(List<List<Object>> path, int pathLen, BobRuleTrainerConfig bobRuleTrainerConfig) {
		// The finished condition has the shape OR(AND(AND(accepted conditions))).
		BatchExpression parent = ExpressionFactory.or();

		double totalScore = 0;
		// The OR always has exactly one child, an empty AND, and the append after the loop reaches
		// it with get(0).
		((OrExpression) parent).addExpression(ExpressionFactory.and());

		BatchExpression subExpressions = ExpressionFactory.and();

		// Fresh maps for each path. terms and ranges collect every tried split in insertion order,
		// and getFeatureData relies on that order to drop the newest term.
		bobRuleTrainerConfig.setTerms(new LinkedHashMap<String, Object>());
		bobRuleTrainerConfig.setRanges(new LinkedHashMap<String, Range>());
		// This map must be emptied before getTotalPositiveCount runs, because that call fills it
		// with Label_<target> = "1" for all later counts on this path.
		bobRuleTrainerConfig.setPositiveTargetTerm(new HashMap<String, Object>());
		// Denominator for every getTrueRatio on this path. If no document is positive, each ratio
		// is 0/0, which is NaN, and it fails every > test.
		bobRuleTrainerConfig.setTotalPositiveCount(getTotalPositiveCount(bobRuleTrainerConfig));

		// Reset so the score reflects only conditions accepted on this path.
		bobRuleTrainerConfig.setLastPositiveCount(0L);

		// The last path entry is the leaf, so only split levels become conditions; the direction
		// of level i is read from level i+1, as in printBobRule.
		for (int i = 0; i < pathLen - 1; i++) {
			Object splitValue = path.get(i).get(1);
			Object splitScoreValue = path.get(i).get(2);
			
			if (((String) path.get(i + 1).get(1)).contains("class = 1")) {
				// Compared by reference. This matches because buildBobRule stores the "Right"
				// literal itself, and Java interns string literals.
				if (path.get(i + 1).get(2) == "Right") {
					splitValue = ((String) splitValue).replace("<=", ">");
				}
			} else {
				if (path.get(i + 1).get(3) == "Right") {
					splitValue = ((String) splitValue).replace("<=", ">");
				}
			}
			
			// Worked split: "First_Name_Length > 0.25" gives threshold "0.25", operation ">",
			// value[0] "First_Name" and value[1] "Length", because the cuts are at the last space
			// and the last underscore. A line lacking two spaces or an underscore makes substring
			// throw.
			String[] value = new String[2];
			String splitValueStr = (String) splitValue;
			
			String threshold = splitValueStr.substring(splitValueStr.lastIndexOf(" ") + 1);
			String fieldAlgoOperation = (splitValueStr.substring(0, splitValueStr.lastIndexOf(" ")));
			String operation = fieldAlgoOperation.substring(fieldAlgoOperation.lastIndexOf(" ") + 1);
			String fieldAlgo = fieldAlgoOperation.substring(0, fieldAlgoOperation.lastIndexOf(" "));
			value[1] = fieldAlgo.substring(fieldAlgo.lastIndexOf("_") + 1);
			value[0] = fieldAlgo.substring(0, fieldAlgo.lastIndexOf("_"));
			
			// Feature importance is the last space-separated token of the second label line. If
			// the node had no second line, index 2 holds the direction string, and Double.valueOf
			// throws NumberFormatException.
			String scoreValueStr = (String) splitScoreValue;
			String scoreValue = scoreValueStr.substring(scoreValueStr.lastIndexOf(" ") + 1);
			double fieldFeatureImportance = Double.valueOf(scoreValue);

			BatchExpression childNode = null;
			// Each builder returns a one-entry map from true ratio to candidate expression;
			// childNode is passed as null, and builders that return it unchanged produce no
			// condition.
			Map<Double, BatchExpression> nodeDetails = getChildExpression(value, operation, threshold, i, childNode, bobRuleTrainerConfig);
			if(nodeDetails != null && !nodeDetails.isEmpty()){
				for(Entry<Double, BatchExpression> node: nodeDetails.entrySet()){
					double trueRatio = node.getKey();
					childNode = node.getValue();
					
					LOG.debug(" FieldFeatureImportance - " + fieldFeatureImportance);
					LOG.debug(" TrueRatio - " + trueRatio);
					
					// A condition is kept only if its expression exists, its ratio beats the
					// configured trueRatio, and the tree gave the split an importance above 0.01.
					// Example with a configured 0.6: ratio 0.8 with importance 0.2 is kept, while
					// ratio 0.8 with importance 0.005 is dropped.
					if (childNode != null && trueRatio > ConsolidationInitializationConfig.trueRatio && fieldFeatureImportance > 0.01) {
						((AndExpression) subExpressions).addExpression(childNode);
						// Overwritten, not summed: the score ends as the lastPositiveCount left
						// when the last condition was accepted. getTrueRatio sets that count from
						// all terms and ranges so far, and retune results leave it unchanged.
						totalScore = bobRuleTrainerConfig.getLastPositiveCount();
					}
				}
			}
		}
		((AndExpression) ((OrExpression) parent).getSubExpressions().get(0)).getSubExpressions().add(subExpressions);
		// Advanced once per built rule. The unboxing needs setIndex() to have run on this thread
		// first; otherwise the ThreadLocal yields null.
		this.index.set(this.index.get() + 1);
		
		ScoreBatchExpression scoreBatchExpression = new ScoreBatchExpression();
		scoreBatchExpression.totalScore = totalScore;
		scoreBatchExpression.condition = parent;
		return scoreBatchExpression;
	}

	private Map<Double, BatchExpression> getChildExpression(String value[], String operation, String threshold, int index, BatchExpression childNode, BobRuleTrainerConfig bobRuleTrainerConfig) {
		// isNumeric comes from inputFieldsDataType. A field missing from that map yields null, and
		// unboxing it throws NullPointerException.
		boolean isNumeric = getInputFieldType(value[0], bobRuleTrainerConfig);
		return getBobOperator(value, operation, threshold, isNumeric, childNode, bobRuleTrainerConfig);
	}

	private Boolean getInputFieldType(String fieldName, BobRuleTrainerConfig bobRuleTrainerConfig) {
		return bobRuleTrainerConfig.inputFieldsDataType.get(fieldName);
	}

	private Map<Double, BatchExpression> getBobOperator(String value[], String operation, String threshold, boolean isNumeric, BatchExpression selectedOperator, BobRuleTrainerConfig bobRuleTrainerConfig) {
		Map<Double, BatchExpression> nodeDetails;

		// Dispatches on the text after the field's last underscore. Any unknown suffix is treated
		// as a one-hot category, so value[1] is then the category value itself. A non-numeric
		// threshold makes Double.valueOf throw NumberFormatException.
		switch (value[1]) {

		case "Frequency":
			nodeDetails = getFrequencyExpression(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;

		case "Length":
			nodeDetails = getLengthExpression(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;

		case "Absolute":
			nodeDetails = getExpressionTypeZScoreAbsolute(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;

		case "Rank":
			nodeDetails = getRankExpression(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;
			
		case "IsEmpty":
			nodeDetails = getIsEmptyExpression(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;

		default:
			nodeDetails = getExpressionTypeHotEncoding(value, operation, Double.valueOf(threshold), isNumeric, bobRuleTrainerConfig, selectedOperator);
			break;
		}

		return nodeDetails;
	}

	private Map<Double, BatchExpression> getExpressionTypeHotEncoding(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		// build map
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();

		String field = values[0];
		String value = values[1];

		// Example: "Country_US > 0.5" maps to [1.0] and "Country_US <= 0.5" to [0.0]. Only the
		// first mapped value is stored, and an empty mapping, such as "> 1.0", makes get(0) throw.
		List<Double> featuresMappedForRule = getMappedFeatures(operation, threshold, hotEncodingFeatures);

		String featureName = values[0] + "_" + values[1];
		// A one-hot column already on this path returns the incoming expression, null from
		// buildParentBobRule, so a repeated split adds nothing.
		if (bobRuleTrainerConfig.getTerms().containsKey(featureName)) {
			nodeDetails.put(0.0, selectedOperator);
			return nodeDetails;
		} else {
			// The term is stored before getTrueRatio so the count includes it. It stays in the
			// shared map even if this condition is later rejected, so deeper levels are counted
			// with it.
			bobRuleTrainerConfig.getTerms().put(featureName, featuresMappedForRule.get(0));

			trueRatio = getTrueRatio(bobRuleTrainerConfig);

			// Example: "> 0.5" gives equals(Country, "US") and "<= 0.5" gives notEquals. "<= 0.7"
			// passes neither threshold test and keeps the incoming expression.
			switch (operation) {
			case ">":
			case ">=":
				if (threshold >= HOTENCODING_THRESHOLD)
					selectedOperator = ExpressionFactory.equals(field, value, false, isNumeric);
				break;
			case "<":
			case "<=":
				if (threshold <= HOTENCODING_THRESHOLD)
					selectedOperator = ExpressionFactory.notEquals(field, value, false, isNumeric);
				break;
			default:
				selectedOperator = null;
			}

		}
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

	
	private Map<Double, BatchExpression> getIsEmptyExpression(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		// build map
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();

		String field = values[0];
		String value = values[1];

		// Reuses the 0/1 value set; the value handed to the factory below is the "IsEmpty" suffix
		// text itself.
		List<Double> featuresMappedForRule = getMappedFeatures(operation, threshold, hotEncodingFeatures);

		String featureName = values[0] + "_" + values[1];
		if (bobRuleTrainerConfig.getTerms().containsKey(featureName)) {
			nodeDetails.put(0.0, selectedOperator);
			return nodeDetails;
		} else {
			bobRuleTrainerConfig.getTerms().put(featureName, featuresMappedForRule.get(0));

			trueRatio = getTrueRatio(bobRuleTrainerConfig);

			// > or >= with a threshold of at least 0.5 gives isNotEmpty, and < or <= with at most
			// 0.5 gives isEmpty; other combinations keep the incoming expression.
			switch (operation) {
			case ">":
			case ">=":
				if (threshold >= HOTENCODING_THRESHOLD)
					selectedOperator = ExpressionFactory.isNotEmpty(field, value, false, isNumeric);
				break;
			case "<":
			case "<=":
				if (threshold <= HOTENCODING_THRESHOLD)
					selectedOperator = ExpressionFactory.isEmpty(field, value, false, isNumeric);
				break;
			default:
				selectedOperator = null;
			}

		}
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

	private Map<Double, BatchExpression> getLengthExpression(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();

		String field = values[0];

		// Example: "> 0.75" maps to [1.0], "> 0.25" to [0.5, 1.0] and "<= 0.25" to [-1.0, 0.0].
		// Several values are narrowed by resolveMultiFeatures, which may also leave none.
		List<Double> featuresMappedForRule = getMappedFeatures(operation, threshold, lengthFeatures); 
		LOG.debug("Mapped Length feature - " + featuresMappedForRule);
		if(featuresMappedForRule == null || featuresMappedForRule.size() == 0){
			LOG.debug("Rule can't be mapped to any Length Feature - Field - " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
		}
		else {
			if(featuresMappedForRule.size() > 1){ // resolve Multi features
				LOG.debug("Rule mapped to multiple Length features - " + featuresMappedForRule + " \t - Field " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
				featuresMappedForRule = resolveMultiFeatures(featuresMappedForRule, bobRuleTrainerConfig, values);
			}
		}
		
		// After multi-feature resolution
		if(featuresMappedForRule.size() == 1){
			String featureName = values[0] + "_" + values[1];
			// The absolute column holds raw lengths and is read only when the model is re-tuned.
			String absoluteFeatureName = values[0] + "_" + ConsolidationFeatureTypes.LENGTH_ABSOLUTE.getFeature();
			
			if (bobRuleTrainerConfig.getTerms().containsKey(featureName)) {
				nodeDetails.put(0.0, selectedOperator);
				return nodeDetails;
			}
			
			bobRuleTrainerConfig.getTerms().put(featureName, featuresMappedForRule.get(0));
			
			// A mapped 0.5 is never used directly; records are fetched and re-tuned to choose
			// longest or shortest. The term was just stored, but getFeatureData drops it as the
			// newest entry.
			if(featuresMappedForRule.contains(LENGTH_THRESHOLD)){
				List<Map<String, String>> searchList = getFeatureData(bobRuleTrainerConfig, featureName, absoluteFeatureName);
				return retuneLengthModel(searchList, absoluteFeatureName, bobRuleTrainerConfig.targetColumnName, field, isNumeric);
			}
			
			trueRatio = getTrueRatio(bobRuleTrainerConfig);
			
			// A single value whose ratio falls below the configured trueRatio is re-tuned rather
			// than dropped.
			if(trueRatio < ConsolidationInitializationConfig.trueRatio){
				List<Map<String, String>> searchList = getFeatureData(bobRuleTrainerConfig, featureName, absoluteFeatureName);
				return retuneLengthModel(searchList, absoluteFeatureName, bobRuleTrainerConfig.targetColumnName, field, isNumeric);
			}
			double featureValue = featuresMappedForRule.get(0);
			// Comparing formatted text avoids exact double tests: 1.0 gives "1", 0.0 gives "0" and
			// -1.0 gives "-1".
			String featureString = roundToSingleDecimal.get().format(featureValue);
			switch (featureString) {

				case "1": // Longest
					selectedOperator = ExpressionFactory.longest(field, isNumeric); 
					break;

				case "0": // Shortest
					selectedOperator = ExpressionFactory.shortest(field, isNumeric);
					break;

				case "-1": // IsEmpty
					selectedOperator = ExpressionFactory.isEmpty(field, null, true, isNumeric);
					break;
					
				case "0.5": // Not Empty
					LOG.debug("Tagging for field - " + field + " \t doesn't correspond to any of BOB Length feature. It's neither longest not Shortest rather Intermediate. So mapping it to Not Empty.");
					selectedOperator = ExpressionFactory.isNotEmpty(field, null, true, isNumeric);
					break;
					
				default:
					System.out.println("Not possible - Length feature - " + featureString);
					
			}

		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

	private Map<Double, BatchExpression> retuneLengthModel(List<Map<String, String>> searchList, String absoluteFeatureName, String targetName, String field, Boolean isNumeric) {
		
		// Counts are summed across every group, and the final ratio is taken against positives
		// among the fetched records only, not the path-wide positive total.
		int totalTargetPositiveCount = 0;
		int longestCount = 0;
		int shortestCount = 0;
		int blankCount = 0;
		double trueRatio = 0.0;
		
		BatchExpression selectedOperator = null;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		
		 // Matches the label column that getFeatureData fetches and getTotalPositiveCount counts.
		 targetName = "Label_" +  targetName;
		
		Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = new HashMap<String, ConsolidationFeatureGroup>();
		try {
			// If conversion fails, the stack trace is printed and the empty map stays, so all
			// counts stay 0 and (0.0, null) is returned.
			consolidationFeatureGroups = ConsolidationStoreConverter.convertIndexDataToConsolidationFeatures(searchList);
		} catch (ConsolidationStoreException e) {
			e.printStackTrace();
		}

		for (ConsolidationFeatureGroup consolidationFeatureGroup : consolidationFeatureGroups.values()) {
			if(consolidationFeatureGroup == null){
				continue;
			}
			Map<String, DataMap> featureRecords = consolidationFeatureGroup.getFeatureRecords();
			// A new length feature for each group, so longest and shortest are judged within that
			// group's own lengths.
			ConsolidationFeatureLength lengthFeature = new ConsolidationFeatureLength();
			List<Integer> lengths = new ArrayList<Integer>();
			Set<String> positiveKeys = new HashSet<String>();
			Map<String, Integer> keyFeatureMap = new HashMap<String, Integer>();
			 
			for (Entry<String, DataMap> entryMap : featureRecords.entrySet()) {
				DataMap collectionMap = entryMap.getValue();
				if (collectionMap != null && !collectionMap.isEmpty()) {
					String primaryKey = entryMap.getKey();	
					for(Entry<String, Object> record: collectionMap.entrySet()){
						String column = record.getKey();
						// String.valueOf turns a null cell into "null", which getIntegerValue
						// reads as 0.
						String value = String.valueOf(record.getValue());
						// The label column is matched ignoring case, but its value must be exactly
						// the text "1".
						if(column.equalsIgnoreCase(targetName) && value.equals("1")){
							totalTargetPositiveCount++;
							positiveKeys.add(primaryKey);
						}
						
						if(column.equalsIgnoreCase(absoluteFeatureName)){
							lengths.add(getIntegerValue(value));
							keyFeatureMap.put(primaryKey, getIntegerValue(value));
						}
						
					}
				}
			}
			
			// The feature must take in all of the group's lengths before getValue grades any
			// single one.
			lengthFeature.evaluateValues(lengths);
			
			for(Entry<String, Integer> entry: keyFeatureMap.entrySet()){
				String primaryKey = entry.getKey();
				int length = entry.getValue();
				
				// Only positive records are graded: "1" counts as longest, "0" as shortest and
				// "-1" as blank.
				if(positiveKeys.contains(primaryKey)){
					Object featureValue = lengthFeature.getValue(length);
					if(featureValue.toString().contentEquals("1")) longestCount++;
					else if(featureValue.toString().contentEquals("0")) shortestCount++;
					else if(featureValue.toString().contentEquals("-1")) blankCount++;
				}
			}
		}
		
		// Example: 10 positives with 6 graded longest and 3 shortest select longest at ratio 0.6.
		// A tie, including no data at all, returns (0.0, null), which buildParentBobRule rejects.
		if(longestCount > shortestCount){
			trueRatio = (double)longestCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.longest(field, isNumeric);
		}
		else if(shortestCount > longestCount){
			trueRatio = (double)shortestCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.shortest(field, isNumeric);
		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}
	
	/**
	 * Same flow as retuneLengthModel, over rank values read as doubles and graded by
	 * evaluateFeature into highest and lowest.
	 */
	private Map<Double, BatchExpression> retuneRankModel(List<Map<String, String>> searchList, String absoluteFeatureName, String targetName, String field, Boolean isNumeric) {
		int totalTargetPositiveCount = 0;
		int highestCount = 0;
		int lowestCount = 0;
		int blankCount = 0;
		
		double trueRatio = 0.0;
		
		BatchExpression selectedOperator = null;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		
		 targetName = "Label_" +  targetName;
		
		Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = new HashMap<String, ConsolidationFeatureGroup>();
		try {
			consolidationFeatureGroups = ConsolidationStoreConverter.convertIndexDataToConsolidationFeatures(searchList);
		} catch (ConsolidationStoreException e) {
			e.printStackTrace();
		}

		for (ConsolidationFeatureGroup consolidationFeatureGroup : consolidationFeatureGroups.values()) {
			Map<String, DataMap> featureRecords = consolidationFeatureGroup.getFeatureRecords();
			ConsolidationFeatureRank rankFeature = new ConsolidationFeatureRank();
			List<Double> ranks = new ArrayList<Double>();
			Set<String> positiveKeys = new HashSet<String>();
			Map<String, Double> keyFeatureMap = new HashMap<String, Double>();
			 
			for (Entry<String, DataMap> entryMap : featureRecords.entrySet()) {
				DataMap collectionMap = entryMap.getValue();
				if (collectionMap != null && !collectionMap.isEmpty()) {
					String primaryKey = entryMap.getKey();	
					for(Entry<String, Object> record: collectionMap.entrySet()){
						String column = record.getKey();
						String value = String.valueOf(record.getValue());
						if(column.equalsIgnoreCase(targetName) && value.equals("1")){
							totalTargetPositiveCount++;
							positiveKeys.add(primaryKey);
						}
						
						if(column.equalsIgnoreCase(absoluteFeatureName)){
							ranks.add(getDoubleValue(value));
							keyFeatureMap.put(primaryKey, getDoubleValue(value));
						}
						
					}
				}
			}
			
			rankFeature.evaluateValues(ranks);
			
			for(Entry<String, Double> entry: keyFeatureMap.entrySet()){
				String primaryKey = entry.getKey();
				double rank = entry.getValue();
				if(positiveKeys.contains(primaryKey)){
					Object featureValue = rankFeature.evaluateFeature(rank);
					if(featureValue.toString().contentEquals("1")) highestCount++;
					else if(featureValue.toString().contentEquals("0")) lowestCount++;
					else if(featureValue.toString().contentEquals("-1")) blankCount++;
				}
			}
		}
		
		// Highest wins when it outnumbers lowest and lowest in the reverse case; a tie returns
		// (0.0, null).
		if(highestCount > lowestCount){
			trueRatio = (double)highestCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.highest(field, isNumeric);
		}
		else if(lowestCount > highestCount){
			trueRatio = (double)lowestCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.lowest(field, isNumeric);
		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}
	
	private Map<Double, BatchExpression> retuneFrequencyModel(List<Map<String, String>> searchList, String absoluteFeatureName, String targetName, String field, Boolean isNumeric) {
		int totalTargetPositiveCount = 0;
		int mostCommonCount = 0;
		int blankCount = 0;
		double trueRatio = 0.0;
		
		BatchExpression selectedOperator = null;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		
		 targetName = "Label_" +  targetName;
		
		Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = new HashMap<String, ConsolidationFeatureGroup>();
		try {
			consolidationFeatureGroups = ConsolidationStoreConverter.convertIndexDataToConsolidationFeatures(searchList);
		} catch (ConsolidationStoreException e) {
			e.printStackTrace();
		}

		for (ConsolidationFeatureGroup consolidationFeatureGroup : consolidationFeatureGroups.values()) {
			if(consolidationFeatureGroup == null || consolidationFeatureGroup.getFeatureRecords() == null){
				continue;
			}
			Map<String, DataMap> featureRecords = consolidationFeatureGroup.getFeatureRecords();
			List<Integer> frequencies = new ArrayList<Integer>();
			Set<String> positiveKeys = new HashSet<String>();
			Map<String, Integer> keyFeatureMap = new HashMap<String, Integer>();
			// Highest absolute frequency within this group. Because most-common also needs a
			// maximum above 1, a group whose frequencies are all 0 or 1 counts no most-common
			// record.
			int maxFrequency = 0;
			
			for (Entry<String, DataMap> entryMap : featureRecords.entrySet()) {
				DataMap collectionMap = entryMap.getValue();
				if (collectionMap != null && !collectionMap.isEmpty()) {
					String primaryKey = entryMap.getKey();	
					for(Entry<String, Object> record: collectionMap.entrySet()){
						String column = record.getKey();
						String value = String.valueOf(record.getValue());
						if(column.equalsIgnoreCase(targetName) && value.equals("1")){
							totalTargetPositiveCount++;
							positiveKeys.add(primaryKey);
						}
						
						if(column.equalsIgnoreCase(absoluteFeatureName)){
							int frequency = getIntegerValue(value);
							frequencies.add(frequency);
							keyFeatureMap.put(primaryKey, frequency);
							if(frequency > maxFrequency){
								maxFrequency = frequency;
							}
						}
						
					}
				}
			}
			
			for(Entry<String, Integer> entry: keyFeatureMap.entrySet()){
				String primaryKey = entry.getKey();
				int frequency = entry.getValue();
				if(positiveKeys.contains(primaryKey)){
					// Example: frequencies 4, 4, 2 and 0, all positive, count two most-common and
					// one blank; the record with 2 counts as neither.
					if(frequency == maxFrequency && maxFrequency > 1) mostCommonCount++;
					else if(frequency == 0) blankCount++;
				}
			}
		}
		
		// More most-common than blank gives mostCommon, more blank gives isEmpty, and a tie
		// returns (0.0, null). Ratios divide by all positives seen across groups.
		if(mostCommonCount > blankCount){
			trueRatio = (double)mostCommonCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.mostCommon(field, null, true, isNumeric, false); 
		}
		else if(blankCount > mostCommonCount){
			trueRatio = (double)blankCount/totalTargetPositiveCount;
			selectedOperator = ExpressionFactory.isEmpty(field, null, true, isNumeric);
		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

	private Integer getIntegerValue(String value) {
		// Non-parsable text, including "null" from a missing cell, becomes 0.
		if(NumberUtils.isParsable(value)){
			return NumberUtils.createInteger(value);
		}
		return 0;
	}
	
	private Double getDoubleValue(String value) {
		// Non-parsable text becomes 0.0, so missing ranks are graded as value 0.0.
		if(NumberUtils.isParsable(value)){
			return NumberUtils.createDouble(value);
		}
		return 0.0;
	}

	private List<Map<String, String>> getFeatureData(BobRuleTrainerConfig bobRuleTrainerConfig, String featureName, String absoluteFeatureName) {
		String projectId = bobRuleTrainerConfig.getProjectId();
		String indexName = ConsolidationStoreIndexConfig.getIndexName(projectId, ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES_TAGGED.name());
		List<Query> mustList = new ArrayList<Query>();
		Map<String, Object> terms = bobRuleTrainerConfig.getTerms();
		Map<String, Range> ranges = bobRuleTrainerConfig.getRanges();
		
		List<String> sourceFields = new ArrayList<String>();
		// Fetches identity, label, the encoded feature and its raw absolute column, which the
		// retune methods read.
		sourceFields.add("CollectionNumber");
		sourceFields.add("primary_key");
		sourceFields.add("Label_" + bobRuleTrainerConfig.targetColumnName);
		sourceFields.add(featureName);
		sourceFields.add(absoluteFeatureName);
		
		addTermsToQueryList(mustList, terms);
		// terms is a LinkedHashMap, and the caller has just appended the current feature after
		// checking it was absent, so removing the last query drops exactly that term. The fetch is
		// filtered by earlier path conditions but not by this split or by the positive label.
		mustList.remove(mustList.size()-1);
		// Ranges are added only after the removal, so the removed element is always a term.
		addRangesToQueryList(mustList, ranges);
		
		List<Map<String, String>> searchList = executeSearchQuery(mustList, indexName, sourceFields);
		
		return searchList;
	}
	
	private void addRangesToQueryList(List<Query> mustList, Map<String, Range> ranges) {
		// Each range becomes its own must clause; a null or empty map adds nothing.
		if(ranges != null && !ranges.isEmpty()){
			for(Entry<String, Range> rangeEntry: ranges.entrySet()){
				Map<String, Range> range = new HashMap<String, Range>();
				range.put(rangeEntry.getKey(), rangeEntry.getValue());
				QueryBuilder queryBuilder = QueryBuilder.builder();
				queryBuilder.ranges(range);
				Query query = new Query(queryBuilder);
				mustList.add(query);
			}
		}
	}

	private void addTermsToQueryList(List<Query> mustList, Map<String, Object> terms) {
		// Each term becomes its own must clause; a null or empty map adds nothing.
		if(terms != null && !terms.isEmpty()){
			for(Entry<String, Object> termEntry: terms.entrySet()){
				Map<String, Object> term = new HashMap<String, Object>();
				term.put(termEntry.getKey(), termEntry.getValue());
				QueryBuilder queryBuilder = QueryBuilder.builder();
				queryBuilder.term(term);
				Query query = new Query(queryBuilder);
				mustList.add(query);
			}
		}
	}

	private double getTrueRatio(BobRuleTrainerConfig bobRuleTrainerConfig) {
		long featurePositiveCount = 0;
		featurePositiveCount = getFeatureCount(bobRuleTrainerConfig);
		// Example: 30 positives matching every term and range so far, out of 50 positives in
		// total, gives 0.6. Only a ratio above the configured trueRatio updates lastPositiveCount,
		// which later becomes the rule score.
		double trueRatio = (double)featurePositiveCount/bobRuleTrainerConfig.getTotalPositiveCount();
		if(trueRatio > ConsolidationInitializationConfig.trueRatio){
			bobRuleTrainerConfig.setLastPositiveCount(featurePositiveCount);
		}
		return trueRatio;
	}

	/**
	 * Narrows the mapped features using their positive-target document counts
	 * @param featuresMappedForRule
	 * @param bobRuleTrainerConfig
	 * @param values
	 * @return
	 */
	private List<Double> resolveMultiFeatures(List<Double> featuresMappedForRule, BobRuleTrainerConfig bobRuleTrainerConfig, String[] values) { 
		String featureName = values[0] + "_" + values[1];
		List<Integer> indexesToRemove = new ArrayList<Integer>();
		long currentCount = 0;
		int currentIndex = 0;
		
		LOG.debug("Resolve MultiFeatures - " + featuresMappedForRule);
		
		// Each candidate is counted against the positive target alone, ignoring earlier path
		// conditions. Zero counts are removed. The first nonzero count becomes the reference; a
		// later count that matches or beats it removes the reference entry and becomes the new
		// reference, otherwise it removes itself. Example: [-1.0, 0.0] with counts 5 and 8 leaves
		// [0.0]; counts 8 and 5 leave [-1.0].
		for(int i = 0; i < featuresMappedForRule.size(); i++){
			long featureCount = getFeatureValueCount(bobRuleTrainerConfig, featureName, featuresMappedForRule.get(i));
			
			if(featureCount > 0){
				if(currentCount == 0){
					currentCount = featureCount;
					currentIndex = i;
				}
				else if(featureCount >= currentCount){
					indexesToRemove.add(currentIndex);
					currentCount = featureCount;
					currentIndex = i;
				}
				else{
					indexesToRemove.add(i);
				}
			}
			else{
				indexesToRemove.add(i);
			}
		}
		
		
		LOG.debug("Indexes to Remove - " + indexesToRemove);
		
		// Indexes are removed from the highest down, so each still points at its original entry.
		// Callers build a condition only if exactly one entry remains.
		indexesToRemove.sort(Collections.reverseOrder());
		for(int indexToRemove: indexesToRemove){
			LOG.debug("Remove Index - " + indexToRemove);
			LOG.debug("FeatureMappedRule Length - " + featuresMappedForRule.size());
			if(indexToRemove < featuresMappedForRule.size())
				featuresMappedForRule.remove(indexToRemove);
		}
		
		return featuresMappedForRule;
	}

	private long getFeatureCount(BobRuleTrainerConfig bobRuleTrainerConfig ) {
		long positiveCount = 0;
		// The positive label comes first, then the path's terms in insertion order, then the
		// ranges; working on copies leaves the shared maps unchanged.
		Map<String, Object> terms = new LinkedHashMap<>();
		terms.putAll(bobRuleTrainerConfig.getPositiveTargetTerm());
		terms.putAll(bobRuleTrainerConfig.getTerms());
		Map<String, Range> ranges = new LinkedHashMap<String, Range>();
		ranges.putAll(bobRuleTrainerConfig.getRanges());
		positiveCount = getSearchQueryCount(bobRuleTrainerConfig.getProjectId(), terms, ranges);
		LOG.debug("Positive Count is - " + positiveCount);
		return positiveCount;
	}
	
	
	private long getFeatureValueCount(BobRuleTrainerConfig bobRuleTrainerConfig, String featureName, Double featureValue) {
		long positiveCount = 0;
		Map<String, Object> term = new HashMap<>();
		term.putAll(bobRuleTrainerConfig.getPositiveTargetTerm());
		term.put(featureName, featureValue);
		// Null ranges add no range clause, so only the positive label and this one encoded value
		// filter the count.
		positiveCount = getSearchQueryCount(bobRuleTrainerConfig.getProjectId(), term, null);
		return positiveCount;
	}
	
	
	private long getTotalPositiveCount(BobRuleTrainerConfig bobRuleTrainerConfig) {
		long totalCount = 0;
		// Counts documents whose Label_<target> equals the string "1", then records that term in
		// positiveTargetTerm so every later count on this path is limited to positives.
		String labelName = "Label_" + bobRuleTrainerConfig.targetColumnName;
		Map<String, Object> term = new HashMap<String, Object>();
		term.put(labelName, "1");
		
		String indexName = ConsolidationStoreIndexConfig.getIndexName(bobRuleTrainerConfig.getProjectId(), ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES_TAGGED.name());
		List<Query> mustList = new ArrayList<Query>();
		addTermsToQueryList(mustList, term);
		
		totalCount = executeCountQuery(mustList, indexName);
		
		bobRuleTrainerConfig.getPositiveTargetTerm().putAll(term);
		
		LOG.debug("Total Count for QueryMap - " + term + " \t - is - " + totalCount);
		
		return totalCount;
	}
	
	private long getSearchQueryCount(String projectId, Map<String, Object> terms, Map<String, Range> ranges) {
		long docCount = 0;
		// All terms and ranges are ANDed as must clauses against the project's tagged-features
		// index.
		String indexName = ConsolidationStoreIndexConfig.getIndexName(projectId, ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES_TAGGED.name());
		List<Query> mustList = new ArrayList<Query>();
		addTermsToQueryList(mustList, terms);
		addRangesToQueryList(mustList, ranges);
		
		docCount = executeCountQuery(mustList, indexName);
		
		LOG.debug("Total Count for terms - " + terms + " \t - Ranges - " + ranges + " \t - is - " + docCount);
		
		return docCount;
	}

	private long executeCountQuery(List<Query> mustList, String indexName) {
		BoolQueryBuilder boolQueryBuilder = BoolQueryBuilder.builder();
		boolQueryBuilder.must(mustList);
		BoolQuery boolQuery = new BoolQuery(boolQueryBuilder);
		QueryBuilder finalQueryBuilder = QueryBuilder.builder();
		finalQueryBuilder.boolQuery(boolQuery);
		Query finalQuery = new Query(finalQueryBuilder);
		SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
		Search search = new Search(searchBuilder);
		// The type name is the index name plus "_type"; the count needs client to have been set.
		SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
		return client.getIndexDocCount(searchRequest);
	}
	
	private List<Map<String, String>> executeSearchQuery(List<Query> mustList, String indexName, List<String> sourceFields) {
		BoolQueryBuilder boolQueryBuilder = BoolQueryBuilder.builder();
		boolQueryBuilder.must(mustList);
		BoolQuery boolQuery = new BoolQuery(boolQueryBuilder);
		QueryBuilder finalQueryBuilder = QueryBuilder.builder();
		finalQueryBuilder.boolQuery(boolQuery);
		Query finalQuery = new Query(finalQueryBuilder);
		
		SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
		searchBuilder.sourceFields(sourceFields);
		// At most 10000 hits are requested, so a retune sees no more than that many records.
		searchBuilder.size(10000);
		
		Search search = new Search(searchBuilder);
		SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
		SearchResults searchResults = client.search(searchRequest);
		List<Map<String, String>> searchList = searchResults.getCandidates();
		return searchList;
	}

	private Map<Double, BatchExpression> getFrequencyExpression(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		String field = values[0];
		// Example: "> 0.5" maps to [1.0], "<= 0.5" to [-1.0, 0.0] and "> -0.5" to [0.0, 1.0]. With
		// no 0.5 value in this set, only a low ratio triggers a retune.
		List<Double> featuresMappedForRule = getMappedFeatures(operation, threshold, frequencyFeatures);
		LOG.debug("Mapped Frequency feature - " + featuresMappedForRule);
		if(featuresMappedForRule == null || featuresMappedForRule.size() == 0){
			LOG.debug("Rule can't be mapped to any Frequency Feature - Field - " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
		}
		else {
			if(featuresMappedForRule.size() > 1){ // resolve Multi features
				LOG.debug("Rule mapped to multiple Frequency features - " + featuresMappedForRule + " \t - Field " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
				featuresMappedForRule = resolveMultiFeatures(featuresMappedForRule, bobRuleTrainerConfig, values);
			}
		}
		
		// After multi-feature resolution
		if(featuresMappedForRule.size() == 1){
			String featureName = values[0] + "_" + values[1];
			String absoluteFeatureName = values[0] + "_" + ConsolidationFeatureTypes.FREQUENCY_ABSOLUTE.getFeature();
			
			if (bobRuleTrainerConfig.getTerms().containsKey(featureName)) {
				nodeDetails.put(0.0, selectedOperator);
				return nodeDetails;
			}
			
			bobRuleTrainerConfig.getTerms().put(featureName, featuresMappedForRule.get(0));
			
			trueRatio = getTrueRatio(bobRuleTrainerConfig);
			
			// A ratio below the configured trueRatio re-decides between mostCommon and isEmpty
			// from fetched records.
			if(trueRatio < ConsolidationInitializationConfig.trueRatio){
				List<Map<String, String>> searchList = getFeatureData(bobRuleTrainerConfig, featureName, absoluteFeatureName);
				return retuneFrequencyModel(searchList, absoluteFeatureName, bobRuleTrainerConfig.targetColumnName, field, isNumeric);
			}
			
			double featureValue = featuresMappedForRule.get(0);
			String featureString = roundToSingleDecimal.get().format(featureValue);
			
			// 1 gives mostCommon, 0 gives isNotEmpty and -1 gives isEmpty.
			switch (featureString) {

				case "1": // Most Common value
					selectedOperator = ExpressionFactory.mostCommon(field, null, true, isNumeric, false); 
					break;

				case "0": // IsNotEmpty
					selectedOperator = ExpressionFactory.isNotEmpty(field, null, true, isNumeric);
					break;

				case "-1": // IsEmpty
					selectedOperator = ExpressionFactory.isEmpty(field, null, true, isNumeric);
					break;
					
				default:
					System.out.println("Not possible - Frequency feature - " + featureString);
					
			}

		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}
	
	private Map<Double, BatchExpression> getRankExpression(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		String field = values[0];
		
		// Same value set and flow as length: a mapped 0.5 always re-tunes, and low ratios re-tune
		// as well.
		List<Double> featuresMappedForRule = getMappedFeatures(operation, threshold, rankFeatures); 
		LOG.debug("Mapped Rank feature - " + featuresMappedForRule);
		if(featuresMappedForRule == null || featuresMappedForRule.size() == 0){
			LOG.debug("Rule can't be mapped to any Rank Feature - Field - " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
		}
		else {
			if(featuresMappedForRule.size() > 1){ // resolve Multi features
				LOG.debug("Rule mapped to multiple Rank features - " + featuresMappedForRule + " \t - Field " + field + " \t - Operation - " + operation + " \t - Threshold - " + threshold);
				featuresMappedForRule = resolveMultiFeatures(featuresMappedForRule, bobRuleTrainerConfig, values);
			}
		}
		
		// After multi-feature resolution
		if(featuresMappedForRule.size() == 1){
			String featureName = values[0] + "_" + values[1];
			String absoluteFeatureName = values[0] + "_" + ConsolidationFeatureTypes.RANK_ABSOLUTE.getFeature();
			
			if (bobRuleTrainerConfig.getTerms().containsKey(featureName)) {
				nodeDetails.put(0.0, selectedOperator);
				return nodeDetails;
			}
			
			bobRuleTrainerConfig.getTerms().put(featureName, featuresMappedForRule.get(0));
			
			// LENGTH_THRESHOLD serves as the 0.5 test for rank values too.
			if(featuresMappedForRule.contains(LENGTH_THRESHOLD)){
				List<Map<String, String>> searchList = getFeatureData(bobRuleTrainerConfig, featureName, absoluteFeatureName);
				return retuneRankModel(searchList, absoluteFeatureName, bobRuleTrainerConfig.targetColumnName, field, isNumeric);
			}
			
			trueRatio = getTrueRatio(bobRuleTrainerConfig);
			
			if(trueRatio < ConsolidationInitializationConfig.trueRatio){
				List<Map<String, String>> searchList = getFeatureData(bobRuleTrainerConfig, featureName, absoluteFeatureName);
				return retuneRankModel(searchList, absoluteFeatureName, bobRuleTrainerConfig.targetColumnName, field, isNumeric);
			}
			
			double featureValue = featuresMappedForRule.get(0);
			String featureString = roundToSingleDecimal.get().format(featureValue);
			switch (featureString) {

				case "1": // Highest
					selectedOperator = ExpressionFactory.highest(field, isNumeric); 
					break;

				case "0": // Lowest
					selectedOperator = ExpressionFactory.lowest(field, isNumeric);
					break;

				case "-1": // IsEmpty
					selectedOperator = ExpressionFactory.isEmpty(field, null, true, isNumeric);
					break;
					
				case "0.5": // IsNotEmpty
					LOG.debug("Tagging for field - " + field + " \t doesn't correspond to any of BOB Rank feature. It's neither Highest not Lowest rather Intermediate. So mapping it to Not Empty.");
					selectedOperator = ExpressionFactory.isNotEmpty(field, null, true, isNumeric);
					break;
					
				default:
					System.out.println("Not possible - Rank feature - " + featureString);
					
			}

		}
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

	private List<Double> getMappedFeatures(String operation, double threshold, double[] features) {
		// Keeps, in array order, each candidate value for which "value <operation> threshold"
		// holds. Example for lengths with "<= 0.25": -1.0 and 0.0 pass, giving [-1.0, 0.0]. An
		// unknown operator prints once per candidate and returns an empty list.
		List<Double> mappedFeatures = new ArrayList<Double>();
		for(double feature: features){
			switch (operation) {
			case ">":
				if(feature > threshold) mappedFeatures.add(feature);
				break;
			case ">=":
				if(feature >= threshold) mappedFeatures.add(feature);
				break;
			case "<":
				if(feature < threshold) mappedFeatures.add(feature);
				break;
			case "<=":
				if(feature <= threshold) mappedFeatures.add(feature);
				break;
			default:
				System.out.println("Invalid Operator Found - " + operation);
			}
		}
		return mappedFeatures;
	}

	private Map<Double, BatchExpression> getExpressionTypeZScoreAbsolute(String[] values, String operation, double threshold, boolean isNumeric, BobRuleTrainerConfig bobRuleTrainerConfig, BatchExpression selectedOperator) {
		double trueRatio = 0.0;
		Map<Double, BatchExpression> nodeDetails = new HashMap<Double, BatchExpression>();
		// No value mapping or duplicate check here; the raw threshold becomes both an index range
		// and a comparison. Example: "Age_Absolute > 1.5" gives range gt 1.5 on "Age_Absolute" and
		// greater(Age, "1.5").
		String field = values[0];
		// Build rule
		RangeBuilder rangeBuilder = RangeBuilder.builder();
		
		switch (operation) {
		case ">":
			rangeBuilder.gt(threshold);
			// String.valueOf(double) always writes a decimal point, so a threshold of 2 is passed
			// as "2.0".
			selectedOperator = ExpressionFactory.greater(field, String.valueOf(threshold), false, isNumeric);
			break;
		case ">=":
			rangeBuilder.gte(threshold);
			selectedOperator = ExpressionFactory.greaterThanEqualTo(field, String.valueOf(threshold), false, isNumeric);
			break;
		case "<":
			rangeBuilder.lt(threshold);
			selectedOperator = ExpressionFactory.lesser(field, String.valueOf(threshold), false, isNumeric);
			break;
		case "<=":
			rangeBuilder.lte(threshold);
			selectedOperator = ExpressionFactory.lessThanEqualTo(field, String.valueOf(threshold), false, isNumeric);
			break;
		default:
			selectedOperator = null;
		}

		String featureName = values[0] + "_" + values[1];
		Range range = new Range(rangeBuilder);
		// A later split on the same feature replaces the earlier range, so counts use only the
		// newer bound. An unknown operator still stores a range, but its null expression is
		// rejected.
		bobRuleTrainerConfig.getRanges().put(featureName, range);
		
		// The ratio is counted with this range included, alongside every term and range gathered
		// so far.
		trueRatio = getTrueRatio(bobRuleTrainerConfig);
		
		nodeDetails.put(trueRatio, selectedOperator);
		return nodeDetails;
	}

}
