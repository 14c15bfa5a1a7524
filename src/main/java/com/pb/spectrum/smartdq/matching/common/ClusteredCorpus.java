/*
 * Wraps a map from cluster id to records, which is empty and ordered by insertion unless a map is
 * passed in.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.DataMap;

/**
 * Records grouped into clusters, keyed by cluster id.
 */
public class ClusteredCorpus {
	private Map<String, List<DataMap>> data = new LinkedHashMap<>();

	public ClusteredCorpus() {
	}

	public ClusteredCorpus(Map<String, List<DataMap>> data) {
		this.data = data;
	}

	public Map<String, List<DataMap>> getData() {
		return data;
	}

	public void setData(Map<String, List<DataMap>> data) {
		this.data = data;
	}

	/**
	 * Builds a new Cluster on each call; an unknown id yields a Cluster whose list is null rather
	 * than an exception.
	 */
	public Cluster getCluster(String clusterId) {
		return new Cluster(data.get(clusterId));
	}
}
