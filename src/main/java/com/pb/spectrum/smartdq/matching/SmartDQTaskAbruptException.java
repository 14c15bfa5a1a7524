package com.pb.spectrum.smartdq.matching;

/**
 * Thrown when a running task notices it was cancelled.
 */
public class SmartDQTaskAbruptException extends Exception {
	private static final long serialVersionUID = 1L;

	public SmartDQTaskAbruptException(String message) {
		super(message);
	}
}
