package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation result: the id of each top hit of a terms bucket mapped to 1,
 * so that summing over fields counts the fields in which a record has an exact duplicate.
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
