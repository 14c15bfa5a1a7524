package com.pb.spectrum.iosdk.datasource;

/**
 * Stand-in for the host's reader factory.
 */
public class DataSourceReaderFactory {
	public DataSourceReader create(DataSourceReaderConfiguration configuration, Object options) throws DataSourceException {
		return new DataSourceReader(configuration);
	}
}
