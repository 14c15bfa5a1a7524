package com.g1.dcg.stage;

import java.util.Map;

/**
 * Stand-in for the host's record factory.
 */
public interface DataMapFactory {
	DataMap create();

	DataMap create(Map<String, ?> values);
}
