package com.pb.spectrum.profiling.api;

import java.util.Map;

/**
 * Stand-in for the host's file profiling source: the file path and each file's reader options.
 */
public class FileSourceConfig extends SourceConfig {
	private String dataSource;
	private Map<String, Map<String, String>> fileNameToOptions;

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public Map<String, Map<String, String>> getFileNameToOptions() {
		return fileNameToOptions;
	}

	public void setFileNameToOptions(Map<String, Map<String, String>> fileNameToOptions) {
		this.fileNameToOptions = fileNameToOptions;
	}
}
