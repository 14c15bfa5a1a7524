/*
 * Checks that exception records from one match job become tagged pairs according to their
 * collection numbers. A duplicate in the suspect's collection is paired as a user match. A
 * duplicate in another collection is paired as a user non-match, with a not-sure system
 * prediction.
 */
package com.pb.spectrum.smartdq.matching.bsmintegration;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.g1.dcg.stage.exceptproc.ExceptionMetadata;
import com.g1.dcg.stage.exceptproc.service.ExceptionRecord;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

/**
 * Exception records of one match job become tagged pairs by their collection numbers.
 */
public class ExceptionsProcessingImplTest {
	/**
	 * Every record shares one job's metadata: group column MatchKey, dataflow Dedupe and job 7.
	 * Its data map also holds a MatchKey value and the rule name. Only name, record type and
	 * collection number differ between records.
	 */
	static ExceptionRecord record(String name, String type, String collection) {
		ExceptionMetadata metadata = new ExceptionMetadata();
		metadata.setGroupColumn("MatchKey");
		metadata.setDataflowName("Dedupe");
		metadata.setJobId("7");
		ExceptionRecord record = new ExceptionRecord();
		record.setData(Map.of("NAME", name, "MatchRecordType", type, "CollectionNumber", collection, "MatchRuleName", "RuleA", "MatchKey", "JS"));
		record.setMetadata(metadata);
		return record;
	}

	@Test
	public void aSuspectMatchesItsCollectionsDuplicateOnly() {
		// Only NAME is passed as a column to keep, so each tagged record holds just that field, as
		// the toString checks below show.
		List<TaggedDataPair> pairs = new ExceptionsProcessingImpl().createTaggedDataPairs(List.of(record("John Smith", "Suspect", "1"),
				record("Jon Smith", "Duplicate", "1"), record("Jane Smart", "duplicate", "2")), List.of("NAME"));

		// Three records give two pairs, in the order the duplicates were given. Jon Smith, in the
		// suspect's collection 1, is a user match. Jane Smart, in collection 2 and typed in lower
		// case, is a user non-match.
		assertEquals(2, pairs.size());
		assertEquals("{NAME=Jon Smith}", pairs.get(0).getTaggedData2().toString());
		assertEquals(Prediction.Match, pairs.get(0).getUserPrediction());
		assertEquals("{NAME=Jane Smart}", pairs.get(1).getTaggedData2().toString());
		assertEquals(Prediction.NotSure, pairs.get(1).getSystemPrediction());
		assertEquals(Prediction.NonMatch, pairs.get(1).getUserPrediction());
	}
}
