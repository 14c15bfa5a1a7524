package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class Aggregations {
	private final Variations variations;

	public Aggregations(Variations variations) {
		this.variations = variations;
	}

	Map<String, Object> toJson() {
		return Map.of("variations", variations.toJson());
	}
}
