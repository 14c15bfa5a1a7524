/*
 * Carries the consolidation settings as plain fields with getters and setters. Nothing here
 * validates them or keeps them consistent with one another, so any ranges are up to the code that
 * reads them.
 */
package com.pb.spectrum.smartdq.consolidation.common;

/**
 * The stored consolidation settings and when they were last written.
 */
public class SmartDQConsolidationConfiguration {
	/**
	 * Zero until set, as is every primitive field here, and the booleans start false.
	 */
	private int maxCollectionSize;
	private boolean storeDeviations;
	private boolean storeSourceData;
	/**
	 * No bound is enforced here; any double, including a negative one, is stored as given.
	 */
	private double trueRatio;
	private int categoricalThreshold;
	/**
	 * None of the other setters touches it, so a caller that changes settings must set it itself.
	 */
	private long lastModifiedAt;

	public int getMaxCollectionSize() {
		return maxCollectionSize;
	}

	public void setMaxCollectionSize(int maxCollectionSize) {
		this.maxCollectionSize = maxCollectionSize;
	}

	public boolean isStoreDeviations() {
		return storeDeviations;
	}

	public void setStoreDeviations(boolean storeDeviations) {
		this.storeDeviations = storeDeviations;
	}

	public boolean isStoreSourceData() {
		return storeSourceData;
	}

	public void setStoreSourceData(boolean storeSourceData) {
		this.storeSourceData = storeSourceData;
	}

	public double getTrueRatio() {
		return trueRatio;
	}

	public void setTrueRatio(double trueRatio) {
		this.trueRatio = trueRatio;
	}

	public int getCategoricalThreshold() {
		return categoricalThreshold;
	}

	public void setCategoricalThreshold(int categoricalThreshold) {
		this.categoricalThreshold = categoricalThreshold;
	}

	public long getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(long lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}
}
