/*
 * Stores, reads and deletes each project's consolidation data in Elasticsearch through an injected
 * Client. Each write rebuilds its index from scratch: it deletes any existing index, creates one
 * with a field mapping, bulk-inserts the rows and then refreshes. Reads run a match-all search
 * capped at MAX_SIZE hits and hand the rows to ConsolidationStoreConverter for regrouping. Every
 * index name comes from ConsolidationStoreIndexConfig.getIndexName, so writes, reads and deletes
 * agree on the name for a project.
 */
package com.pb.spectrum.smartdq.consolidation.store;

import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* <Description>
* This impl class is handle read, store and delete of consolidation variation data.
*/
public class ConsolidationVariationStoreImpl implements ConsolidationVariationStore {

	private Client client;
	/**
	 * A read returns at most this many rows, so groups whose rows fall beyond the cap are not
	 * rebuilt.
	 */
	private static final int MAX_SIZE = 10000;

	/**
	 * Must be called before any store method, because the no-argument constructor leaves client
	 * null.
	 */
	public void setClient(Client client) {
		this.client = client;
	}

	public ConsolidationVariationStoreImpl() {

	}

	@Override
	public void storeVariationData(String projectName, List<ConsolidationGroup> consolidationGroups)
			throws ConsolidationStoreException {
		try {
			// Variations are written under the CONSOLIDATION_VARIATIONS name, which
			// getConsolidationVariations reads and deleteStore removes.
			String indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
					ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_VARIATIONS.name());
			String typeName = indexName + "_type";

			List<Map<String, Object>> taggedDataForIndex = ConsolidationStoreConverter
					.convertConsolidationGroupsToIndexData(consolidationGroups);
			int numberOfShards = ConsolidationStoreIndexConfig.getNumberOfShards();
			int numberOfReplicas = ConsolidationStoreIndexConfig.getNumberOfReplicas();
			IndexSettings indexSettings = new IndexSettings(numberOfShards, numberOfReplicas);
			// delete index if already exists
			if (client.indexExists(indexName)) {
				client.deleteIndex(indexName);
			}
			Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();

			// The mapping takes its data columns from the first group's best-of-breed record only.
			// An empty list makes get(0) throw, and the catch reports it as
			// ConsolidationStoreException.
			List<String> taggedColumnHeaders = ConsolidationStoreConverter
					.getConsolidationGroupColumnHeaders(consolidationGroups.get(0));
			for (String taggedColumnHeader : taggedColumnHeaders) {
				indexFieldsPropertiesMap.put(taggedColumnHeader, new HashMap<String, Object>());
				indexFieldsPropertiesMap.get(taggedColumnHeader).put("isIndexed", Boolean.FALSE);
				indexFieldsPropertiesMap.get(taggedColumnHeader).put("type", "text");
			}

			// These three fields are mapped after the data columns, so their settings win if a
			// data column shares one of their names. CollectionNumber is an indexed keyword so
			// that whole values can be matched exactly.
			indexFieldsPropertiesMap.put("primary_key", new HashMap<String, Object>());
			indexFieldsPropertiesMap.get("primary_key").put("isIndexed", Boolean.TRUE);
			indexFieldsPropertiesMap.get("primary_key").put("type", "keyword");
			indexFieldsPropertiesMap.put("CollectionNumber", new HashMap<String, Object>());
			indexFieldsPropertiesMap.get("CollectionNumber").put("isIndexed", Boolean.TRUE);
			indexFieldsPropertiesMap.get("CollectionNumber").put("type", "keyword");
			indexFieldsPropertiesMap.put("RecordType", new HashMap<String, Object>());
			indexFieldsPropertiesMap.get("RecordType").put("isIndexed", Boolean.FALSE);
			indexFieldsPropertiesMap.get("RecordType").put("type", "text");

			client.createIndex(indexName, indexSettings, indexFieldsPropertiesMap);
			CreateRequest createRequest = new CreateRequest(indexName, typeName, taggedDataForIndex, "primary_key",
					"OVERWRITE");

			BulkResponse bulkResponse = client.bulk(createRequest);
			// A bulk response with any failed item becomes DataStoreException, and the catch wraps
			// it and every other failure in ConsolidationStoreException. By this point the index
			// has already been recreated.
			if (bulkResponse.hasFailures()) {
				throw new DataStoreException("Error on storing the clusters to ES for project :" + projectName);
			}
			// refresh the index
			client.refreshIndex(indexName);
		} catch (Exception e) {
			throw new ConsolidationStoreException(e);
		}
	}

	/**
	 * Returns an empty list when the index does not exist. Client exceptions here are not wrapped,
	 * because this method has no try block.
	 */
	@Override
	public List<ConsolidationGroup> getConsolidationVariations(String projectName) throws ConsolidationStoreException {
		List<ConsolidationGroup> consolidationGroups = new ArrayList<ConsolidationGroup>();
		String indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_VARIATIONS.name());
		if (client.indexExists(indexName)) {

			QueryBuilder finalQueryBuilder = QueryBuilder.builder();
			finalQueryBuilder.matchAll(new HashMap<String, Object>());
			Query finalQuery = new Query(finalQueryBuilder);

			SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
			// Without an explicit size, the search would return only the engine's small default
			// page of hits.
			searchBuilder.size(MAX_SIZE);
			Search search = new Search(searchBuilder);

			SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
			SearchResults searchResults = client.search(searchRequest);
			// Only prints the total hit count to standard output, which can exceed the number of
			// rows returned.
			System.out.println("" + searchResults.getTotalHits());
			List<Map<String, String>> searchList = searchResults.getCandidates();
			consolidationGroups = ConsolidationStoreConverter.convertIndexDataToConsolidationGroups(searchList);
		}
		return consolidationGroups;
	}

	/**
	 * Reads the CONSOLIDATION_FEATURES index, which none of this class's write methods fill;
	 * storeTaggedFeatureData writes the CONSOLIDATION_FEATURES_TAGGED index instead.
	 */
	@Override
	public Map<String, ConsolidationFeatureGroup> getConsolidationFeatures(String projectName)
			throws ConsolidationStoreException {
		Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = new HashMap<>();
		String indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES.name());
		if (client.indexExists(indexName)) {
			QueryBuilder queryBuilder = QueryBuilder.builder();
			queryBuilder.matchAll(new HashMap<String, Object>());
			Query query = new Query(queryBuilder);
			SearchBuilder searchBuilder = SearchBuilder.builder().query(query);
			searchBuilder.size(MAX_SIZE);
			Search search = new Search(searchBuilder);
			SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
			SearchResults searchResults = client.search(searchRequest);
			List<Map<String, String>> searchList = searchResults.getCandidates();
			consolidationFeatureGroups = ConsolidationStoreConverter.convertIndexDataToConsolidationFeatures(searchList);
		}
		return consolidationFeatureGroups;
	}

	/**
	 * Rebuilds the tagged-feature index in the same steps as storeVariationData, but takes its
	 * column list from the caller instead of a group.
	 */
	@Override
	public void storeTaggedFeatureData(String projectName, List<Map<String, Object>> taggedFeatures,
			List<String> taggedFeatureHeaders) throws ConsolidationStoreException {
		try {
			String indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
					ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES_TAGGED.name());
			String typeName = indexName + "_type";

			int numberOfShards = ConsolidationStoreIndexConfig.getNumberOfShards();
			int numberOfReplicas = ConsolidationStoreIndexConfig.getNumberOfReplicas();
			IndexSettings indexSettings = new IndexSettings(numberOfShards, numberOfReplicas);
			// delete index if already exists
			if (client.indexExists(indexName)) {
				client.deleteIndex(indexName);
			}
			Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();

			indexFieldsPropertiesMap.put("primary_key", new HashMap<String, Object>());
			indexFieldsPropertiesMap.get("primary_key").put("isIndexed", Boolean.TRUE);
			indexFieldsPropertiesMap.get("primary_key").put("type", "keyword");
			indexFieldsPropertiesMap.put("CollectionNumber", new HashMap<String, Object>());
			indexFieldsPropertiesMap.get("CollectionNumber").put("isIndexed", Boolean.TRUE);
			indexFieldsPropertiesMap.get("CollectionNumber").put("type", "keyword");

			// Each header is mapped as an indexed double, so the values in those columns must be
			// numeric. This loop runs after the key fields, so a header named primary_key or
			// CollectionNumber would replace their keyword mapping.
			for (String taggedFeatureHeader : taggedFeatureHeaders) {
				indexFieldsPropertiesMap.put(taggedFeatureHeader, new HashMap<String, Object>());
				indexFieldsPropertiesMap.get(taggedFeatureHeader).put("isIndexed", Boolean.TRUE);
				indexFieldsPropertiesMap.get(taggedFeatureHeader).put("type", "double");
			}

			client.createIndex(indexName, indexSettings, indexFieldsPropertiesMap);
			CreateRequest createRequest = new CreateRequest(indexName, typeName, taggedFeatures, "primary_key",
					"OVERWRITE");

			BulkResponse bulkResponse = client.bulk(createRequest);
			if (bulkResponse.hasFailures()) {
				throw new DataStoreException("Error on storing the clusters to ES for project :" + projectName);
			}
			// refresh the index
			client.refreshIndex(indexName);
		} catch (Exception e) {
			throw new ConsolidationStoreException(e);
		}		
	}

	/**
	 * Removes four of the six index kinds: variations, features, deviations and features tagged.
	 * The CONSOLIDATION and CONSOLIDATION_VARIATIONS_TAGGED indexes are not touched here. Each
	 * delete runs only if the index exists, so calling this for a project with nothing stored does
	 * nothing.
	 */
	@Override
	public void deleteStore(String projectName) {
		String indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_VARIATIONS.name());
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}

		indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES.name());
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}

		indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_DEVIATIONS.name());
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}

		indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES_TAGGED.name());
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}
	}
}
