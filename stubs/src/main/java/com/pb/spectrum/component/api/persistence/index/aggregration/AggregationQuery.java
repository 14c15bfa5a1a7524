package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class AggregationQuery {
	private final Aggregations aggregations;

	public AggregationQuery(Aggregations aggregations) {
		this.aggregations = aggregations;
	}

	public Map<String, Object> toJson() {
		return Map.of("size", 0, "aggs", aggregations.toJson());
	}
}
