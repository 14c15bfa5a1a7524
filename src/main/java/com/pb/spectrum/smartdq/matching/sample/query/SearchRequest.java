/*
 * Combines a FuzzyQuery with a list of name-to-Sort maps. The nesting SearchRequest, FuzzyQuery,
 * BoolQuery, Must, FieldName matches the shape its getters expose.
 */
package com.pb.spectrum.smartdq.matching.sample.query;

import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;

import java.util.List;
import java.util.Map;

public class SearchRequest {

	private FuzzyQuery query;
	private List<Map<String, Sort>> sort;
	public SearchRequest(FuzzyQuery query, List<Map<String, Sort>> sort){
		this.query = query;
		this.sort = sort;
	}
	public FuzzyQuery getQuery() {
		return query;
	}
	public List<Map<String, Sort>> getSort() {
		return sort;
	}
}
