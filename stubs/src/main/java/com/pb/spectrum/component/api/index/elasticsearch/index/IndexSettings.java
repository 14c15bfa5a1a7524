package com.pb.spectrum.component.api.index.elasticsearch.index;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's index settings: shards, replicas and an optional refresh interval.
 */
public class IndexSettings {
	private final Map<String, Object> settings = new LinkedHashMap<>();

	public IndexSettings(int numberOfShards, int numberOfReplicas) {
		settings.put("number_of_shards", numberOfShards);
		settings.put("number_of_replicas", numberOfReplicas);
	}

	public IndexSettings(int numberOfShards, int numberOfReplicas, String refreshInterval) {
		this(numberOfShards, numberOfReplicas);
		settings.put("refresh_interval", refreshInterval);
	}

	public Map<String, Object> toJson() {
		return settings;
	}
}
