package com.pb.spectrum.profiling.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's profiling task: its analyses and its source.
 */
public class ProfilingTask {
	private final List<ProfilingTaskType> types = new ArrayList<>();
	private SourceConfig sourceConfig;

	public void addType(ProfilingTaskType type) {
		types.add(type);
	}

	public SourceConfig getSourceConfig() {
		return sourceConfig;
	}

	public void setSourceConfig(SourceConfig sourceConfig) {
		this.sourceConfig = sourceConfig;
	}
}
