package com.pb.spectrum.smartdq.matching.matchrule;

/**
 * Constants of model training.
 */
public class ModelTrainerConstants {
	/**
	 * Values that stand for a missing value.
	 */
	public static final String[] NULL_VALUES = { "", "null", "NULL", "N/A" };

	private ModelTrainerConstants() {
	}
}
