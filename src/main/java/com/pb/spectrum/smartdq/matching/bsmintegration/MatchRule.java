/*
 * Holds a match rule name with a long lastExceptionUpdate value; both fields are set once in the
 * constructor and afterwards only read through getters.
 */
package com.pb.spectrum.smartdq.matching.bsmintegration;

public class MatchRule 
{
	private String matchRuleName;
	private long lastExceptionUpdate;

	public MatchRule(String matchRuleName, long lastExceptionUpdate) {
		super();
		this.matchRuleName = matchRuleName;
		this.lastExceptionUpdate = lastExceptionUpdate;
	}

	public String getMatchRuleName() {
		return matchRuleName;
	}

	public long getLastExceptionUpdate() {
		return lastExceptionUpdate;
	}
}
