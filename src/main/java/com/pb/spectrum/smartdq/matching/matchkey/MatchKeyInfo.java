package com.pb.spectrum.smartdq.matching.matchkey;

import java.util.ArrayList;
import java.util.List;

/**
 * A match key: the column parts whose values are joined into the key, the name of the key column
 * in the candidate index, and its figures.
 */
public class MatchKeyInfo {
	private List<MatchKeyColumnInfo> matchKeyColumnInfoList = new ArrayList<>();
	private String matchKeyColumnName;
	private MatchKeyStats matchKeyStats = new MatchKeyStats();

	public List<MatchKeyColumnInfo> getMatchKeyColumnInfoList() {
		return matchKeyColumnInfoList;
	}

	public void setMatchKeyColumnInfoList(List<MatchKeyColumnInfo> matchKeyColumnInfoList) {
		this.matchKeyColumnInfoList = matchKeyColumnInfoList;
	}

	public String getMatchKeyColumnName() {
		return matchKeyColumnName;
	}

	public void setMatchKeyColumnName(String matchKeyColumnName) {
		this.matchKeyColumnName = matchKeyColumnName;
	}

	public MatchKeyStats getMatchKeyStats() {
		return matchKeyStats;
	}

	public void setMatchKeyStats(MatchKeyStats matchKeyStats) {
		this.matchKeyStats = matchKeyStats;
	}
}
