package com.pb.spectrum.component.api.persistence.index.aggregration;

import java.util.Map;

/**
 * Stand-in for the host's aggregation model; toJson gives its part of the Elasticsearch body.
 */
public class Terms {
	private final String field;
	private final int size;
	private final int minDocCount;

	public Terms(String field, int size, int minDocCount) {
		this.field = field;
		this.size = size;
		this.minDocCount = minDocCount;
	}

	Map<String, Object> toJson() {
		return Map.of("field", field, "size", size, "min_doc_count", minDocCount);
	}
}
