/*
 * Wraps one TaggedDataPair. The no-argument constructor and setter let it be filled after
 * creation, and TaggedDataPair.getTaggedData builds one around its own pair.
 */
package com.pb.spectrum.smartdq.matching.common;

/**
 * A user's tagging of one pair of records.
 */
public class TaggedData {
	private TaggedDataPair taggedDataPair;

	public TaggedData() {
	}

	public TaggedData(TaggedDataPair taggedDataPair) {
		this.taggedDataPair = taggedDataPair;
	}

	public TaggedDataPair getTaggedDataPair() {
		return taggedDataPair;
	}

	public void setTaggedDataPair(TaggedDataPair taggedDataPair) {
		this.taggedDataPair = taggedDataPair;
	}
}
