/*
 * Builds a fixed name-to-instance table of three match algorithms once, when the class loads, and
 * exposes it read-only. The private constructor keeps the class from being instantiated.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.g1.cdq.common.algorithm.CharacterFrequency;
import com.g1.cdq.common.algorithm.EditDistance;
import com.g1.cdq.common.algorithm.MatchAlgorithm;
import com.g1.cdq.common.algorithm.Metaphone3;

/**
 * The match algorithms the module compares values with, by name.
 */
public class AlgorithmList {
	public static final Map<String, MatchAlgorithm> algoNameToAlgoInstanceMap;

	static {
		// LinkedHashMap keeps insertion order, so iterating gives CharacterFrequency,
		// EditDistance, then Metaphone3.
		Map<String, MatchAlgorithm> algorithms = new LinkedHashMap<>();
		algorithms.put("CharacterFrequency", CharacterFrequency.INSTANCE);
		algorithms.put("EditDistance", EditDistance.INSTANCE);
		algorithms.put("Metaphone3", Metaphone3.INSTANCE);
		// Unmodifiable, so a caller's put or remove throws UnsupportedOperationException.
		algoNameToAlgoInstanceMap = Collections.unmodifiableMap(algorithms);
	}

	private AlgorithmList() {
	}
}
