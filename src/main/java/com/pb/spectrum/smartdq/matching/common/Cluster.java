/*
 * Wraps a record list by reference, without copying it; the list may be null when built for an
 * unknown cluster id.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.util.List;

import com.g1.dcg.stage.DataMap;

/**
 * The records of one cluster.
 */
public class Cluster {
	private final List<DataMap> clusterData;

	public Cluster(List<DataMap> clusterData) {
		this.clusterData = clusterData;
	}

	public List<DataMap> getClusterData() {
		return clusterData;
	}
}
