package com.pb.spectrum.iosdk.datasource;

import java.io.IOException;

/**
 * Stand-in for the host's failure to parse one record, a kind of I/O failure.
 */
public class RecordParseException extends IOException {
	private static final long serialVersionUID = 1L;

	public RecordParseException(Throwable cause) {
		super(cause);
	}
}
