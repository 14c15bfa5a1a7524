package com.pb.spectrum.api.metadata.datasourceinfo;

/**
 * Stand-in for the host's description of a named connection.
 */
public class DataSourceInfo {
	private final String name;
	private final String type;

	public DataSourceInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
