package com.pb.spectrum.component.api.index.elasticsearch.search;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's search result: each hit's source as strings, and the total hit count.
 */
public class SearchResults {
	private final List<Map<String, String>> candidates;
	private final long totalHits;

	public SearchResults(List<Map<String, String>> candidates, long totalHits) {
		this.candidates = candidates;
		this.totalHits = totalHits;
	}

	public List<Map<String, String>> getCandidates() {
		return candidates;
	}

	public long getTotalHits() {
		return totalHits;
	}
}
