/*
 * Base of the source settings that a project stores as JSON. Jackson reads the "sourceType"
 * property to choose the file or connection subclass, and because the type info is visible it also
 * keeps that value in the sourceType field. The base holds the field names and builds a reader
 * configuration from them. FileSourceConfiguration extends that configuration by calling super
 * first and then adding its own settings.
 */
package com.pb.spectrum.smartdq.matching.common.source;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderConfiguration;
import com.pb.spectrum.iosdk.datasource.Field;

/**
 * Where a project's records come from, and their fields. JSON picks the kind by "sourceType".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "sourceType", visible = true)
@JsonSubTypes({ @JsonSubTypes.Type(value = FileSourceConfiguration.class, name = "file"),
		@JsonSubTypes.Type(value = ConnectionSourceConfiguration.class, name = "connection") })
public abstract class SourceConfiguration {
	private SourceType sourceType;
	private List<String> fields = new ArrayList<>();

	protected SourceConfiguration(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	/**
	 * The reader settings for this source, holding its fields.
	 */
	public DataSourceReaderConfiguration createDataSourceConfiguration() {
		DataSourceReaderConfiguration configuration = new DataSourceReaderConfiguration();
		// Each field name becomes one Field, in list order; an empty list gives a reader with no
		// fields.
		configuration.setFields(fields.stream().map(Field::new).collect(Collectors.toList()));
		return configuration;
	}
}
