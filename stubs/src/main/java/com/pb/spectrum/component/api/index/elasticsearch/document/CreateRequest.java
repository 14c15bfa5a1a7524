package com.pb.spectrum.component.api.index.elasticsearch.document;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's bulk write request: documents for an index, each stored under the value
 * of its id field. The type name and the write mode are kept but Elasticsearch 7 needs neither.
 */
public class CreateRequest {
	private final String indexName;
	private final List<Map<String, Object>> documents;
	private final String idField;

	public CreateRequest(String indexName, String typeName, List<Map<String, Object>> documents, String idField, String mode) {
		this.indexName = indexName;
		this.documents = documents;
		this.idField = idField;
	}

	public String getIndexName() {
		return indexName;
	}

	public List<Map<String, Object>> getDocuments() {
		return documents;
	}

	public String getIdField() {
		return idField;
	}
}
