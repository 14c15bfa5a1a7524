package com.g1.component.matcher.matchrule;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's parent match rule: named children combined by a matching and a scoring
 * method.
 */
public class ParentMatchRule extends MatchRule {
	public enum ScoringMethod {
		Average, Maximum
	}

	public enum MatchingMethod {
		AllTrue, AnyTrue
	}

	private String name;
	private List<MatchRule> children = new ArrayList<>();
	private ScoringMethod scoringMethod;
	private MatchingMethod matchingMethod = MatchingMethod.AllTrue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MatchRule> getChildren() {
		return children;
	}

	public void setChildren(List<MatchRule> children) {
		this.children = children;
	}

	public void addChild(MatchRule child) {
		children.add(child);
	}

	public ScoringMethod getScoringMethod() {
		return scoringMethod;
	}

	public void setScoringMethod(ScoringMethod scoringMethod) {
		this.scoringMethod = scoringMethod;
	}

	public MatchingMethod getMatchingMethod() {
		return matchingMethod;
	}

	public void setMatchingMethod(MatchingMethod matchingMethod) {
		this.matchingMethod = matchingMethod;
	}
}
