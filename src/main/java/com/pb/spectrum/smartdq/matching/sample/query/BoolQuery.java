/*
 * Collects Must clauses in the order they are added, and reports fixed values through its getters:
 * adjust_pure_negative is true and boost is 1.0.
 */
package com.pb.spectrum.smartdq.matching.sample.query;

import java.util.ArrayList;
import java.util.List;

public class BoolQuery {
	private List<Must> must = new ArrayList<Must>();
	private Boolean adjust_pure_negative;
	private double boost;
	
	public void must(Must must){
		this.must.add(must);
	}

	public List<Must> getMust() {
		return must;
	}

	public Boolean getAdjust_pure_negative() {
		return true;
	}

	public double getBoost() {
		return 1.0;
	}

}
