package com.pb.spectrum.api.event;

/**
 * Stand-in for the host's event dispatch failure.
 */
public class ProductEventException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductEventException(Throwable cause) {
		super(cause);
	}
}
