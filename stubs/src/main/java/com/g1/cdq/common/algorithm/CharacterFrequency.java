package com.g1.cdq.common.algorithm;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's character frequency algorithm: the share of characters, counted with
 * repeats and ignoring case, that the two values have in common (100 for two empty values).
 */
public class CharacterFrequency implements MatchAlgorithm {
	public static final CharacterFrequency INSTANCE = new CharacterFrequency();

	@Override
	public double compare(String first, String second) {
		String a = first.toUpperCase();
		String b = second.toUpperCase();
		if (a.length() + b.length() == 0) {
			return 100;
		}
		Map<Integer, Integer> counts = new HashMap<>();
		a.chars().forEach(c -> counts.merge(c, 1, Integer::sum));
		int common = 0;
		for (int c : b.chars().toArray()) {
			if (counts.getOrDefault(c, 0) > 0) {
				counts.merge(c, -1, Integer::sum);
				common++;
			}
		}
		return 200.0 * common / (a.length() + b.length());
	}
}
