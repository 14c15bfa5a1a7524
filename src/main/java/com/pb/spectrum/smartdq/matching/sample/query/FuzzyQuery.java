/*
 * Wraps a single BoolQuery as the query part of a SearchRequest.
 */
package com.pb.spectrum.smartdq.matching.sample.query;

public class FuzzyQuery {
	private BoolQuery bool;
	public FuzzyQuery(BoolQuery bool){
		this.bool = bool;
	}
	public BoolQuery getBool() {
		return bool;
	}
}
