package com.pb.spectrum.profiling.api;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;

/**
 * Stand-in for the host's connection profiling source.
 */
public class ConnectionSourceConfig extends SourceConfig {
	private DataSourceInfo dataSourceInfo;

	public DataSourceInfo getDataSourceInfo() {
		return dataSourceInfo;
	}

	public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
		this.dataSourceInfo = dataSourceInfo;
	}
}
