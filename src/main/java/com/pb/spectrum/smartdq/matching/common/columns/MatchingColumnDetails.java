/*
 * Wraps one ColumnConfiguration, which stays null until set; SmartDQProjectEntity keeps a list of
 * these.
 */
package com.pb.spectrum.smartdq.matching.common.columns;

/**
 * A column chosen for matching or consolidation.
 */
public class MatchingColumnDetails {
	private ColumnConfiguration columnConfiguration;

	public ColumnConfiguration getColumnConfiguration() {
		return columnConfiguration;
	}

	/**
	 * Stores the given object, not a copy.
	 */
	public void setColumnConfiguration(ColumnConfiguration columnConfiguration) {
		this.columnConfiguration = columnConfiguration;
	}
}
