package com.g1.component.consolidation.expressionevaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's expression that holds when all its sub-expressions hold.
 */
public class AndExpression extends BatchExpression {
	private final List<BatchExpression> subExpressions = new ArrayList<>();

	public List<BatchExpression> getSubExpressions() {
		return subExpressions;
	}

	public void addExpression(BatchExpression expression) {
		subExpressions.add(expression);
	}
}
