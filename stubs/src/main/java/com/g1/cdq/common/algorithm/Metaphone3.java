package com.g1.cdq.common.algorithm;

import org.apache.commons.codec.language.DoubleMetaphone;

/**
 * Phonetic stand-in for the host's Metaphone3 algorithm, which no registry serves: the edit
 * distance score of the two values' Double Metaphone codes.
 */
public class Metaphone3 implements MatchAlgorithm {
	public static final Metaphone3 INSTANCE = new Metaphone3();
	private final DoubleMetaphone doubleMetaphone = new DoubleMetaphone();

	@Override
	public double compare(String first, String second) {
		return EditDistance.INSTANCE.compare(code(first), code(second));
	}

	private String code(String value) {
		String code = doubleMetaphone.doubleMetaphone(value);
		return code == null ? "" : code;
	}
}
