/*
 * Three checks on consolidation pieces. The first two run on plain objects; the third takes the
 * rule generator from the running host. The first loads sample values into two features and checks
 * which value maps to feature value 0. The second turns flat stored records into groups by
 * CollectionNumber and RecordType. The third trains on a hand-built group whose feature map has no
 * entry for one of its records.
 */
package com.pb.spectrum.smartdq.consolidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureLength;
import com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureRank;
import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationRuleModelGenerator;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreConverter;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeNumeric;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeText;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;

/**
 * The rules the consolidation jobs rest on: the feature bounds, grouping the stored records, and
 * training on groups whose records lack a feature record.
 */
public class ConsolidationRulesTest {
	@Test
	public void blanksAndZerosKeepTheFeatureMinimum() {
		ConsolidationFeatureLength length = new ConsolidationFeatureLength();
		// The lengths loaded are 3, 0, 8 and 5. The assertion expects "abc" at 0, so the empty
		// value must not set the minimum, and 3 must count as the lowest length.
		length.load(List.of(new ConsolidationSemanticTypeText("abc"), new ConsolidationSemanticTypeText(""), new ConsolidationSemanticTypeText("abcdefgh"),
				new ConsolidationSemanticTypeText("abcde")));
		ConsolidationFeatureRank rank = new ConsolidationFeatureRank();
		// The ranks loaded are 3, 0 and 9. Here zero itself is expected to map to 0.
		rank.load(List.of(new ConsolidationSemanticTypeNumeric("3"), new ConsolidationSemanticTypeNumeric("0"), new ConsolidationSemanticTypeNumeric("9")));

		assertEquals(0, length.getFeatureValue(new ConsolidationSemanticTypeText("abc")));
		assertEquals(0, rank.getFeatureValue(new ConsolidationSemanticTypeNumeric("0")));
	}

	static Map<String, String> stored(String collectionNumber, String recordType) {
		// Builds one flat stored record. primary_key joins type and number, so stored("2",
		// "Candidate") gives "Candidate2" and no two records in the test share a key. The Map.of
		// result is copied into a HashMap because Map.of gives an immutable map.
		return new HashMap<>(Map.of("CollectionNumber", collectionNumber, "RecordType", recordType, "primary_key", recordType + collectionNumber, "NAME", "Ann"));
	}

	@Test
	public void aGroupWithoutBestOfBreedDropsOnlyItself() throws Exception {
		// Collection 1 has only a Candidate; collection 2 has a Candidate and a BestOfBreed. Only
		// "2" is expected back, so the group without a BestOfBreed is dropped and group 2 is kept.
		List<ConsolidationGroup> groups = ConsolidationStoreConverter.convertIndexDataToConsolidationGroups(
				List.of(stored("1", "Candidate"), stored("2", "Candidate"), stored("2", "BestOfBreed")));

		assertEquals(List.of("2"), groups.stream().map(ConsolidationGroup::getCollectionNumber).toList());
		// An empty input is expected to give an empty result, not an error.
		assertTrue(ConsolidationStoreConverter.convertIndexDataToConsolidationFeatures(List.of()).isEmpty());
	}

	@Test
	public void trainingSkipsRecordsWithoutAFeatureRecord() throws Exception {
		ConsolidationRuleModelGenerator generator = TestHost.bean("SmartDQ.ConsolidationRuleModelGenerator", ConsolidationRuleModelGenerator.class);
		List<MatchingColumnDetails> columns = TestHost.columns("NAME", "FirstName");
		// NAME is made a merge column, the only one here, and the result is expected to hold a
		// model for NAME alone.
		columns.get(0).getColumnConfiguration().setMerge(true);
		ConsolidationGroup group = new ConsolidationGroup();
		group.setCollectionNumber("1");
		// Records 2 and 3 get feature records below, but record 1 does not, so training must pass
		// over record 1 rather than fail on it.
		group.setRecords(List.of(TestHost.record("primary_key", "1", "NAME", "Jo"), TestHost.record("primary_key", "2", "NAME", "J"),
				TestHost.record("primary_key", "3", "NAME", "Jo")));
		group.setBestOfBreedRecord(TestHost.record("NAME", "Jo"));
		ConsolidationFeatureGroup features = new ConsolidationFeatureGroup();
		features.getFeatureRecords().put("2", TestHost.record("NAME_Length", "0"));
		features.getFeatureRecords().put("3", TestHost.record("NAME_Length", "1"));
		List<String> headers = new ArrayList<>();

		// headers starts empty and is filled by trainModel. The assertions read it after the call.
		Map<String, String> models = generator.trainModel(List.of(group), Map.of("1", features), null, TestHost.listener(false), new ArrayList<>(), headers,
				ConsolidationUtil.getColumnSemanticTypes(columns));

		// The expected order is NAME's feature column first, then its label column.
		assertEquals(List.of("NAME_Length", "Label_NAME"), headers);
		assertEquals(List.of("NAME"), new ArrayList<>(models.keySet()));
		// With no groups, features or semantic types, training is expected to return an empty map.
		assertTrue(generator.trainModel(List.of(), Map.of(), null, TestHost.listener(false), new ArrayList<>(), new ArrayList<>(), Map.of()).isEmpty());
	}
}
