package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class Variations {
	private final Terms terms;
	private final SubAggregations subAggregations;

	public Variations(Terms terms, SubAggregations subAggregations) {
		this.terms = terms;
		this.subAggregations = subAggregations;
	}

	Map<String, Object> toJson() {
		return Map.of("terms", terms.toJson(), "aggs", subAggregations.toJson());
	}
}
