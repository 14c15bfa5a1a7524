package com.pb.spectrum.profiling.api;

import java.util.List;

/**
 * Stand-in for the host's profiling source: the tables to profile.
 */
public abstract class SourceConfig {
	private List<Table> tables;

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}
}
