/*
 * Trains and refines match rules on ten labelled pairs, five matches and five non-matches, built
 * so that names separate them and cities do not. One test trains a model and extracts a rule that
 * must test NAME and never CITY. A second optimises a hand-built two-branch rule against the same
 * pairs. A third trains a match key over the pairs' records; record is public so other tests can
 * build the same NAME and CITY records.
 */
package com.pb.spectrum.smartdq.matching.matchrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.datasight.matcher.matchrule.MatchRuleEntityExt;
import com.g1.component.matcher.matchrule.ChildMatchRule;
import com.g1.component.matcher.matchrule.ParentMatchRule;
import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.DataImputationType;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyColumnInfo;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyInfo;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyModelGenerator;
import com.pb.spectrum.smartdq.matching.matchrule.matchruleOptimization.MatchRuleBranchComparison;
import com.pb.spectrum.smartdq.matching.ruleExtraction.RuleExtractor;
import com.pb.spectrum.smartdq.matching.store.DataStoreConverter;

/**
 * Training on pairs where the names tell matches from non-matches and the cities do not: the
 * rule, its optimisation and the match key.
 */
public class MatchRuleTrainingTest {
	/**
	 * Each row holds the first record's name and city, then the second's. Every match differs by a
	 * typo in the name, and the cities agree in only two of five.
	 */
	static final String[][] MATCHES = { { "John Smith", "Boston", "Jon Smith", "Denver" }, { "Mary Jones", "Austin", "Mary Jnes", "Austin" },
			{ "Peter Parker", "Omaha", "Peter Parkr", "Reno" }, { "Linda Brown", "Tulsa", "Linda Browne", "Tulsa" },
			{ "Carlos Diaz", "Provo", "Carlos Dias", "Boise" } };
	/**
	 * Non-matches pair different people, and three of five share the city, so city agreement gives
	 * no evidence of a match.
	 */
	static final String[][] NON_MATCHES = { { "John Smith", "Boston", "Mary Jones", "Boston" }, { "Peter Parker", "Omaha", "Linda Brown", "Salem" },
			{ "Carlos Diaz", "Provo", "Susan Clark", "Provo" }, { "Alice Wong", "Reno", "Robert King", "Miami" },
			{ "Mary Jones", "Austin", "Alice Wong", "Austin" } };
	static final ObjectMapper MAPPER = new ObjectMapper();

	public static DataMap record(String name, String city) {
		return TestHost.record("NAME", name, "CITY", city);
	}

	static List<TaggedDataPair> pairs() {
		List<TaggedDataPair> pairs = new ArrayList<>();
		for (String[] match : MATCHES) {
			// The system prediction starts as NotSure; the label is carried only by the user
			// prediction.
			pairs.add(new TaggedDataPair(record(match[0], match[1]), record(match[2], match[3]), Prediction.NotSure, Prediction.Match));
		}
		for (String[] nonMatch : NON_MATCHES) {
			pairs.add(new TaggedDataPair(record(nonMatch[0], nonMatch[1]), record(nonMatch[2], nonMatch[3]), Prediction.NotSure, Prediction.NonMatch));
		}
		return pairs;
	}

	static MatchRuleTrainerConfig config() {
		MatchRuleTrainerConfig config = new MatchRuleTrainerConfig();
		// Both columns use NullAsNonMatch; config() builds a fresh instance each time, so training
		// and extraction get equal settings.
		config.setDataImputationType(Map.of("NAME", DataImputationType.NullAsNonMatch, "CITY", DataImputationType.NullAsNonMatch));
		return config;
	}

	@Test
	public void theExtractedRuleTestsTheColumnThatSeparatesThePairs() throws Exception {
		String model = new MatchRuleModelGenerator().trainModel(pairs(), config(), TestHost.listener(false));

		String rule = TestHost.bean("SmartDQ.RuleExtractor", RuleExtractor.class).extractMatchRules(model, "names", config());

		// The extracted rule is JSON text and is passed as the assertion message, so a failure
		// prints it. It must name NAME as a suspect field, never mention CITY, and carry no
		// condition weighted 0.0.
		assertTrue(rule, rule.contains("\"suspectField\":\"NAME\""));
		assertFalse(rule, rule.contains("CITY"));
		assertFalse(rule, rule.contains("\"weight\":0.0"));
	}

	/**
	 * Builds one condition that compares the given field with the CharacterFrequency algorithm
	 * against the given threshold.
	 */
	static ChildMatchRule condition(String field, double threshold) {
		ChildMatchRule condition = new ChildMatchRule();
		com.g1.component.matcher.matchrule.Algorithm algorithm = new com.g1.component.matcher.matchrule.Algorithm();
		algorithm.setName("CharacterFrequency");
		condition.setAlgorithms(List.of(algorithm));
		condition.setSuspectField(field);
		condition.setThreshold(threshold);
		return condition;
	}

	@Test
	public void optimisationDropsABranchWithoutMatchesAndTightensThresholds() throws Exception {
		// The top rule has two branches. otherNames comes first and negates a test on a field NOT
		// NAME that no record has. names tests NAME at threshold 60.
		ParentMatchRule names = new ParentMatchRule();
		names.addChild(condition("NAME", 60));
		ParentMatchRule otherNames = new ParentMatchRule();
		ChildMatchRule notName = condition("NOT NAME", 50);
		notName.setMatchWhenNotTrue(true);
		otherNames.addChild(notName);
		ParentMatchRule top = new ParentMatchRule();
		top.setChildren(List.of(otherNames, names));
		MatchRuleEntityExt rule = new MatchRuleEntityExt();
		rule.setMatchRule(top);

		// The optimiser takes the rule as JSON and returns JSON, which is parsed back into the
		// entity below.
		String optimized = new MatchRuleBranchComparison().getOptimizedMatchRule(MAPPER.writeValueAsString(rule), pairs(), TestHost.listener(false));

		List<?> branches = MAPPER.readValue(optimized, MatchRuleEntityExt.class).getMatchRule().getChildren();
		// One branch remains and it is renamed Condition1; its first condition's threshold must
		// end above the starting 60.
		assertEquals(1, branches.size());
		ParentMatchRule branch = (ParentMatchRule) branches.get(0);
		assertEquals("Condition1", branch.getName());
		assertTrue(branch.getChildren().get(0).getThreshold() > 60);
		// Text that does not parse as a rule gives an empty string rather than an exception.
		assertEquals("", new MatchRuleBranchComparison().getOptimizedMatchRule("not a rule", pairs(), TestHost.listener(false)));
	}

	@Test
	public void theMatchKeyKeepsTheMatchPairsTogether() {
		List<DataMap> data = new ArrayList<>();
		// The key is trained on all twenty records of the pairs plus one unpaired record, Jim
		// Beam.
		pairs().forEach(pair -> data.addAll(List.of(pair.getTaggedData1(), pair.getTaggedData2())));
		data.add(record("Jim Beam", "Austin"));

		List<MatchKeyInfo> keys = new MatchKeyModelGenerator().trainModel(data, List.of("NAME", "CITY"), pairs(), config());

		// One key is learned, on NAME, with start index 1 and end index 2 held as strings in its
		// algorithm metadata.
		assertEquals(1, keys.size());
		assertEquals("NAME", keys.get(0).getMatchKeyColumnInfoList().get(0).getColumnName());
		assertEquals(Map.of("startIndex", "1", "endIndex", "2"), keys.get(0).getMatchKeyColumnInfoList().get(0).getAlgorithmMetadata());
		// An edited key that starts past the end of a value gives an empty key value.
		MatchKeyColumnInfo name = keys.get(0).getMatchKeyColumnInfoList().get(0);
		// With the window moved to 3 to 4, the one-character value J yields an empty key. The
		// converted column is named from the field, the algorithm name and both indexes, as in
		// NAME_<algorithm>_3_4.
		name.setAlgorithmMetadata(Map.of("startIndex", "3", "endIndex", "4"));
		assertEquals("", DataStoreConverter.convertDataMapForMatchKeyIndex(List.of(record("J", "Reno")), 1, keys).get(0).get("NAME_" + name.getAlgorithmName() + "_3_4"));
	}
}
