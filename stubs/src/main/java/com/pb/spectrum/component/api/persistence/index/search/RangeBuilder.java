package com.pb.spectrum.component.api.persistence.index.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's range builder: collects the bounds of an Elasticsearch range query.
 */
public class RangeBuilder {
	final Map<String, Object> bounds = new LinkedHashMap<>();

	public static RangeBuilder builder() {
		return new RangeBuilder();
	}

	public RangeBuilder gt(Object value) {
		bounds.put("gt", value);
		return this;
	}

	public RangeBuilder gte(Object value) {
		bounds.put("gte", value);
		return this;
	}

	public RangeBuilder lt(Object value) {
		bounds.put("lt", value);
		return this;
	}

	public RangeBuilder lte(Object value) {
		bounds.put("lte", value);
		return this;
	}
}
