/*
 * Defines the calls that the matching code uses to read and change stored project configuration,
 * each addressed by project name. The two listAll methods instead cover every stored project. In
 * ProjectConfigProviderImpl, each write loads the whole project entity, changes it and saves it
 * back.
 */
package com.pb.spectrum.smartdq.matching.config.api;

import java.util.List;
import java.util.Map;

import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

/**
 * Reads and writes a project's configuration. A write reports its outcome; a read of an unknown
 * project throws ProjectConfigurationException.
 */
public interface ProjectConfigProvider {
	SmartDQProjectEntity getSDQProjectEntity(String projectName) throws ProjectConfigurationException;

	SmartDQConfigPersistenceResponse updateProjectState(String projectName, ProjectState projectState);

	SourceConfiguration getSourceConfiguration(String projectName) throws ProjectConfigurationException;

	List<MatchingColumnDetails> getMatchingColumnDetails(String projectName) throws ProjectConfigurationException;

	/**
	 * In ProjectConfigProviderImpl this is derived from getMatchingColumnDetails: one
	 * ColumnConfiguration per column detail, in the same order.
	 */
	List<ColumnConfiguration> getColumnConfiguration(String projectName) throws ProjectConfigurationException;

	SmartDQConfigPersistenceResponse addColumnsConfiguration(String projectName, List<MatchingColumnDetails> matchingColumnDetails);

	SmartDQConfigPersistenceResponse addMatchRule(String projectName, String matchRule);

	String getMatchRule(String projectName) throws ProjectConfigurationException;

	/**
	 * Stores the match keys and the match rule together in one write.
	 */
	SmartDQConfigPersistenceResponse addMatchKeyAndRule(String projectName, String matchKeys, String matchRule);

	SmartDQConfigPersistenceResponse setMatchKeysCandidateCount(String projectName, String matchKeys, boolean edited);

	SmartDQConfigPersistenceResponse addProfilingInsights(String projectName, Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsights);

	SmartDQConfigPersistenceResponse addConsolidationRule(String projectName, String consolidationRule);

	List<String> listMatchRuleNames(String projectName) throws ProjectConfigurationException;

	SmartDQConfigPersistenceResponse updateProjectExceptionTime(String projectName, long lastExceptionUpdate);

	/**
	 * Keys are project entities, each mapped to its match rule names; in ProjectConfigProviderImpl
	 * the map keeps the order in which the project files were listed.
	 */
	Map<SmartDQProjectEntity, List<String>> listAllSDQProjectEntityAndMatchRules() throws ProjectConfigurationException;

	/**
	 * Has the same shape as the call above, but each value holds the project's prepare-match rule
	 * names.
	 */
	Map<SmartDQProjectEntity, List<String>> listAllPrepareMatchRules() throws ProjectConfigurationException;
}
