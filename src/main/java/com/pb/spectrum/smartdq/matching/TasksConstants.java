/*
 * Fixed status texts for cancelled tasks, plus progress templates whose single %s slot takes the
 * completed amount via String.format.
 */
package com.pb.spectrum.smartdq.matching;

public class TasksConstants {
	
	public static final String CLUSTERING_TASK_CANCELLED = "Clustering task cancelled";
	public static final String VARIATION_TASK_CANCELLED = "Variation task cancelled";
	public static final String TRAINING_TASK_CANCELLED = "Training task cancelled";
	public static final String VARIATION_PROGRESS = "Variation task in progress - %s completed";
	/**
	 * The text says Grouping although the constant is named for clustering.
	 */
	public static final String CLUSTERING_PROGRESS = "Grouping task in progress - %s completed";
	public static final String TRAINING_PROGRESS = "Training task in progress - %s completed";
	public static final String CLUSTER_VARIATION_TASK_CANCELLED = "Clustering variation task cancelled";
	public static final String SAMPLING_PROGRESS = "Sampling task in progress - %s completed";
}
