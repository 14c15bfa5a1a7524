package com.pb.spectrum.smartdq.matching.matchkey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

/**
 * Learns a match key from the tagged pairs and the data. The candidates are the leading
 * substrings of one column, or of two columns joined; the key kept is the one that gives the most
 * Match pairs the same key value, and of those the one with the smallest groups of records that
 * share a key value.
 */
public class MatchKeyModelGenerator {
	private static final String SUBSTRING = "Substring";
	private static final int MAX_LENGTH_SINGLE = 6;
	private static final int MAX_LENGTH_PAIR = 3;

	public List<MatchKeyInfo> trainModel(List<DataMap> data, List<String> keyList, List<TaggedDataPair> taggedDataPairList,
			MatchRuleTrainerConfig matchRuleTrainerConfig) {
		List<List<MatchKeyColumnInfo>> candidates = new ArrayList<>();
		for (String column : keyList) {
			for (int length = 1; length <= MAX_LENGTH_SINGLE; length++) {
				candidates.add(List.of(substring(column, length)));
			}
		}
		for (int i = 0; i < keyList.size(); i++) {
			for (int j = i + 1; j < keyList.size(); j++) {
				for (int first = 1; first <= MAX_LENGTH_PAIR; first++) {
					for (int second = 1; second <= MAX_LENGTH_PAIR; second++) {
						candidates.add(List.of(substring(keyList.get(i), first), substring(keyList.get(j), second)));
					}
				}
			}
		}
		List<MatchKeyColumnInfo> best = null;
		int bestKeptTogether = -1;
		double bestGroupSize = Double.MAX_VALUE;
		for (List<MatchKeyColumnInfo> candidate : candidates) {
			int keptTogether = 0;
			for (TaggedDataPair taggedDataPair : taggedDataPairList) {
				if (taggedDataPair.getFinalPrediction() == Prediction.Match
						&& keyValue(taggedDataPair.getTaggedData1(), candidate).equals(keyValue(taggedDataPair.getTaggedData2(), candidate))) {
					keptTogether++;
				}
			}
			Set<String> keyValues = new HashSet<>();
			for (DataMap record : data) {
				keyValues.add(keyValue(record, candidate));
			}
			double groupSize = keyValues.isEmpty() ? 0 : (double) data.size() / keyValues.size();
			if (keptTogether > bestKeptTogether || (keptTogether == bestKeptTogether && groupSize < bestGroupSize)) {
				best = candidate;
				bestKeptTogether = keptTogether;
				bestGroupSize = groupSize;
			}
		}
		List<MatchKeyInfo> matchKeyInfos = new ArrayList<>();
		if (best != null) {
			MatchKeyInfo matchKeyInfo = new MatchKeyInfo();
			matchKeyInfo.setMatchKeyColumnInfoList(new ArrayList<>(best));
			matchKeyInfos.add(matchKeyInfo);
		}
		return matchKeyInfos;
	}

	private static MatchKeyColumnInfo substring(String column, int length) {
		MatchKeyColumnInfo matchKeyColumnInfo = new MatchKeyColumnInfo();
		matchKeyColumnInfo.setColumnName(column);
		matchKeyColumnInfo.setAlgorithmName(SUBSTRING);
		matchKeyColumnInfo.getAlgorithmMetadata().put("startIndex", "1");
		matchKeyColumnInfo.getAlgorithmMetadata().put("endIndex", String.valueOf(length));
		return matchKeyColumnInfo;
	}

	/**
	 * The key value as the candidate index builds it: each column upper-cased, without spaces, cut
	 * to its substring, and joined.
	 */
	private static String keyValue(Map<String, Object> record, List<MatchKeyColumnInfo> matchKeyColumns) {
		StringBuilder keyValue = new StringBuilder();
		for (MatchKeyColumnInfo matchKeyColumnInfo : matchKeyColumns) {
			String value = String.valueOf(record.get(matchKeyColumnInfo.getColumnName())).toUpperCase().replaceAll(" ", "");
			int end = Math.min(Integer.parseInt(matchKeyColumnInfo.getAlgorithmMetadata().get("endIndex")), value.length());
			keyValue.append(value, 0, end);
		}
		return keyValue.toString();
	}
}
