package com.pb.spectrum.component.api.persistence.index.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's range condition; toJson gives its Elasticsearch bounds.
 */
public class Range {
	private final Map<String, Object> bounds;

	public Range(RangeBuilder builder) {
		bounds = new LinkedHashMap<>(builder.bounds);
	}

	public Map<String, Object> toJson() {
		return bounds;
	}
}
