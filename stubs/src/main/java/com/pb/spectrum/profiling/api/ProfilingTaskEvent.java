package com.pb.spectrum.profiling.api;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the host's profiling completion event: the run id and the analysis, keyed by table,
 * column, analysis and value.
 */
public class ProfilingTaskEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Long dataAnalysisRunId;
	private final Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis;

	public ProfilingTaskEvent(Long dataAnalysisRunId, Map<String, Map<String, Map<String, Map<String, Float>>>> dataAnalysis) {
		this.dataAnalysisRunId = dataAnalysisRunId;
		this.dataAnalysis = dataAnalysis;
	}

	public Long getDataAnalysisRunId() {
		return dataAnalysisRunId;
	}

	public Map<String, Map<String, Map<String, Map<String, Float>>>> getDataAnalysis() {
		return dataAnalysis;
	}
}
