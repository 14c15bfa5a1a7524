package com.g1.component.consolidation.expressionevaluator;

/**
 * Stand-in for the host's expression factory: each method builds the condition its name gives
 * from its arguments.
 */
public class ExpressionFactory {
	public static BatchExpression and() {
		return new AndExpression();
	}

	public static BatchExpression or() {
		return new OrExpression();
	}

	public static BatchExpression equals(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("Equals", field, value, ignoreCase, numeric);
	}

	public static BatchExpression notEquals(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("NotEquals", field, value, ignoreCase, numeric);
	}

	public static BatchExpression isEmpty(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("IsEmpty", field, value, ignoreCase, numeric);
	}

	public static BatchExpression isNotEmpty(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("IsNotEmpty", field, value, ignoreCase, numeric);
	}

	public static BatchExpression greater(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("Greater", field, value, ignoreCase, numeric);
	}

	public static BatchExpression greaterThanEqualTo(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("GreaterThanEqualTo", field, value, ignoreCase, numeric);
	}

	public static BatchExpression lesser(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("Lesser", field, value, ignoreCase, numeric);
	}

	public static BatchExpression lessThanEqualTo(String field, String value, boolean ignoreCase, boolean numeric) {
		return new ConditionExpression("LessThanEqualTo", field, value, ignoreCase, numeric);
	}

	public static BatchExpression mostCommon(String field, String value, boolean ignoreCase, boolean numeric, boolean excludeEmpty) {
		return new ConditionExpression(excludeEmpty ? "MostCommonNonEmpty" : "MostCommon", field, value, ignoreCase, numeric);
	}

	public static BatchExpression longest(String field, boolean numeric) {
		return new ConditionExpression("Longest", field, null, false, numeric);
	}

	public static BatchExpression shortest(String field, boolean numeric) {
		return new ConditionExpression("Shortest", field, null, false, numeric);
	}

	public static BatchExpression highest(String field, boolean numeric) {
		return new ConditionExpression("Highest", field, null, false, numeric);
	}

	public static BatchExpression lowest(String field, boolean numeric) {
		return new ConditionExpression("Lowest", field, null, false, numeric);
	}
}
