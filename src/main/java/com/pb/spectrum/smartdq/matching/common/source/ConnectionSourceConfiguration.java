/*
 * Describes a connection-based source. The constructor passes SourceType.connection to the parent,
 * so every instance has that type from the start.
 */
package com.pb.spectrum.smartdq.matching.common.source;

import java.util.HashMap;
import java.util.Map;

/**
 * A table read through a named connection. Its properties hold "tableProperties", a map that may
 * name the table's "SCHEMA".
 */
public class ConnectionSourceConfiguration extends SourceConfiguration {
	private String connectionName;
	private String connectionType;
	private String tableName;
	/**
	 * Map.of is immutable, so it is copied into a HashMap that allows edits. Each new instance
	 * gets its own empty tableProperties map.
	 */
	private Map<String, Object> properties = new HashMap<>(Map.of("tableProperties", new HashMap<String, String>()));

	public ConnectionSourceConfiguration() {
		super(SourceType.connection);
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		// Replacing the map drops the default tableProperties entry unless the new map supplies
		// one.
		this.properties = properties;
	}
}
