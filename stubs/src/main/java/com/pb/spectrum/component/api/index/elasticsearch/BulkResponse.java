package com.pb.spectrum.component.api.index.elasticsearch;

/**
 * Stand-in for the host's bulk result.
 */
public class BulkResponse {
	private final boolean failures;

	public BulkResponse(boolean failures) {
		this.failures = failures;
	}

	public boolean hasFailures() {
		return failures;
	}
}
