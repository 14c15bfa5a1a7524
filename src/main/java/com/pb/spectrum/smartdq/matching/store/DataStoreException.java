package com.pb.spectrum.smartdq.matching.store;

/**
 * Failure of a store to read or write its data.
 */
public class DataStoreException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataStoreException(String message) {
		super(message);
	}

	public DataStoreException(Throwable cause) {
		super(cause);
	}
}
