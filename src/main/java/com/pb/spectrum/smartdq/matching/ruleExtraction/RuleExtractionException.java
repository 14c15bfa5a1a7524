/*
 * Checked TrainingException subtype raised when a model graph cannot be turned into match rules;
 * each constructor passes straight to the parent.
 */
package com.pb.spectrum.smartdq.matching.ruleExtraction;

import com.pb.spectrum.smartdq.matching.common.TrainingException;

public class RuleExtractionException extends TrainingException{
	private static final long serialVersionUID = 1L;
	public RuleExtractionException(String message) {
		super(message);
	}
	public RuleExtractionException(Throwable cause) {
		super(cause);
	}
	public RuleExtractionException(String message, Throwable cause) {
		super(message,cause);
	}
}
