package com.pb.spectrum.smartdq.matching.common;

/**
 * Whether a pair of records is the same entity. toString gives the constant's name, which
 * fromString reads back.
 */
public enum Prediction {
	Match, NonMatch, NotSure;

	public static Prediction fromString(String prediction) {
		return Prediction.valueOf(prediction);
	}
}
