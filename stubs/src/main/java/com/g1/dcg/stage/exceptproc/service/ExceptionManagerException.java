package com.g1.dcg.stage.exceptproc.service;

/**
 * Stand-in for the host's exception manager failure.
 */
public class ExceptionManagerException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExceptionManagerException(String message) {
		super(message);
	}
}
