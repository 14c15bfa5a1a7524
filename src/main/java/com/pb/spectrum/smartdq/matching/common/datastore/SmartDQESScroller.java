package com.pb.spectrum.smartdq.matching.common.datastore;

import java.util.List;
import java.util.Map;

import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.persistence.index.search.Search;

/**
 * Reads every document of an index that the search selects, scrolling in pages of the search's
 * size.
 */
public class SmartDQESScroller {
	private final Client client;
	private final Search search;
	private final String indexName;

	public SmartDQESScroller(Client client, Search search, String indexName) {
		this.client = client;
		this.search = search;
		this.indexName = indexName;
	}

	public List<Map<String, String>> getScrollData() {
		return client.search(new SearchRequest(indexName, indexName + "_type", search, true)).getCandidates();
	}
}
