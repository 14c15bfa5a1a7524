package com.pb.spectrum.smartdq.consolidation.common;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.g1.dcg.stage.DataMap;

/**
 * The candidate records of one collection and its best-of-breed record.
 */
public class ConsolidationGroup {
	private List<DataMap> records = new ArrayList<>();
	private String collectionNumber;
	private DataMap bestOfBreedRecord;

	public List<DataMap> getRecords() {
		return records;
	}

	public void setRecords(List<DataMap> records) {
		this.records = records;
	}

	public void addRecord(DataMap record) {
		records.add(record);
	}

	public String getCollectionNumber() {
		return collectionNumber;
	}

	public void setCollectionNumber(String collectionNumber) {
		this.collectionNumber = collectionNumber;
	}

	public DataMap getBestOfBreedRecord() {
		return bestOfBreedRecord;
	}

	public void setBestOfBreedRecord(DataMap bestOfBreedRecord) {
		this.bestOfBreedRecord = bestOfBreedRecord;
	}

	/**
	 * A new group with the same collection number and records, in a list of its own.
	 */
	@JsonIgnore
	public ConsolidationGroup getCopy() {
		ConsolidationGroup copy = new ConsolidationGroup();
		copy.setRecords(new ArrayList<>(records));
		copy.setCollectionNumber(collectionNumber);
		copy.setBestOfBreedRecord(bestOfBreedRecord);
		return copy;
	}
}
