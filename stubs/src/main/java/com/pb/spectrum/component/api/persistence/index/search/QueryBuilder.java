package com.pb.spectrum.component.api.persistence.index.search;

import java.util.Map;

/**
 * Stand-in for the host's query builder: match, term, range, match_all or bool clauses.
 */
public class QueryBuilder {
	Map<String, ?> matchAll;
	Map<String, ?> match;
	Map<String, ?> term;
	Map<String, Range> ranges;
	BoolQuery boolQuery;

	public static QueryBuilder builder() {
		return new QueryBuilder();
	}

	public QueryBuilder matchAll(Map<String, ?> matchAll) {
		this.matchAll = matchAll;
		return this;
	}

	public QueryBuilder match(Map<String, ?> match) {
		this.match = match;
		return this;
	}

	public QueryBuilder term(Map<String, ?> term) {
		this.term = term;
		return this;
	}

	public QueryBuilder ranges(Map<String, Range> ranges) {
		this.ranges = ranges;
		return this;
	}

	public QueryBuilder boolQuery(BoolQuery boolQuery) {
		this.boolQuery = boolQuery;
		return this;
	}

	public Query build() {
		return new Query(this);
	}
}
