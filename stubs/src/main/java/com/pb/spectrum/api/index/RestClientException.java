package com.pb.spectrum.api.index;

/**
 * Stand-in for the host's search client failure.
 */
public class RestClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public RestClientException(Throwable cause) {
		super(cause);
	}
}
