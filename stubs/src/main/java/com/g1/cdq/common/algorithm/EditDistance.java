package com.g1.cdq.common.algorithm;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Stand-in for the host's edit distance algorithm: 100 less the Levenshtein distance as a share of
 * the longer value, ignoring case.
 */
public class EditDistance implements MatchAlgorithm {
	public static final EditDistance INSTANCE = new EditDistance();

	@Override
	public double compare(String first, String second) {
		int longer = Math.max(first.length(), second.length());
		if (longer == 0) {
			return 100;
		}
		int distance = LevenshteinDistance.getDefaultInstance().apply(first.toUpperCase(), second.toUpperCase());
		return 100.0 * (longer - distance) / longer;
	}
}
