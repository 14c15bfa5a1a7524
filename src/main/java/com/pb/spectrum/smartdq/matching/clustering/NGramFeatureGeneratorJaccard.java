/*
 * Turns sampled records into n-gram count vectors in two passes that must run in order.
 * populateNGramPositions first gives each distinct k-gram a column index, then extractFeatures
 * fills one int vector per record at those indices. Both passes check the listener before each
 * record and throw SmartDQTaskAbruptException once the task is cancelled.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.SmartDqUtil;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

/**
 * Describes each record by the counts of the k-grams of its match-key values.
 */
public class NGramFeatureGeneratorJaccard
{
	/**
	 * A space joins the match-key values, so a k-gram can span the boundary between two values.
	 */
	private static final String DELIMITER = " ";

	/**
	 * Gives every distinct k-gram of the records a position.
	 */
	public HashMap<String, Integer> populateNGramPositions(List<DataMap> sample, List<String> matchKeysList, int k, SmartDQTaskListener smartDQTaskListener) throws SmartDQTaskAbruptException
	{
		HashMap<String, Integer> nGramPositions = new HashMap<>();
		for (DataMap record : sample)
		{
			checkCancelled(smartDQTaskListener);
			for (String nGram : SmartDqUtil.generateNgramMap(List.of(record), matchKeysList, DELIMITER, k).keySet())
			{
				// Positions run 0, 1, 2 in order of first appearance. For the text "abab" with k =
				// 2, the grams ab and ba take positions 0 and 1, and the repeat of ab adds
				// nothing.
				nGramPositions.putIfAbsent(nGram, nGramPositions.size());
			}
		}
		return nGramPositions;
	}

	/**
	 * One count vector per record, keyed by the record's position in the sample.
	 */
	public Map<Integer, int[]> extractFeatures(List<DataMap> sample, List<String> matchKeysList, Map<String, Integer> nGramPositions, int k, SmartDQTaskListener smartDQTaskListener) throws SmartDQTaskAbruptException
	{
		Map<Integer, int[]> pointsHashMap = new HashMap<>();
		for (int i = 0; i < sample.size(); i++)
		{
			checkCancelled(smartDQTaskListener);
			// Every vector has the full vocabulary length. The positions map must hold every
			// k-gram of these records, or get returns null and unboxing it throws.
			int[] point = new int[nGramPositions.size()];
			// Stores counts, not presence: for "abab" with k = 2, the ab slot gets 2 and the ba
			// slot gets 1.
			SmartDqUtil.generateNgramMap(List.of(sample.get(i)), matchKeysList, DELIMITER, k).forEach((nGram, count) -> point[nGramPositions.get(nGram)] = count);
			// Keys are sample indices, so a lookup by a record's position lines up with the sample
			// list.
			pointsHashMap.put(i, point);
		}
		return pointsHashMap;
	}

	private void checkCancelled(SmartDQTaskListener smartDQTaskListener) throws SmartDQTaskAbruptException
	{
		if (smartDQTaskListener.isCancelled())
		{
			throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
		}
	}
}
