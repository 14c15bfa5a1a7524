package com.pb.spectrum.component.api.persistence.index.search;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's bool query builder.
 */
public class BoolQueryBuilder {
	final List<Query> must = new ArrayList<>();
	final List<Query> mustNot = new ArrayList<>();

	public static BoolQueryBuilder builder() {
		return new BoolQueryBuilder();
	}

	public BoolQueryBuilder must(List<Query> queries) {
		must.addAll(queries);
		return this;
	}

	public BoolQueryBuilder mustNot(List<Query> queries) {
		mustNot.addAll(queries);
		return this;
	}
}
