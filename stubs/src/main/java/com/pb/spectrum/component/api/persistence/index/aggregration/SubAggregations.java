package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class SubAggregations {
	private final TopVariationHits topVariationHits;

	public SubAggregations(TopVariationHits topVariationHits) {
		this.topVariationHits = topVariationHits;
	}

	Map<String, Object> toJson() {
		return Map.of("top_variation_hits", topVariationHits.toJson());
	}
}
