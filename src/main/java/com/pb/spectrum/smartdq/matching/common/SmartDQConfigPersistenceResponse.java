package com.pb.spectrum.smartdq.matching.common;

/**
 * Outcome of a write to a project's configuration. The detail is a format string that takes the
 * project name.
 */
public enum SmartDQConfigPersistenceResponse {
	Success("Configuration of project %s saved"),
	Failure("Configuration of project %s could not be saved");

	private final String detail;

	SmartDQConfigPersistenceResponse(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
