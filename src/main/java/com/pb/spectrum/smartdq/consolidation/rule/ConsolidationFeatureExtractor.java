/*
 * Returns a new, empty feature header list for any input; the groups argument is not read and
 * nothing is thrown.
 */
package com.pb.spectrum.smartdq.consolidation.rule;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConsolidationFeatureExtractor {

    private static final Log LOG = LogFactory.getLog(ConsolidationFeatureExtractor.class);

    /**
     * Each call gives its own mutable list, so a caller may add headers to it without touching
     * other results.
     */
    public List<String> extractFeatureHeaders(List<ConsolidationGroup> consolidationGroups) throws ConsolidationRuleException {
        List<String> featureHeaders = new ArrayList<>();
        return featureHeaders;
    }
}
