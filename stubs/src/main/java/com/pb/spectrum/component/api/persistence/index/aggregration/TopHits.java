package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class TopHits {
	private final int size;
	private final List<Map<String, Sort>> sort;

	public TopHits(int size, List<Map<String, Sort>> sort) {
		this.size = size;
		this.sort = sort;
	}

	Map<String, Object> toJson() {
		return Map.of("size", size, "sort", sort);
	}
}
