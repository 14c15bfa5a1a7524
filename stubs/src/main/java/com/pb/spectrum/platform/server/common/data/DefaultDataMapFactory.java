package com.pb.spectrum.platform.server.common.data;

import java.util.Map;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;

/**
 * Stand-in for the host's default record factory.
 */
public class DefaultDataMapFactory implements DataMapFactory {
	@Override
	public DataMap create() {
		return new DataMap();
	}

	@Override
	public DataMap create(Map<String, ?> values) {
		DataMap dataMap = new DataMap();
		if (values != null) {
			dataMap.putAll(values);
		}
		return dataMap;
	}
}
