/*
 * Bundles an already clustered corpus with the matching columns and trainer config for a variation
 * job in a project. The constructor sets all four values, and afterwards only the trainer config
 * can change, through its setter. getTaskName returns the fixed label "Variation" for every
 * instance.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;

import java.util.List;

public class VariationTask implements SmartDQTask
{
	private String projectName;
	private ClusteredCorpus clusteredCorpus;
	private List<MatchingColumnDetails> matchingColumnDetailsList;
	private MatchRuleTrainerConfig matchRuleTrainerConfig;
	
	/**
	 * Kept distinct from "ClusteringVariation", so getTaskName tells this task, which takes a
	 * ready ClusteredCorpus, apart from the one built from a source configuration.
	 */
	private static final String VARIATION_TASK_NAME="Variation";
	@Override
	public String getTaskName() {
		return VARIATION_TASK_NAME;
	}
	/**
	 * Arguments are stored by reference without validation, so null values reach the getters
	 * unchanged.
	 */
	public VariationTask(String projectName,ClusteredCorpus clusteredCorpus,List<MatchingColumnDetails> matchingColumnDetailsList
			,MatchRuleTrainerConfig matchRuleTrainerConfig)
	{
		this.projectName = projectName;
		this.clusteredCorpus = clusteredCorpus;
		this.matchingColumnDetailsList = matchingColumnDetailsList;
		this.matchRuleTrainerConfig = matchRuleTrainerConfig;
	}
    @Override
    public String getProjectName() {
        return projectName;
    }

    public ClusteredCorpus getClusteredCorpus() {
		return clusteredCorpus;
	}
	public List<MatchingColumnDetails> getMatchingColumnDetailsList() {
		return matchingColumnDetailsList;
	}
	public MatchRuleTrainerConfig getMatchRuleTrainerConfig() {
		return matchRuleTrainerConfig;
	}
	/**
	 * Replaces the config for later callers of getMatchRuleTrainerConfig, while the corpus and
	 * columns stay as constructed.
	 */
	public void setMatchRuleTrainerConfig(
			MatchRuleTrainerConfig matchRuleTrainerConfig) {
		this.matchRuleTrainerConfig = matchRuleTrainerConfig;
	}
	
	
}
