package com.pb.spectrum.smartdq.matching.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.g1.dcg.stage.DataMap;

/**
 * Helpers that turn records into text and n-grams.
 */
public class SmartDqUtil {
	private SmartDqUtil() {
	}

	/**
	 * The record's values of the given columns, in column order, joined by the delimiter.
	 */
	public static String getStringRecordFromMap(DataMap record, List<String> keyList, String delimiter) {
		return keyList.stream().map(key -> String.valueOf(record.get(key))).collect(Collectors.joining(delimiter));
	}

	/**
	 * Every n-gram of the records' joined text, with the number of times it occurs.
	 */
	public static Map<String, Integer> generateNgramMap(List<DataMap> records, List<String> keyList, String delimiter, int n) {
		Map<String, Integer> ngramMap = new HashMap<>();
		for (DataMap record : records) {
			String stringRecord = getStringRecordFromMap(record, keyList, delimiter);
			for (int start = 0; start + n <= stringRecord.length(); start++) {
				ngramMap.merge(stringRecord.substring(start, start + n), 1, Integer::sum);
			}
		}
		return ngramMap;
	}
}
