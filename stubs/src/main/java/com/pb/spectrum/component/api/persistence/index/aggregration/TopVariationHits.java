package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class TopVariationHits {
	private final TopHits topHits;

	public TopVariationHits(TopHits topHits) {
		this.topHits = topHits;
	}

	Map<String, Object> toJson() {
		return Map.of("top_hits", topHits.toJson());
	}
}
