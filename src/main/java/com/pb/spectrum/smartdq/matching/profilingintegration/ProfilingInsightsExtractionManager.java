package com.pb.spectrum.smartdq.matching.profilingintegration;

import java.util.Map;

import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

/**
 * Profiles a project's source and returns the analysis, or null when the task was cancelled.
 */
public interface ProfilingInsightsExtractionManager {
	Map<String, Map<String, Map<String, Map<String, Float>>>> getProfilingInsights(String projectName, SourceConfiguration sourceConfiguration,
			SmartDQTaskListener smartDQTaskListener) throws TrainingException;
}
