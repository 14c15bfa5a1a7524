package com.pb.spectrum.component.api.index.elasticsearch.search;

import com.pb.spectrum.component.api.persistence.index.search.Search;

/**
 * Stand-in for the host's search request: an index, a search and whether to scroll through every
 * hit instead of returning one page.
 */
public class SearchRequest {
	private final String indexName;
	private final Search search;
	private final boolean scroll;

	public SearchRequest(String indexName, String typeName, Search search, boolean scroll) {
		this.indexName = indexName;
		this.search = search;
		this.scroll = scroll;
	}

	public String getIndexName() {
		return indexName;
	}

	public Search getSearch() {
		return search;
	}

	public boolean isScroll() {
		return scroll;
	}
}
