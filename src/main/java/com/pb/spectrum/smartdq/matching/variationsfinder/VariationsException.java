package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.pb.spectrum.smartdq.matching.common.TrainingException;

/**
 * Thrown when variation pairs cannot be extracted, such as when there are no clusters.
 */
public class VariationsException extends TrainingException {
	private static final long serialVersionUID = 1L;

	public VariationsException(String message) {
		super(message);
	}
}
