package com.g1.component.matcher.matchrule;

import java.util.List;

/**
 * Stand-in for the host's child match rule: one field compared by its algorithms against a
 * threshold, possibly negated, with a rule for missing data.
 */
public class ChildMatchRule extends MatchRule {
	public enum ScoringMethod {
		Maximum
	}

	public enum MissingDataMethod {
		CountAs100, CountAs0
	}

	private String suspectField;
	private List<Algorithm> algorithms;
	private boolean matchWhenNotTrue;
	private ScoringMethod scoringMethod;
	private MissingDataMethod missingDataMethod;

	public String getSuspectField() {
		return suspectField;
	}

	public void setSuspectField(String suspectField) {
		this.suspectField = suspectField;
	}

	public List<Algorithm> getAlgorithms() {
		return algorithms;
	}

	public void setAlgorithms(List<Algorithm> algorithms) {
		this.algorithms = algorithms;
	}

	public boolean isMatchWhenNotTrue() {
		return matchWhenNotTrue;
	}

	public void setMatchWhenNotTrue(boolean matchWhenNotTrue) {
		this.matchWhenNotTrue = matchWhenNotTrue;
	}

	public ScoringMethod getScoringMethod() {
		return scoringMethod;
	}

	public void setScoringMethod(ScoringMethod scoringMethod) {
		this.scoringMethod = scoringMethod;
	}

	public MissingDataMethod getMissingDataMethod() {
		return missingDataMethod;
	}

	public void setMissingDataMethod(MissingDataMethod missingDataMethod) {
		this.missingDataMethod = missingDataMethod;
	}
}
