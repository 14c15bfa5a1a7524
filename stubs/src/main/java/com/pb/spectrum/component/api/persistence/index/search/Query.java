package com.pb.spectrum.component.api.persistence.index.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's query; toJson gives the Elasticsearch query DSL. Several clauses are
 * combined with bool must, and none gives match_all.
 */
public class Query {
	private final List<Map<String, Object>> clauses = new ArrayList<>();

	public Query(QueryBuilder builder) {
		if (builder.matchAll != null) {
			clauses.add(Map.of("match_all", builder.matchAll));
		}
		addEach("match", builder.match);
		addEach("term", builder.term);
		if (builder.ranges != null) {
			builder.ranges.forEach((field, range) -> clauses.add(Map.of("range", Map.of(field, range.toJson()))));
		}
		if (builder.boolQuery != null) {
			clauses.add(Map.of("bool", builder.boolQuery.toJson()));
		}
	}

	private void addEach(String type, Map<String, ?> fields) {
		if (fields != null) {
			fields.forEach((field, value) -> clauses.add(Map.of(type, Map.of(field, value))));
		}
	}

	public Map<String, Object> toJson() {
		if (clauses.isEmpty()) {
			return Map.of("match_all", Map.of());
		}
		return clauses.size() == 1 ? clauses.get(0) : Map.of("bool", Map.of("must", clauses));
	}
}
