package com.pb.spectrum.iosdk.datasource;

/**
 * Stand-in for the host's data source failure.
 */
public class DataSourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}

	public DataSourceException(Throwable cause) {
		super(cause);
	}
}
