/*
 * Gives VariationExtractorImpl clusters of records keyed by cluster number, with a semantic type
 * for each column in the config, and checks the variation pairs it returns. Every pair gets a
 * two-letter category made of A, B and C. The system predicts some pairs as matches and some not.
 * A pair predicted as a match never joins last names that start with different letters.
 */
package com.pb.spectrum.smartdq.matching.variationsfinder;

import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.matchrule.MatchRuleTrainingTest;

/**
 * Variation pairs drawn from clusters of records that differ by typos.
 */
public class VariationExtractorImplTest {
	/**
	 * Takes names and cities in alternating order, so an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on the missing city.
	 */
	static List<DataMap> cluster(String... namesAndCities) {
		List<DataMap> cluster = new java.util.ArrayList<>();
		for (int i = 0; i < namesAndCities.length; i += 2) {
			cluster.add(MatchRuleTrainingTest.record(namesAndCities[i], namesAndCities[i + 1]));
		}
		return cluster;
	}

	@Test
	public void pairsWithinAndAcrossClustersGetCategoriesAndPredictions() throws Exception {
		// LinkedHashMap keeps the clusters in insertion order 0, 1, 2.
		Map<String, List<DataMap>> clusters = new LinkedHashMap<>();
		// Each cluster holds three typo variants of one person and city, such as Bostn in cluster
		// 0. Pairs within a cluster therefore differ slightly, and pairs across clusters differ
		// greatly.
		clusters.put("0", cluster("John Smith", "Boston", "Jon Smith", "Boston", "John Smyth", "Bostn"));
		clusters.put("1", cluster("Mary Jones", "Denver", "Mary Jnes", "Denver", "Marie Jones", "Denver"));
		clusters.put("2", cluster("Peter Parker", "Austin", "Peter Parkr", "Austin", "Pete Parker", "Austin"));
		MatchRuleTrainerConfig config = new MatchRuleTrainerConfig();
		config.setSemanticTypeInformation(Map.of("NAME", "FirstName", "CITY", "City"));

		List<TaggedDataPair> pairs = new VariationExtractorImpl().createVariations(clusters, List.of("NAME", "CITY"), TestHost.listener(false), config)
				.getVariationsList();

		// Each category must be exactly two letters from A, B and C, such as AB or CC.
		assertTrue(pairs.stream().allMatch(pair -> pair.getCategory().matches("[ABC]{2}")));
		assertTrue(pairs.stream().anyMatch(pair -> pair.getSystemPrediction() == Prediction.Match));
		assertTrue(pairs.stream().anyMatch(pair -> pair.getSystemPrediction() != Prediction.Match));
	}

	@Test
	public void aMatchWithAgreeingFirstNamesStillChecksTheLastNames() throws Exception {
		Map<String, List<DataMap>> clusters = new LinkedHashMap<>();
		// In cluster 0 the first names all agree, but Kowalczyk and Smith differ at the first
		// letter; in cluster 1, Jnes differs from Jones only inside the word.
		clusters.put("0", List.of(TestHost.record("FIRST", "John", "LAST", "Smith", "CITY", "Boston"), TestHost.record("FIRST", "John", "LAST", "Kowalczyk", "CITY", "Boston"),
				TestHost.record("FIRST", "John", "LAST", "Smith", "CITY", "Boston")));
		clusters.put("1", List.of(TestHost.record("FIRST", "Mary", "LAST", "Jones", "CITY", "Denver"), TestHost.record("FIRST", "Mary", "LAST", "Jnes", "CITY", "Denver"),
				TestHost.record("FIRST", "Mary", "LAST", "Jones", "CITY", "Denver")));
		MatchRuleTrainerConfig config = new MatchRuleTrainerConfig();
		config.setSemanticTypeInformation(Map.of("FIRST", "FirstName", "LAST", "LastName", "CITY", "City"));

		List<TaggedDataPair> pairs = new VariationExtractorImpl().createVariations(clusters, List.of("FIRST", "LAST", "CITY"), TestHost.listener(false), config)
				.getVariationsList();

		// At least one pair includes the Kowalczyk record, on either side.
		assertTrue(pairs.stream().anyMatch(pair -> pair.getTaggedData2().get("LAST").equals("Kowalczyk") || pair.getTaggedData1().get("LAST").equals("Kowalczyk")));
		// Yet every pair the system marks as a match has last names starting with the same letter,
		// so the agreeing John cannot carry Smith and Kowalczyk into a match.
		assertTrue(pairs.stream().filter(pair -> pair.getSystemPrediction() == Prediction.Match)
				.allMatch(pair -> pair.getTaggedData1().get("LAST").toString().charAt(0) == pair.getTaggedData2().get("LAST").toString().charAt(0)));
	}
}
