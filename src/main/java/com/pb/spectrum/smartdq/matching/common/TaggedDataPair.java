/*
 * Stores a record pair with its predictions, an id and a category through plain accessors.
 * getFinalPrediction and getTaggedData are derived and marked JsonIgnore, so they are not written
 * out as properties. equals and hashCode use the same five fields, so equal pairs hash alike.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.g1.dcg.stage.DataMap;

/**
 * Two records with the system's and the user's prediction of whether they match, and their
 * variation category. Pairs are equal when all but their id are equal.
 */
public class TaggedDataPair {
	/**
	 * Left out of equals and hashCode, so two pairs with different ids but equal content count as
	 * one in a set.
	 */
	private int id;
	private DataMap taggedData1;
	private DataMap taggedData2;
	private Prediction systemPrediction;
	private Prediction userPrediction;
	private String category;

	public TaggedDataPair() {
	}

	/**
	 * Leaves id at 0 and category null.
	 */
	public TaggedDataPair(DataMap taggedData1, DataMap taggedData2, Prediction systemPrediction, Prediction userPrediction) {
		this.taggedData1 = taggedData1;
		this.taggedData2 = taggedData2;
		this.systemPrediction = systemPrediction;
		this.userPrediction = userPrediction;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public DataMap getTaggedData1() {
		return taggedData1;
	}

	public void setTaggedData1(DataMap taggedData1) {
		this.taggedData1 = taggedData1;
	}

	public DataMap getTaggedData2() {
		return taggedData2;
	}

	public void setTaggedData2(DataMap taggedData2) {
		this.taggedData2 = taggedData2;
	}

	public Prediction getSystemPrediction() {
		return systemPrediction;
	}

	public void setSystemPrediction(Prediction systemPrediction) {
		this.systemPrediction = systemPrediction;
	}

	public Prediction getUserPrediction() {
		return userPrediction;
	}

	public void setUserPrediction(Prediction userPrediction) {
		this.userPrediction = userPrediction;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The user's prediction, or the system's where the user gave none.
	 */
	@JsonIgnore
	public Prediction getFinalPrediction() {
		// A system Match with a user NonMatch gives NonMatch; with no user prediction it gives
		// Match. Both null gives null.
		return userPrediction != null ? userPrediction : systemPrediction;
	}

	@JsonIgnore
	public TaggedData getTaggedData() {
		// Each call wraps this same pair, not a copy, so edits through the wrapper change this
		// pair.
		return new TaggedData(this);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TaggedDataPair)) {
			return false;
		}
		TaggedDataPair pair = (TaggedDataPair) other;
		// Order matters: swapping taggedData1 and taggedData2 makes two pairs unequal. The
		// predictions compare with == because enum constants are single instances.
		return Objects.equals(taggedData1, pair.taggedData1) && Objects.equals(taggedData2, pair.taggedData2)
				&& systemPrediction == pair.systemPrediction && userPrediction == pair.userPrediction
				&& Objects.equals(category, pair.category);
	}

	@Override
	public int hashCode() {
		return Objects.hash(taggedData1, taggedData2, systemPrediction, userPrediction, category);
	}
}
