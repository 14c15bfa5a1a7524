/*
 * A bean for a preview request: a connection name, a schema, a table and the columns to show, each
 * set and read through its own accessor with no checks.
 */
package com.pb.spectrum.smartdq.matching.source.connection.config;

import java.util.List;

/**
 * The table and columns of a named connection to preview.
 */
public class ConnectionPreviewConfig {
	private String connectionName;
	private String schema;
	private String tableName;
	/**
	 * The setter stores the caller's list as given, so later changes to that list show through
	 * getColumns.
	 */
	private List<String> columns;

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
}
