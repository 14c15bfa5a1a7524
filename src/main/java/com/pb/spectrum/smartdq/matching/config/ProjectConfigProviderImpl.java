/*
 * Implements the project configuration API over a ProjectEntityManager, which keeps each project
 * as one JSON file. Getters load the whole project entity, return one part of it and let
 * ProjectConfigurationException escape. Each method that returns a
 * SmartDQConfigPersistenceResponse goes through update, which loads the entity, applies one change
 * and saves it while holding a lock on the manager, and reports a ProjectConfigurationException as
 * Failure instead of throwing it. setProjectEntityManager must be called before any other method.
 */
package com.pb.spectrum.smartdq.matching.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;
import com.pb.spectrum.smartdq.matching.config.persistence.ProjectEntityManager;

/**
 * Project configuration kept in the project files of the ProjectEntityManager. Each write reads
 * the project, changes it and saves it; a failure answers Failure.
 */
public class ProjectConfigProviderImpl implements ProjectConfigProvider {
	private Log log = LogFactory.getLog(getClass());
	private ProjectEntityManager projectEntityManager;

	public void setProjectEntityManager(ProjectEntityManager projectEntityManager) {
		this.projectEntityManager = projectEntityManager;
	}

	/**
	 * The load, change and save run while holding the manager's own monitor, which is the same one
	 * its synchronized methods take, so no other call into that manager can run between the load
	 * and the save. Without this lock, two concurrent writes could each load the old entity, and
	 * the later save would overwrite the other's change.
	 */
	private SmartDQConfigPersistenceResponse update(String projectName, Consumer<SmartDQProjectEntity> change) {
		synchronized (projectEntityManager) {
			try {
				SmartDQProjectEntity smartDQProjectEntity = projectEntityManager.getSDQProjectEntity(projectName);
				change.accept(smartDQProjectEntity);
				projectEntityManager.saveSDQProjectEntity(smartDQProjectEntity);
				return SmartDQConfigPersistenceResponse.Success;
			} catch (ProjectConfigurationException e) {
				log.error(e.getMessage());
				return SmartDQConfigPersistenceResponse.Failure;
			}
		}
	}

	@Override
	public SmartDQProjectEntity getSDQProjectEntity(String projectName) throws ProjectConfigurationException {
		// Reads take no lock here, but each read method of the manager is synchronized, so a read
		// cannot run during a save made through that manager.
		return projectEntityManager.getSDQProjectEntity(projectName);
	}

	@Override
	public SmartDQConfigPersistenceResponse updateProjectState(String projectName, ProjectState projectState) {
		return update(projectName, entity -> entity.setProjectState(projectState));
	}

	@Override
	public SourceConfiguration getSourceConfiguration(String projectName) throws ProjectConfigurationException {
		return getSDQProjectEntity(projectName).getSourceConfiguration();
	}

	@Override
	public List<MatchingColumnDetails> getMatchingColumnDetails(String projectName) throws ProjectConfigurationException {
		return getSDQProjectEntity(projectName).getMatchingColumnDetails();
	}

	@Override
	public List<ColumnConfiguration> getColumnConfiguration(String projectName) throws ProjectConfigurationException {
		// Loads the project once and maps each column detail to its configuration, keeping list
		// order.
		return getMatchingColumnDetails(projectName).stream().map(MatchingColumnDetails::getColumnConfiguration).collect(Collectors.toList());
	}

	@Override
	public SmartDQConfigPersistenceResponse addColumnsConfiguration(String projectName, List<MatchingColumnDetails> matchingColumnDetails) {
		return update(projectName, entity -> entity.setMatchingColumnDetails(matchingColumnDetails));
	}

	@Override
	public SmartDQConfigPersistenceResponse addMatchRule(String projectName, String matchRule) {
		return update(projectName, entity -> entity.setMatchRule(matchRule));
	}

	@Override
	public String getMatchRule(String projectName) throws ProjectConfigurationException {
		return getSDQProjectEntity(projectName).getMatchRule();
	}

	@Override
	public SmartDQConfigPersistenceResponse addMatchKeyAndRule(String projectName, String matchKeys, String matchRule) {
		// Both values are set on the same loaded entity, so they are written in a single save.
		return update(projectName, entity -> {
			entity.setMatchKeys(matchKeys);
			entity.setMatchRule(matchRule);
		});
	}

	@Override
	public SmartDQConfigPersistenceResponse setMatchKeysCandidateCount(String projectName, String matchKeys, boolean edited) {
		// Replaces the stored match keys and stores the edited flag with them in one save.
		return update(projectName, entity -> {
			entity.setMatchKeys(matchKeys);
			entity.setMatchKeysEdited(edited);
		});
	}

	@Override
	public SmartDQConfigPersistenceResponse addProfilingInsights(String projectName, Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsights) {
		return update(projectName, entity -> entity.setProfilingInsights(profilingInsights));
	}

	@Override
	public SmartDQConfigPersistenceResponse addConsolidationRule(String projectName, String consolidationRule) {
		return update(projectName, entity -> entity.setConsolidationRule(consolidationRule));
	}

	@Override
	public List<String> listMatchRuleNames(String projectName) throws ProjectConfigurationException {
		return getSDQProjectEntity(projectName).getMatchRuleNames();
	}

	@Override
	public SmartDQConfigPersistenceResponse updateProjectExceptionTime(String projectName, long lastExceptionUpdate) {
		return update(projectName, entity -> entity.setLastExceptionUpdate(lastExceptionUpdate));
	}

	@Override
	public Map<SmartDQProjectEntity, List<String>> listAllSDQProjectEntityAndMatchRules() throws ProjectConfigurationException {
		return listAll(SmartDQProjectEntity::getMatchRuleNames);
	}

	@Override
	public Map<SmartDQProjectEntity, List<String>> listAllPrepareMatchRules() throws ProjectConfigurationException {
		return listAll(SmartDQProjectEntity::getPrepareMatchRuleNames);
	}

	/**
	 * Lists every project file and pairs each loaded entity with the rule names returned by the
	 * given getter; the LinkedHashMap keeps the manager's listing order. If any one project file
	 * cannot be read, the whole call throws.
	 */
	private Map<SmartDQProjectEntity, List<String>> listAll(Function<SmartDQProjectEntity, List<String>> ruleNames) throws ProjectConfigurationException {
		Map<SmartDQProjectEntity, List<String>> projectRules = new LinkedHashMap<>();
		for (SmartDQProjectEntity smartDQProjectEntity : projectEntityManager.listSDQProjectEntities()) {
			projectRules.put(smartDQProjectEntity, ruleNames.apply(smartDQProjectEntity));
		}
		return projectRules;
	}
}
