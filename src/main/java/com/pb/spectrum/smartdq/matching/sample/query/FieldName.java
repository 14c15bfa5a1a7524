/*
 * Holds one search value for a fuzzy clause. Every getter except getValue returns a fixed setting:
 * AUTO fuzziness, prefix length 0, 50 expansions, no transpositions and boost 1.0.
 */
package com.pb.spectrum.smartdq.matching.sample.query;

public class FieldName {
	private String value;
	private String fuzziness;
	private int prefix_length;
	private int max_expansions;
	private boolean transpositions;
	private double boost;

	public FieldName(String value){
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getFuzziness() {
		return "AUTO";
	}

	public int getPrefix_length() {
		return 0;
	}

	public int getMax_expansions() {
		return 50;
	}

	public boolean isTranspositions() {
		return false;
	}

	public double getBoost() {
		return 1.0;
	}

}
