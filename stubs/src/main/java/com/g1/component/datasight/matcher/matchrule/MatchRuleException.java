package com.g1.component.datasight.matcher.matchrule;

/**
 * Stand-in for the host's match rule failure.
 */
public class MatchRuleException extends Exception {
	private static final long serialVersionUID = 1L;
}
