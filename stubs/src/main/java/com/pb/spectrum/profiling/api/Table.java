/*
 * Holds a table name, column names and string properties, each returned exactly as set.
 */
package com.pb.spectrum.profiling.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's profiled table: its name, columns and reader properties.
 */
public class Table {
	private String name;
	private List<String> columns;
	private Map<String, String> tableProperties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}

	public Map<String, String> getTableProperties() {
		return tableProperties;
	}

	public void setTableProperties(Map<String, String> tableProperties) {
		this.tableProperties = tableProperties;
	}
}
