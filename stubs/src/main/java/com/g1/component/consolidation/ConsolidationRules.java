package com.g1.component.consolidation;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's consolidation rule set: its IF expressions in order.
 */
public class ConsolidationRules {
	private final List<IfExpression> ifExpression = new ArrayList<>();

	public List<IfExpression> getIfExpression() {
		return ifExpression;
	}

	public void addIfExpression(IfExpression expression) {
		ifExpression.add(expression);
	}
}
