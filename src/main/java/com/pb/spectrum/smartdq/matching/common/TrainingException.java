package com.pb.spectrum.smartdq.matching.common;

/**
 * Failure of a training job, as its callers report it.
 */
public class TrainingException extends Exception {
	private static final long serialVersionUID = 1L;

	public TrainingException(String message) {
		super(message);
	}

	public TrainingException(Throwable cause) {
		super(cause);
	}

	public TrainingException(String message, Throwable cause) {
		super(message, cause);
	}
}
