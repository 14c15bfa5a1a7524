/*
 * Runs the matching jobs on project "people" in method-name order: profiling, clustering, building
 * variations, reading them, saving tags and training. Each later test reads what an earlier one
 * stored. writeProject sets up the shared source and columns once. tagVariations reads the stored
 * pairs and tags each one by city prefix; j06 uses it to save tags, and j07 uses it to build
 * training data.
 */
package com.pb.spectrum.smartdq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.TaggedData;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.store.VariationDataStore;

/**
 * The matching jobs J1 to J7 on one project, in the order a person runs them, through the module
 * as the start builds it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchingJobsTest {
	static final String PROJECT = "people";
	static FileSourceConfiguration source;
	static List<MatchingColumnDetails> columns = TestHost.columns("NAME", "FirstName", "CITY", "City");

	@BeforeClass
	public static void writeProject() throws Exception {
		source = Jobs.fileSource("people.csv", Jobs.PEOPLE);
		Jobs.project(PROJECT, ProjectType.Matching, source, columns);
	}

	static Set<String> names(List<DataMap> records) {
		// Collects the NAME values of one cluster into a set, dropping order and duplicates. A
		// record without NAME would throw here.
		return records.stream().map(record -> record.get("NAME").toString()).collect(Collectors.toSet());
	}

	@Test
	public void j01ProfilingSavesInsights() throws Exception {
		Jobs.completes(Jobs.offline().createProfilingResults(PROJECT, source));

		SmartDQProjectEntity project = Jobs.config().getSDQProjectEntity(PROJECT);
		assertEquals(ProjectState.ProfilingComplete, project.getProjectState());
		// Insights are keyed by file name, then by field.
		assertEquals(Set.of("NAME", "CITY"), project.getProfilingInsights().get("people.csv").keySet());
	}

	@Test
	public void j02ClustersGroupTyposAndPage() throws Exception {
		ClusterConfiguration clusterConfiguration = new ClusterConfiguration();
		clusterConfiguration.setThresholdValue(0.3);
		Jobs.completes(Jobs.offline().createClusters(PROJECT, source, columns, clusterConfiguration));

		ClusteredCorpus all = Jobs.offline().getCluster(PROJECT, 0, 100);
		// Eight clusters are expected, one for each city in PEOPLE.
		assertEquals(8, all.getData().size());
		assertTrue(all.getData().values().stream().anyMatch(cluster -> names(cluster).equals(Set.of("John Smith", "Jon Smith", "John Smyth"))));
		// The numbers act as a start and an exclusive end, so (0, 3) gives the first three
		// clusters, keyed "0" to "2".
		assertEquals(Set.of("0", "1", "2"), Jobs.offline().getCluster(PROJECT, 0, 3).getData().keySet());
		assertEquals(ProjectState.ClusterComplete, Jobs.config().getSDQProjectEntity(PROJECT).getProjectState());
	}

	@Test
	public void j04VariationsFromStoredClusters() throws Exception {
		Jobs.completes(Jobs.offline().createVariations(PROJECT, columns));

		assertEquals(ProjectState.VariationComplete, Jobs.config().getSDQProjectEntity(PROJECT).getProjectState());
	}

	@Test
	public void j05GetVariationsGivesMatchPairs() throws Exception {
		List<TaggedDataPair> variations = Jobs.offline().getVariations(PROJECT, 0, 100);

		assertFalse(variations.isEmpty());
		// At least one Match pair is expected between two records of the same city.
		assertTrue(variations.stream().anyMatch(pair -> pair.getSystemPrediction() == Prediction.Match
				&& pair.getTaggedData1().get("CITY").equals(pair.getTaggedData2().get("CITY"))));
		// subList(1, 3) holds the second and third pairs, so the call with (1, 3) must return
		// exactly those two, in order.
		assertEquals(variations.subList(1, 3).stream().map(TaggedDataPair::getTaggedData1).toList(),
				Jobs.offline().getVariations(PROJECT, 1, 3).stream().map(TaggedDataPair::getTaggedData1).toList());
	}

	/**
	 * Tags the stored variations: the same person where the city starts alike.
	 */
	static List<TaggedData> tagVariations() throws Exception {
		List<TaggedData> taggedDataList = new ArrayList<>();
		for (TaggedDataPair pair : Jobs.offline().getVariations(PROJECT, 0, 100)) {
			// Compares the first city with the first three letters of the second. For example,
			// Boston against "Bos" from Bostn gives Match, and Boston against "Den" gives
			// NonMatch. Every PEOPLE city has at least three letters.
			boolean same = pair.getTaggedData1().get("CITY").toString().startsWith(pair.getTaggedData2().get("CITY").toString().substring(0, 3));
			pair.setUserPrediction(same ? Prediction.Match : Prediction.NonMatch);
			// Read after setUserPrediction, so the tagged data carries the new tag.
			taggedDataList.add(pair.getTaggedData());
		}
		return taggedDataList;
	}

	@Test
	public void j06SavedTagsKeepTheSystemNonMatches() throws Exception {
		VariationDataStore variationDataStore = TestHost.bean("SmartDQ.VariationDataStore", VariationDataStore.class);
		List<TaggedDataPair> variations = Jobs.offline().getVariations(PROJECT, 0, 100);
		// The first pair is turned into a system non-match, and all pairs are stored back before
		// the tags are saved.
		TaggedDataPair systemNonMatch = variations.get(0);
		systemNonMatch.setSystemPrediction(Prediction.NonMatch);
		systemNonMatch.setUserPrediction(Prediction.NonMatch);
		variationDataStore.storeVariationData(PROJECT, variations);

		Jobs.offline().saveTaggedData(PROJECT, tagVariations());

		assertEquals(List.of(systemNonMatch), variationDataStore.getSystemNonMatchVariationData(PROJECT));
		// The system non-match is expected to move to its own list, so the regular variations
		// shrink by exactly one.
		assertEquals(variations.size() - 1, Jobs.offline().getVariations(PROJECT, 0, 100).size());
		// No pair is left where the user and the system both say NonMatch.
		assertTrue(Jobs.offline().getVariations(PROJECT, 0, 100).stream().allMatch(pair -> pair.getUserPrediction() != pair.getSystemPrediction()
				|| pair.getUserPrediction() == Prediction.Match));
	}

	@Test
	public void j07TrainingSavesRuleAndKeysWithCandidateCounts() throws Exception {
		List<TaggedData> taggedDataList = tagVariations();
		String[] rows = Jobs.PEOPLE.split("\n");
		// rows has 25 entries, so i runs 1, 4, 7, 10, 13, 16, 19. That gives 7 NonMatch pairs,
		// each between the first rows of two neighbouring people, e.g. John Smith against Mary
		// Jones.
		for (int i = 1; i + 3 < rows.length; i += 3) {
			TaggedDataPair nonMatch = new TaggedDataPair(TestHost.record("NAME", rows[i].split(",")[0], "CITY", rows[i].split(",")[1]),
					TestHost.record("NAME", rows[i + 3].split(",")[0], "CITY", rows[i + 3].split(",")[1]), Prediction.NonMatch, Prediction.NonMatch);
			taggedDataList.add(nonMatch.getTaggedData());
		}

		Jobs.completes(Jobs.offline().trainModel(PROJECT, columns, taggedDataList));

		// Candidate counts are expected to appear after the task has completed, so this polls for
		// up to 60 s while the keys still show 0.0. The assertion below fails if they never
		// change.
		long end = System.currentTimeMillis() + 60_000;
		SmartDQProjectEntity project = Jobs.config().getSDQProjectEntity(PROJECT);
		while (project.getMatchKeys().contains("\"averageCandidateCount\":0.0") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			project = Jobs.config().getSDQProjectEntity(PROJECT);
		}
		assertTrue(project.getMatchRule(), project.getMatchRule().contains("\"name\":\"Condition1\""));
		assertTrue(project.getMatchKeys(), project.getMatchKeys().contains("\"algorithmName\":\"Substring\""));
		assertFalse(project.getMatchKeys(), project.getMatchKeys().contains("\"averageCandidateCount\":0.0"));
	}

}
