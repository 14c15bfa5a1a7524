package com.g1.component.consolidation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import com.g1.component.consolidation.expressionevaluator.BatchExpression;

/**
 * Stand-in for the host's consolidation IF expression: a condition and its actions, compared by
 * content.
 */
public class IfExpression {
	private BatchExpression condition;
	private final List<Action> actions = new ArrayList<>();

	public BatchExpression getCondition() {
		return condition;
	}

	public void setCondition(BatchExpression condition) {
		this.condition = condition;
	}

	public List<Action> getActions() {
		return actions;
	}

	public void addAction(Action action) {
		actions.add(action);
	}

	@Override
	public boolean equals(Object other) {
		return EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
