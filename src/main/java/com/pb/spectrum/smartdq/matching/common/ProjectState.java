/*
 * Lists the project stages as enum constants. Their names mix underscores and camel case, so code
 * that stores or parses them must use the exact constant names.
 */
package com.pb.spectrum.smartdq.matching.common;

/**
 * The stage a project has reached, as the task runner records it.
 */
public enum ProjectState {
	Profiling_In_Progress, ProfilingComplete, Profiling_Cancelled, Profiling_Error,
	Clustering_In_Progress, ClusterComplete, Clustering_Cancelled, Cluster_Error,
	Variation_In_Progress, VariationComplete, Variation_Cancelled, Variation_Error,
	Cluster_VariationComplete, Cluster_Variation_Cancelled, Cluster_Variation_Error,
	TaggingComplete, Training, Training_Cancelled, Training_Error,
	/**
	 * The consolidation constants have no in-progress state.
	 */
	Consolidation_VariationComplete, Consolidation_Variation_Cancelled, Consolidation_Variation_Error,
	Consolidation_Training_Cancelled, Consolidation_Training_Error
}
