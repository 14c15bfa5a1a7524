package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation result: the id of each top hit mapped to the document count
 * of its terms bucket.
 */
public class AggregationResponse {
	private final Map<Long, Integer> result;

	public AggregationResponse(Map<Long, Integer> result) {
		this.result = result;
	}

	public Map<Long, Integer> getResult() {
		return result;
	}
}
