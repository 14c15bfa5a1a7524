/*
 * Holds the inputs for a clustering-variation job: the project name, source configuration,
 * matching columns, trainer config and sampling flag, all set by the constructor. getTaskName
 * returns the fixed label "ClusteringVariation" whatever the instance state. Only the trainer
 * config has a setter, so it alone can be replaced after construction.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

import java.util.List;

public class ClusteringVariationTask implements SmartDQTask
{
    private SourceConfiguration sourceConfiguration;
    private List<MatchingColumnDetails> matchingColumnDetailsList;
    private String projectName;
    private MatchRuleTrainerConfig matchRuleTrainerConfig;
    /**
     * Set only through the constructor and has no setter, so a task's sampling choice is fixed
     * once it is built.
     */
    private boolean enableSampling;
	
	/**
	 * Every instance reports this same name, so the name identifies the kind of task rather than a
	 * single task.
	 */
	private static final String CLUSTERING_VARIATION_TASK_NAME="ClusteringVariation";
    @Override
    public  String getProjectName() {
        return projectName;
    }

    public SourceConfiguration getSourceConfiguration() {
        return sourceConfiguration;
    }

    /**
     * Returns the list reference passed to the constructor, so changes the caller makes to that
     * list show through this getter.
     */
    public List<MatchingColumnDetails> getMatchingColumnDetailsList() {
        return matchingColumnDetailsList;
    }
   
	/**
	 * Stores each argument as given, with no null or empty checks.
	 */
	public ClusteringVariationTask(String projectName,SourceConfiguration sourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList,MatchRuleTrainerConfig matchRuleTrainerConfig,
            boolean enableSampling) {
        this.projectName = projectName;
		this.sourceConfiguration = sourceConfiguration;
		this.matchingColumnDetailsList = matchingColumnDetailsList;
		this.matchRuleTrainerConfig = matchRuleTrainerConfig;
        this.enableSampling=enableSampling;
	}
	@Override
	public String getTaskName() {
		return CLUSTERING_VARIATION_TASK_NAME;
	}
	public MatchRuleTrainerConfig getMatchRuleTrainerConfig() {
		return matchRuleTrainerConfig;
	}

	/**
	 * Replacing the config leaves every other field unchanged.
	 */
	public void setMatchRuleTrainerConfig(
			MatchRuleTrainerConfig matchRuleTrainerConfig) {
		this.matchRuleTrainerConfig = matchRuleTrainerConfig;
	}

    public boolean isEnableSampling() {
        return enableSampling;
    }
}
