package com.g1.component.datasight.matcher.matchrule;

import com.g1.component.matcher.matchrule.ParentMatchRule;

/**
 * Stand-in for the host's stored match rule: a name and its top rule.
 */
public class MatchRuleEntityExt {
	private String name;
	private ParentMatchRule matchRule;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParentMatchRule getMatchRule() {
		return matchRule;
	}

	public void setMatchRule(ParentMatchRule matchRule) {
		this.matchRule = matchRule;
	}
}
