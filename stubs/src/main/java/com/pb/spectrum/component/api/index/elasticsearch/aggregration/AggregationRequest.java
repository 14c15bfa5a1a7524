package com.pb.spectrum.component.api.index.elasticsearch.aggregration;

import com.pb.spectrum.component.api.persistence.index.aggregration.AggregationQuery;

/**
 * Stand-in for the host's aggregation request on one index.
 */
public class AggregationRequest {
	private final String indexName;
	private final AggregationQuery query;

	public AggregationRequest(String indexName, AggregationQuery query) {
		this.indexName = indexName;
		this.query = query;
	}

	public String getIndexName() {
		return indexName;
	}

	public AggregationQuery getQuery() {
		return query;
	}
}
