/*
 * Holds one tagged collection as plain string maps: its records, its collection number and a
 * chosen best-of-breed record. All three are set and read through plain accessors, with no copying
 * or checks.
 */
package com.pb.spectrum.smartdq.consolidation.common;

import java.util.List;
import java.util.Map;

/**
 * A collection as a user tagged it: its records and the best-of-breed record the user chose.
 */
public class ConsolidationGroupTagged {
	private List<Map<String, String>> records;
	private String collectionNumber;
	/**
	 * Null until set; nothing here ties it to an entry of records.
	 */
	private Map<String, String> bestOfBreedRecord;

	public List<Map<String, String>> getRecords() {
		return records;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getRecords.
	 */
	public void setRecords(List<Map<String, String>> records) {
		this.records = records;
	}

	public String getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(String collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public Map<String, String> getBestOfBreedRecord() {
		return bestOfBreedRecord;
	}

	public void setBestOfBreedRecord(Map<String, String> bestOfBreedRecord) {
		this.bestOfBreedRecord = bestOfBreedRecord;
	}
}
