package com.g1.component.consolidation.expressionevaluator;

/**
 * Stand-in for the host's condition on one field: an operator, an optional value and the flags
 * ExpressionFactory was given.
 */
public class ConditionExpression extends BatchExpression {
	private final String operator;
	private final String field;
	private final String value;
	private final boolean ignoreCase;
	private final boolean numeric;

	ConditionExpression(String operator, String field, String value, boolean ignoreCase, boolean numeric) {
		this.operator = operator;
		this.field = field;
		this.value = value;
		this.ignoreCase = ignoreCase;
		this.numeric = numeric;
	}

	public String getOperator() {
		return operator;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public boolean isNumeric() {
		return numeric;
	}
}
