package com.pb.spectrum.component.api.persistence.index.search;

import java.util.List;

/**
 * Stand-in for the host's search builder: query, paging and source fields.
 */
public class SearchBuilder {
	Query query;
	Integer from;
	Integer size;
	List<String> sourceFields;

	public static SearchBuilder builder() {
		return new SearchBuilder();
	}

	public SearchBuilder query(Query query) {
		this.query = query;
		return this;
	}

	public SearchBuilder from(int from) {
		this.from = from;
		return this;
	}

	public SearchBuilder size(int size) {
		this.size = size;
		return this;
	}

	public SearchBuilder sourceFields(List<String> sourceFields) {
		this.sourceFields = sourceFields;
		return this;
	}
}
