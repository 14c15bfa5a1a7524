package com.pb.spectrum.smartdq.matching.clustering;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.matching.common.SmartDqUtil;

/**
 * Describes each record by the set of k-grams of its match-key values, as a presence vector over
 * the k-gram positions.
 */
public class NGramFeatureGeneratorMinhash
{
	private static final String DELIMITER = " ";

	public Map<Integer, boolean[]> extractFeatures(List<DataMap> sample, List<String> matchKeysList, Map<String, Integer> nGramPositions, int k)
	{
		Map<Integer, boolean[]> pointsHashMap = new HashMap<>();
		for (int i = 0; i < sample.size(); i++)
		{
			boolean[] point = new boolean[nGramPositions.size()];
			SmartDqUtil.generateNgramMap(List.of(sample.get(i)), matchKeysList, DELIMITER, k).keySet().forEach(nGram -> point[nGramPositions.get(nGram)] = true);
			pointsHashMap.put(i, point);
		}
		return pointsHashMap;
	}
}
