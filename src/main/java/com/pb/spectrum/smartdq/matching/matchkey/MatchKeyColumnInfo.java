package com.pb.spectrum.smartdq.matching.matchkey;

import java.util.HashMap;
import java.util.Map;

/**
 * One column's part of a match key: the algorithm that cuts it and its settings, such as the
 * 1-based, inclusive "startIndex" and "endIndex" of a Substring.
 */
public class MatchKeyColumnInfo {
	private String columnName;
	private String algorithmName;
	private Map<String, String> algorithmMetadata = new HashMap<>();

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getAlgorithmName() {
		return algorithmName;
	}

	public void setAlgorithmName(String algorithmName) {
		this.algorithmName = algorithmName;
	}

	public Map<String, String> getAlgorithmMetadata() {
		return algorithmMetadata;
	}

	public void setAlgorithmMetadata(Map<String, String> algorithmMetadata) {
		this.algorithmMetadata = algorithmMetadata;
	}
}
