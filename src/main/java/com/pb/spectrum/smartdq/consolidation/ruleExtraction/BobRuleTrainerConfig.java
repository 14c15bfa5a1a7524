/*
 * Carries settings and working state for one Bob rule extraction: the target column, the numeric
 * flag of each input column, and term, range and count values read and written through accessors.
 * The default constructor leaves the map ready to fill; the other constructor stores the caller's
 * map reference.
 */
package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.pb.spectrum.component.api.persistence.index.search.Range;

import java.util.HashMap;
import java.util.Map;

public class BobRuleTrainerConfig {

    public String targetColumnName;
    public String targetColumnDataType;
    /**
     * Maps each input column name to true when the column is numeric; extractConsolidationRules
     * fills it.
     */
    public Map<String, Boolean> inputFieldsDataType;

    /**
     * Set from the projectId that extractConsolidationRules receives.
     */
    private String projectId;
    private Map<String, Object> terms;
    private Map<String, Object> positiveTargetTerm;
    private Map<String, Range> ranges;
    private long totalPositiveCount;
    private long lastPositiveCount;

    public long getLastPositiveCount() {
        return lastPositiveCount;
    }

    public void setLastPositiveCount(long lastPositiveCount) {
        this.lastPositiveCount = lastPositiveCount;
    }

    public long getTotalPositiveCount() {
        return totalPositiveCount;
    }

    public void setTotalPositiveCount(long totalPositiveCount) {
        this.totalPositiveCount = totalPositiveCount;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Map<String, Object> getTerms() {
        return terms;
    }

    public void setTerms(Map<String, Object> terms) {
        this.terms = terms;
    }

    public Map<String, Range> getRanges() {
        return ranges;
    }

    public void setRanges(Map<String, Range> ranges) {
        this.ranges = ranges;
    }

    public Map<String, Object> getPositiveTargetTerm() {
        return positiveTargetTerm;
    }

    public void setPositiveTargetTerm(Map<String, Object> positiveTargetTerm) {
        this.positiveTargetTerm = positiveTargetTerm;
    }

    /**
     * Starts with empty strings and an empty HashMap, so callers can put entries into
     * inputFieldsDataType at once, as extractConsolidationRules does.
     */
    public BobRuleTrainerConfig() {
        this.targetColumnName = "";
        this.targetColumnDataType = "";
        this.inputFieldsDataType = new HashMap<String, Boolean>();

    }

    public BobRuleTrainerConfig(String targetColumnName, String targetColumnDataType, Map<String, Boolean> inputFieldsDataType) {
        super();
        this.targetColumnName = targetColumnName;
        this.targetColumnDataType = targetColumnDataType;
        // The given map is stored as is, so later changes by the caller show up in this config.
        this.inputFieldsDataType = inputFieldsDataType;

    }

}
