package com.g1.component.matcher.matchrule;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Stand-in for the host's match rule node; its JSON names the kind of each node in "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = ParentMatchRule.class, name = "parent"),
		@JsonSubTypes.Type(value = ChildMatchRule.class, name = "child") })
public abstract class MatchRule {
	private double threshold;

	public double getThreshold() {
		return threshold;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}
}
