/*
 * Describes a delimited-file source and turns it into reader settings:
 * createDataSourceConfiguration first lets the base class fill in the field list, then adds the
 * file path, the delimiter and the header flag taken from the properties map. The properties map
 * starts empty, so a new instance yields a comma delimiter and header true.
 */
package com.pb.spectrum.smartdq.matching.common.source;

import java.util.HashMap;
import java.util.Map;

import com.pb.spectrum.iosdk.datasource.DataSourceReaderConfiguration;

/**
 * A delimited file. Its properties may set "delimiter" (default ",") and "header" (default true).
 */
public class FileSourceConfiguration extends SourceConfiguration {
	private String filePath;
	private String fileName;
	private Map<String, String> fileConfigurationProperties = new HashMap<>();

	public FileSourceConfiguration() {
		super(SourceType.file);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Map<String, String> getFileConfigurationProperties() {
		return fileConfigurationProperties;
	}

	public void setFileConfigurationProperties(Map<String, String> fileConfigurationProperties) {
		this.fileConfigurationProperties = fileConfigurationProperties;
	}

	@Override
	public DataSourceReaderConfiguration createDataSourceConfiguration() {
		DataSourceReaderConfiguration configuration = super.createDataSourceConfiguration();
		configuration.setFile(filePath);
		// Only the first character of the property is used, so a value of ";;" gives ';'.
		configuration.setDelimiter(fileConfigurationProperties.getOrDefault("delimiter", ",").charAt(0));
		// Boolean.parseBoolean accepts only "true" in any letter case, so "yes" or "1" gives
		// false.
		configuration.setHeader(Boolean.parseBoolean(fileConfigurationProperties.getOrDefault("header", "true")));
		return configuration;
	}
}
