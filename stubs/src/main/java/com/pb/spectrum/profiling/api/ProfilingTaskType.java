package com.pb.spectrum.profiling.api;

/**
 * Stand-in for the host's profiling analyses.
 */
public enum ProfilingTaskType {
	PrimitiveSemanticAnalysis
}
