/*
 * Feeds approved exceptions to the module from a JSON file, then checks how they are counted and
 * fed into retraining. writeProjectAndExceptions writes a matching project with rules RuleA and
 * RuleB and a last exception update of 1000. It then writes exceptions.json under DIR, the path
 * TestHost gave the host in smartdq.exceptions.file. The tests run in name order, so j13 counts
 * the exceptions before j14 retrains, which moves the project's lastExceptionUpdate forward.
 */
package com.pb.spectrum.smartdq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.runtime.api.BsmExceptionsExtractorProvider;
import com.pb.spectrum.smartdq.matching.store.VariationDataStore;

/**
 * J13 and J14: the approved exceptions of the match jobs, counted and fed into retraining, through
 * the started module.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExceptionJobsTest {
	static final String PROJECT = "exceptions";

	static String exception(String name, String type, String collection, String recordType, long lastModified) {
		// Builds one exception entry. groupException is true only when recordType is
		// "groupException". Values are joined in without escaping, so they must not contain quotes
		// or backslashes.
		return "{\"data\":{\"NAME\":\"" + name + "\",\"CITY\":\"Boston\",\"MatchRecordType\":\"" + type + "\",\"CollectionNumber\":\"" + collection
				+ "\",\"MatchRuleName\":\"RuleA\",\"MatchKey\":\"JS\"},\"metadata\":{\"groupColumn\":\"MatchKey\",\"groupException\":"
				+ recordType.equals("groupException") + ",\"dataflowName\":\"Dedupe\",\"jobId\":\"7\",\"recordtype\":\"" + recordType
				+ "\",\"isApproved\":true,\"lastModified\":" + lastModified + "}}";
	}

	@BeforeClass
	public static void writeProjectAndExceptions() throws Exception {
		List<MatchingColumnDetails> columns = TestHost.columns("NAME", "FirstName", "CITY", "City");
		// Writes the project file once with its columns. The file is written again below with the
		// rule names and update time, replacing the first file.
		SmartDQProjectEntity project = Jobs.project(PROJECT, ProjectType.Matching, Jobs.fileSource("exceptions.csv", Jobs.PEOPLE), columns);
		project.setMatchRuleNames(List.of("RuleA", "RuleB"));
		project.setPrepareMatchRuleNames(List.of("RuleA"));
		project.setLastExceptionUpdate(1000);
		Jobs.project(project);
		// Of the four entries, three are groupException and one has the time 500, which is before
		// the project's 1000.
		TestHost.file("exceptions.json", "[" + String.join(",", exception("John Smith", "Suspect", "1", "groupException", 2000),
				exception("Jon Smith", "Duplicate", "1", "groupNonException", 2000), exception("Jane Smart", "Unique", "2", "groupException", 2000),
				exception("Old Record", "Unique", "3", "groupException", 500)) + "]");
	}

	static BsmExceptionsExtractorProvider exceptions() {
		return TestHost.bean("SmartDQ.BsmExceptionsExtractorProvider", BsmExceptionsExtractorProvider.class);
	}

	@Test
	public void j13CountsTheApprovedGroupExceptionsOfEachRule() throws Exception {
		assertTrue(exceptions().isBSMReachable());
		// Only John Smith and Jane Smart count: they are groupException entries newer than 1000.
		// The groupNonException entry and the one at 500 are left out. RuleB has no entries and is
		// absent from the map rather than zero.
		assertEquals(Map.of("RuleA", 2L), exceptions().getAllMatchRulesExceptionCount());
		// RuleA is the only prepare rule, so the prepare count is the same as the full count.
		assertEquals(Map.of("RuleA", 2L), exceptions().getPrepareMatchRulesExceptionCount());
		// The same count, keyed by project name.
		assertEquals(2L, (long) exceptions().listAllSDQProjectExceptionCounts().get(PROJECT));
	}

	@Test
	public void j14RetrainsWithTheExceptionPairs() throws Exception {
		VariationDataStore variationDataStore = TestHost.bean("SmartDQ.VariationDataStore", VariationDataStore.class);
		// A system non-match is stored before retraining. It is expected to come through
		// retraining unchanged and apart from the exception pairs.
		TaggedDataPair systemNonMatch = new TaggedDataPair(TestHost.record("NAME", "Ann Lee", "CITY", "Austin"), TestHost.record("NAME", "Bo Chen", "CITY", "Omaha"),
				Prediction.NonMatch, Prediction.NonMatch);
		variationDataStore.storeVariationData(PROJECT, List.of(systemNonMatch));

		String taskId = exceptions().getExceptionsAndTrainModel(PROJECT);
		// The task id comes back as a JSON string, so the mapper strips its quotes before polling.
		Jobs.completes(Jobs.MAPPER.readValue(taskId, String.class));

		assertEquals(List.of(systemNonMatch), variationDataStore.getSystemNonMatchVariationData(PROJECT));
		List<TaggedDataPair> pairs = variationDataStore.getVariationData(PROJECT);
		// Two pairs are expected from the exceptions: one tagged Match whose second record is Jon
		// Smith, and one tagged NonMatch whose second record is Jane Smart.
		assertEquals(2, pairs.size());
		assertTrue(pairs.stream().anyMatch(pair -> pair.getUserPrediction() == Prediction.Match && pair.getTaggedData2().get("NAME").equals("Jon Smith")));
		assertTrue(pairs.stream().anyMatch(pair -> pair.getUserPrediction() == Prediction.NonMatch && pair.getTaggedData2().get("NAME").equals("Jane Smart")));
		// The new update time must be later than every exception time read, all of which are at
		// most 2000.
		assertTrue(Jobs.config().getSDQProjectEntity(PROJECT).getLastExceptionUpdate() > 2000);
	}
}
