package com.pb.spectrum.smartdq.matching.common;

/**
 * Thrown when a project's configuration cannot be read, such as for an unknown project.
 */
public class ProjectConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProjectConfigurationException(String message) {
		super(message);
	}

	public ProjectConfigurationException(Throwable cause) {
		super(cause);
	}
}
