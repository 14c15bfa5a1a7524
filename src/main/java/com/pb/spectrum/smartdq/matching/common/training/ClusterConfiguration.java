package com.pb.spectrum.smartdq.matching.common.training;

/**
 * Clustering settings: the similarity threshold of a cluster.
 */
public class ClusterConfiguration {
	private double thresholdValue;

	public double getThresholdValue() {
		return thresholdValue;
	}

	public void setThresholdValue(double thresholdValue) {
		this.thresholdValue = thresholdValue;
	}
}
