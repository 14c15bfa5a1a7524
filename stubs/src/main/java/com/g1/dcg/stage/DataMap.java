package com.g1.dcg.stage;

import java.util.LinkedHashMap;

/**
 * Stand-in for the host's record type: a field map in insertion order whose toString, equals and
 * hashCode follow its content.
 */
public class DataMap extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
