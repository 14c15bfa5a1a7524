/*
 * Consolidation-specific TrainingException whose constructors pass a message, a cause or both
 * straight to the superclass.
 */
package com.pb.spectrum.smartdq.consolidation.common;

import com.pb.spectrum.smartdq.matching.common.TrainingException;

public class ConsolidationRuleException extends TrainingException {
    public ConsolidationRuleException(String message) {
        super(message);
    }
    private static final long serialVersionUID = 1L;
	public ConsolidationRuleException(Throwable cause) {
        super(cause);
    }
    public ConsolidationRuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
