package com.pb.spectrum.component.api.index.elasticsearch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.nio.entity.NStringEntity;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationRequest;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationResponse;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;

/**
 * Stand-in for the host's search-client wrapper: each call is one or more Elasticsearch REST calls
 * through the low-level RestClient of RestClientFactory. Failures are thrown unchecked.
 */
public class Client {
	private final ObjectMapper mapper = new ObjectMapper();

	private Response perform(String method, String endpoint, String body, ContentType contentType) {
		Request request = new Request(method, endpoint);
		if (body != null) {
			request.setEntity(new NStringEntity(body, contentType));
		}
		try {
			return RestClientFactory.client().performRequest(request);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private JsonNode call(String method, String endpoint, Object body) {
		try {
			String json = body == null ? null : mapper.writeValueAsString(body);
			return mapper.readTree(perform(method, endpoint, json, ContentType.APPLICATION_JSON).getEntity().getContent());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean indexExists(String indexName) {
		return perform("HEAD", "/" + indexName, null, null).getStatusLine().getStatusCode() == 200;
	}

	public void deleteIndex(String indexName) {
		call("DELETE", "/" + indexName, null);
	}

	/**
	 * Each field's "type" and "isIndexed" become its mapping type and index flag.
	 */
	public void createIndex(String indexName, IndexSettings indexSettings, Map<String, Map<String, Object>> fieldProperties) {
		Map<String, Object> properties = new LinkedHashMap<>();
		fieldProperties.forEach((field, settings) -> {
			Map<String, Object> mapping = new LinkedHashMap<>();
			mapping.put("type", settings.get("type"));
			if (settings.containsKey("isIndexed")) {
				mapping.put("index", settings.get("isIndexed"));
			}
			properties.put(field, mapping);
		});
		call("PUT", "/" + indexName, Map.of("settings", indexSettings.toJson(), "mappings", Map.of("properties", properties)));
	}

	public BulkResponse bulk(CreateRequest createRequest) {
		if (createRequest.getDocuments().isEmpty()) {
			return new BulkResponse(false);
		}
		StringBuilder body = new StringBuilder();
		try {
			for (Map<String, Object> document : createRequest.getDocuments()) {
				Map<String, Object> action = new HashMap<>();
				action.put("_index", createRequest.getIndexName());
				Object id = document.get(createRequest.getIdField());
				if (id != null) {
					action.put("_id", String.valueOf(id));
				}
				body.append(mapper.writeValueAsString(Map.of("index", action))).append('\n');
				body.append(mapper.writeValueAsString(document)).append('\n');
			}
			Response response = perform("POST", "/_bulk", body.toString(), ContentType.create("application/x-ndjson"));
			return new BulkResponse(mapper.readTree(response.getEntity().getContent()).path("errors").asBoolean());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void refreshIndex(String indexName) {
		call("POST", "/" + indexName + "/_refresh", null);
	}

	public long getIndexDocCount(String indexName) {
		return call("GET", "/" + indexName + "/_count", null).path("count").asLong();
	}

	public long getIndexDocCount(SearchRequest searchRequest) {
		Object query = searchRequest.getSearch().toJson().get("query");
		return call("POST", "/" + searchRequest.getIndexName() + "/_count", Map.of("query", query)).path("count").asLong();
	}

	/**
	 * Returns one page, or with scroll set every hit, reading pages of the search's size.
	 */
	public SearchResults search(SearchRequest searchRequest) {
		Map<String, Object> body = new LinkedHashMap<>(searchRequest.getSearch().toJson());
		body.put("track_total_hits", true);
		String scroll = searchRequest.isScroll() ? "?scroll=1m" : "";
		JsonNode response = call("POST", "/" + searchRequest.getIndexName() + "/_search" + scroll, body);
		long total = response.path("hits").path("total").path("value").asLong();
		List<Map<String, String>> candidates = new ArrayList<>();
		while (addSources(response, candidates) && searchRequest.isScroll()) {
			response = call("POST", "/_search/scroll", Map.of("scroll", "1m", "scroll_id", response.path("_scroll_id").asText()));
		}
		if (searchRequest.isScroll()) {
			call("DELETE", "/_search/scroll", Map.of("scroll_id", response.path("_scroll_id").asText()));
		}
		return new SearchResults(candidates, total);
	}

	private boolean addSources(JsonNode response, List<Map<String, String>> candidates) {
		JsonNode hits = response.path("hits").path("hits");
		for (JsonNode hit : hits) {
			Map<String, String> source = new HashMap<>();
			hit.path("_source").fields().forEachRemaining(field -> source.put(field.getKey(),
					field.getValue().isNull() ? null : field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString()));
			candidates.add(source);
		}
		return hits.size() > 0;
	}

	public AggregationResponse aggregate(AggregationRequest aggregationRequest) {
		JsonNode response = call("POST", "/" + aggregationRequest.getIndexName() + "/_search", aggregationRequest.getQuery().toJson());
		Map<Long, Integer> result = new HashMap<>();
		for (JsonNode bucket : response.path("aggregations").path("variations").path("buckets")) {
			for (JsonNode hit : bucket.path("top_variation_hits").path("hits").path("hits")) {
				result.put(hit.path("_id").asLong(), 1);
			}
		}
		return new AggregationResponse(result);
	}

	public Integer calculateCardinality(String indexName, String field) {
		Map<String, Object> body = Map.of("size", 0, "aggs", Map.of("cardinality", Map.of("cardinality", Map.of("field", field))));
		return call("POST", "/" + indexName + "/_search", body).path("aggregations").path("cardinality").path("value").asInt();
	}
}
