/*
 * Holds a project's configuration as a plain bean: name, type and state, data source, chosen
 * columns, match and consolidation rules, profiling results and rule names. Each field has a
 * getter and setter pair with no validation. The setters store the caller's objects without
 * copying them.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

/**
 * A project's configuration, as its project file holds it.
 */
public class SmartDQProjectEntity {
	private String projectName;
	private ProjectType projectType;
	private ProjectState projectState;
	private SourceConfiguration sourceConfiguration;
	/**
	 * Starts as an empty list, as do both rule-name lists, so a new entity returns empty lists
	 * rather than null; a setter can still store null.
	 */
	private List<MatchingColumnDetails> matchingColumnDetails = new ArrayList<>();
	/**
	 * Held as a single string; its format is not checked here.
	 */
	private String matchRule;
	/**
	 * The match keys are one string, not a list.
	 */
	private String matchKeys;
	/**
	 * False by default; only its setter changes it.
	 */
	private boolean matchKeysEdited;
	/**
	 * Four nested levels of string keys end in Float values; the map is null until set.
	 */
	private Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsights;
	private String consolidationRule;
	private List<String> matchRuleNames = new ArrayList<>();
	private List<String> prepareMatchRuleNames = new ArrayList<>();
	/**
	 * A long that stays zero until set.
	 */
	private long lastExceptionUpdate;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public ProjectType getProjectType() {
		return projectType;
	}

	public void setProjectType(ProjectType projectType) {
		this.projectType = projectType;
	}

	public ProjectState getProjectState() {
		return projectState;
	}

	/**
	 * Any constant can be set at any time; no order of stages is enforced here.
	 */
	public void setProjectState(ProjectState projectState) {
		this.projectState = projectState;
	}

	public SourceConfiguration getSourceConfiguration() {
		return sourceConfiguration;
	}

	public void setSourceConfiguration(SourceConfiguration sourceConfiguration) {
		this.sourceConfiguration = sourceConfiguration;
	}

	public List<MatchingColumnDetails> getMatchingColumnDetails() {
		return matchingColumnDetails;
	}

	public void setMatchingColumnDetails(List<MatchingColumnDetails> matchingColumnDetails) {
		this.matchingColumnDetails = matchingColumnDetails;
	}

	public String getMatchRule() {
		return matchRule;
	}

	public void setMatchRule(String matchRule) {
		this.matchRule = matchRule;
	}

	public String getMatchKeys() {
		return matchKeys;
	}

	public void setMatchKeys(String matchKeys) {
		this.matchKeys = matchKeys;
	}

	public boolean isMatchKeysEdited() {
		return matchKeysEdited;
	}

	public void setMatchKeysEdited(boolean matchKeysEdited) {
		this.matchKeysEdited = matchKeysEdited;
	}

	public Map<String, Map<String, Map<String, Map<String, Float>>>> getProfilingInsights() {
		return profilingInsights;
	}

	public void setProfilingInsights(Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsights) {
		this.profilingInsights = profilingInsights;
	}

	public String getConsolidationRule() {
		return consolidationRule;
	}

	public void setConsolidationRule(String consolidationRule) {
		this.consolidationRule = consolidationRule;
	}

	public List<String> getMatchRuleNames() {
		return matchRuleNames;
	}

	public void setMatchRuleNames(List<String> matchRuleNames) {
		this.matchRuleNames = matchRuleNames;
	}

	public List<String> getPrepareMatchRuleNames() {
		return prepareMatchRuleNames;
	}

	public void setPrepareMatchRuleNames(List<String> prepareMatchRuleNames) {
		this.prepareMatchRuleNames = prepareMatchRuleNames;
	}

	public long getLastExceptionUpdate() {
		return lastExceptionUpdate;
	}

	public void setLastExceptionUpdate(long lastExceptionUpdate) {
		this.lastExceptionUpdate = lastExceptionUpdate;
	}
}
