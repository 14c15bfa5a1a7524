/*
 * Stores and reads a project's match rule through the injected ProjectConfigProvider and turns
 * provider failures into DataStoreException; setProjectConfigProvider must be called before either
 * method.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;

public class MatchRuleStoreImpl implements MatchRuleStore {

    ProjectConfigProvider projectConfigProvider;

    public void setProjectConfigProvider(ProjectConfigProvider projectConfigProvider){
        this.projectConfigProvider = projectConfigProvider;
    }

    @Override
    public void storeMatchRule(String projectId, String matchRule) throws DataStoreException {
        // Any response other than Success fails, and its detail text is used as a format string
        // with the project id as its argument.
        SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.addMatchRule(projectId, matchRule);
        if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success){
            throw new DataStoreException(String.format(smartDQConfigPersistenceResponse.getDetail(), projectId));
        }
    }

    @Override
    public String getMatchRule(String projectId) throws DataStoreException {
        // Only ProjectConfigurationException is converted; other exceptions pass through
        // unchanged.
        try {
            return projectConfigProvider.getMatchRule(projectId);
        }catch (ProjectConfigurationException e){
            throw new DataStoreException(e);
        }
    }
}
