package com.pb.spectrum.smartdq.matching.store;

/**
 * Keeps a project's match rule.
 */
public interface MatchRuleStore {
	void storeMatchRule(String projectId, String matchRule) throws DataStoreException;

	String getMatchRule(String projectId) throws DataStoreException;
}
