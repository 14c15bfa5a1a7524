/*
 * Signals a failure while extracting Bob rules; it carries a message, a cause or both, and as a
 * TrainingException it is caught wherever training errors are handled.
 */
package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.pb.spectrum.smartdq.matching.common.TrainingException;

public class BobRuleExtractionException extends TrainingException {

    private static final long serialVersionUID = 1L;

    public BobRuleExtractionException(String message) {
        super(message);
    }

    public BobRuleExtractionException(Throwable cause) {
        super(cause);
    }

    public BobRuleExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
