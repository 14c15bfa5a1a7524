package com.pb.spectrum.component.api.persistence.index.search;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for the host's bool query; toJson gives its must and must_not clauses.
 */
public class BoolQuery {
	private final List<Query> must;
	private final List<Query> mustNot;

	public BoolQuery(BoolQueryBuilder builder) {
		must = List.copyOf(builder.must);
		mustNot = List.copyOf(builder.mustNot);
	}

	public Map<String, Object> toJson() {
		Map<String, Object> json = new LinkedHashMap<>();
		json.put("must", must.stream().map(Query::toJson).collect(Collectors.toList()));
		json.put("must_not", mustNot.stream().map(Query::toJson).collect(Collectors.toList()));
		return json;
	}
}
