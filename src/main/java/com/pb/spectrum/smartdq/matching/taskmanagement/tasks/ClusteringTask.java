/*
 * Holds the inputs of one clustering run: they are set only in the constructor and read through
 * getters, with no setters. getTaskName returns the fixed name Clustering for every instance, so
 * only getProjectName tells two runs apart.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import java.util.List;

import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;

/**
 * Inputs for one clustering run.
 */
public class ClusteringTask implements SmartDQTask
{
	/**
	 * Shared by every instance; changing it changes the name that every clustering run reports.
	 */
	private static final String CLUSTERING_TASK_NAME="Clustering";
	private String projectName;
	private SourceConfiguration sourceConfiguration;
	private List<MatchingColumnDetails> matchingColumnDetailsList;
	private ClusterConfiguration clusterConfiguration;

	public ClusteringTask(String projectName, SourceConfiguration sourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList, ClusterConfiguration clusterConfiguration) {
		this.projectName = projectName;
		this.sourceConfiguration = sourceConfiguration;
		// The list is stored as given, not copied, so later changes by the caller show through
		// getMatchingColumnDetailsList.
		this.matchingColumnDetailsList = matchingColumnDetailsList;
		this.clusterConfiguration = clusterConfiguration;
	}

	@Override
	public String getTaskName() {
		return CLUSTERING_TASK_NAME;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	public SourceConfiguration getSourceConfiguration() {
		return sourceConfiguration;
	}

	public List<MatchingColumnDetails> getMatchingColumnDetailsList() {
		return matchingColumnDetailsList;
	}

	public ClusterConfiguration getClusterConfiguration() {
		return clusterConfiguration;
	}
}
