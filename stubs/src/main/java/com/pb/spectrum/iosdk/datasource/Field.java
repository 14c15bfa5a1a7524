package com.pb.spectrum.iosdk.datasource;

/**
 * Stand-in for the host's field description: a named column of a source.
 */
public class Field {
	private String name;

	public Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
