package com.g1.dcg.stage.exceptproc.service;

import java.util.Map;

import com.g1.dcg.stage.exceptproc.ExceptionMetadata;

/**
 * Stand-in for the host's exception record: the record's fields and its metadata.
 */
public class ExceptionRecord {
	private Map<String, Object> data;
	private ExceptionMetadata metadata;

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	public ExceptionMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(ExceptionMetadata metadata) {
		this.metadata = metadata;
	}
}
