/*
 * Holds a project name and a source configuration for one profiling run, both set only in the
 * constructor; getTaskName returns the fixed ProfilingInsights name for every instance.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

/**
 * Inputs for one profiling run over a project's source.
 */
public class ProfilingInsightsTask implements SmartDQTask
{
	/**
	 * The same for every instance; only the project name differs from run to run.
	 */
	private static final String PROFILING_TASK_NAME="ProfilingInsights";
	private String projectName;
	private SourceConfiguration sourceConfiguration;

	public ProfilingInsightsTask(String projectName, SourceConfiguration sourceConfiguration) {
		this.projectName = projectName;
		this.sourceConfiguration = sourceConfiguration;
	}

	@Override
	public String getTaskName() {
		return PROFILING_TASK_NAME;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	public SourceConfiguration getSourceConfiguration() {
		return sourceConfiguration;
	}
}
