package com.pb.spectrum.component.api.persistence.index.search;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's search; toJson gives the Elasticsearch search body.
 */
public class Search {
	private final Query query;
	private final Integer from;
	private Integer size;
	private final List<String> sourceFields;

	public Search(SearchBuilder builder) {
		query = builder.query;
		from = builder.from;
		size = builder.size;
		sourceFields = builder.sourceFields;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public Map<String, Object> toJson() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("query", query == null ? Map.of("match_all", Map.of()) : query.toJson());
		if (from != null) {
			json.put("from", from);
		}
		if (size != null) {
			json.put("size", size);
		}
		if (sourceFields != null) {
			json.put("_source", sourceFields);
		}
		return json;
	}
}
