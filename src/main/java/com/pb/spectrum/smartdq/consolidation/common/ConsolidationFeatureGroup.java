package com.pb.spectrum.smartdq.consolidation.common;

import java.util.HashMap;
import java.util.Map;

import com.g1.dcg.stage.DataMap;

/**
 * The feature records of one collection, keyed by primary key.
 */
public class ConsolidationFeatureGroup {
	private String collectionNumber;
	private Map<String, DataMap> featureRecords = new HashMap<>();

	public String getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(String collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public Map<String, DataMap> getFeatureRecords() {
		return featureRecords;
	}

	/**
	 * A new group with the same collection number and feature records, in a map of its own.
	 */
	public ConsolidationFeatureGroup getCopy() {
		ConsolidationFeatureGroup copy = new ConsolidationFeatureGroup();
		copy.setCollectionNumber(collectionNumber);
		copy.featureRecords.putAll(featureRecords);
		return copy;
	}
}
