/*
 * Keeps a project's tagged data pairs in a per-project search index and reads them back.
 * storeVariationData replaces the index as a whole: it drops any existing index, recreates it with
 * five keyword fields, bulk-writes the pairs keyed by pairId, then refreshes it. The read methods
 * derive the same index name from the project and the TAGGING operation, and they return an empty
 * list when that index is absent. They split pairs on systemPrediction being "NonMatch": one read
 * returns those pairs and the others return the rest, either capped at MAX_SIZE hits or paged by
 * start and size. deleteStore drops the tagging index and a second "average_count" index for the
 * project, and setClient must run before any of these calls.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchRequest;
import com.pb.spectrum.component.api.index.elasticsearch.search.SearchResults;
import com.pb.spectrum.component.api.persistence.index.search.BoolQuery;
import com.pb.spectrum.component.api.persistence.index.search.BoolQueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariationDataStoreImpl implements VariationDataStore {

    /**
     * Shared by every method and only set through setClient; until then every store, read or
     * delete call fails on the null reference.
     */
    private Client client;
    /**
     * Hit cap for the two unpaged reads, so those reads return at most the first 10000 matching
     * pairs.
     */
    private final static int MAX_SIZE = 10000;

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public void storeVariationData(String projectName, List<TaggedDataPair> taggedDataPairList) throws DataStoreException {
        try {

            // Every method derives the index name this same way from the project and TAGGING,
            // which is what lets reads find what this store wrote.
            String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.TAGGING.name());
            // The read requests rebuild this same "_type" suffix, so the two must change together.
            String typeName = indexName + "_type";

            // Conversion runs before the index is touched, so if it throws, the existing index is
            // left as it was.
            List<Map<String, Object>> taggedDataForIndex = DataStoreConverter.convertTaggedDataForIndex(taggedDataPairList);

            IndexSettings indexSettings = new IndexSettings(DataStoreIndexConfig.getNumberOfShards(), DataStoreIndexConfig.getNumberOfReplicas());
            // Dropping the old index makes each store a full replacement: pairs from an earlier
            // call are gone even if the new list is shorter or empty.
            if (client.indexExists(indexName)) {
                client.deleteIndex(indexName);
            }
            // Each of the five fields is declared indexed with type keyword, so values are kept
            // whole and the "NonMatch" filters in the reads compare against the full field value.
            Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<String, Map<String, Object>>();
            indexFieldsPropertiesMap.put("pairId", new HashMap<String, Object>());
            indexFieldsPropertiesMap.get("pairId").put("isIndexed", Boolean.TRUE);
            indexFieldsPropertiesMap.get("pairId").put("type", "keyword");

            indexFieldsPropertiesMap.put("data1", new HashMap<String, Object>());
            indexFieldsPropertiesMap.get("data1").put("isIndexed", Boolean.TRUE);
            indexFieldsPropertiesMap.get("data1").put("type", "keyword");

            indexFieldsPropertiesMap.put("data2", new HashMap<String, Object>());
            indexFieldsPropertiesMap.get("data2").put("isIndexed", Boolean.TRUE);
            indexFieldsPropertiesMap.get("data2").put("type", "keyword");

            indexFieldsPropertiesMap.put("systemPrediction", new HashMap<String, Object>());
            indexFieldsPropertiesMap.get("systemPrediction").put("isIndexed", Boolean.TRUE);
            indexFieldsPropertiesMap.get("systemPrediction").put("type", "keyword");

            indexFieldsPropertiesMap.put("userPrediction", new HashMap<String, Object>());
            indexFieldsPropertiesMap.get("userPrediction").put("isIndexed", Boolean.TRUE);
            indexFieldsPropertiesMap.get("userPrediction").put("type", "keyword");

            client.createIndex(indexName, indexSettings, indexFieldsPropertiesMap);
            // pairId is handed over as the key field for each document, with "OVERWRITE" as the
            // write mode.
            CreateRequest createRequest = new CreateRequest(indexName, typeName, taggedDataForIndex, "pairId", "OVERWRITE");
            BulkResponse bulkResponse = client.bulk(createRequest);
            // The index is not dropped on a bulk failure, so it may already hold part of the new
            // pairs when this exception is raised.
            if (bulkResponse.hasFailures()) {
                throw new DataStoreException("Error on storing the clusters to ES for project :" + projectName);
            }
            // The refresh lets reads that follow this call see the new pairs at once.
            client.refreshIndex(indexName);
        } catch (Exception e) {
            throw new DataStoreException(e);
        }
    }

    @Override
    public List<TaggedDataPair> getSystemNonMatchVariationData(String projectName) throws DataStoreException {
        List<TaggedDataPair> taggedData = new ArrayList<>();
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.TAGGING.name());
        // A project that was never stored gives an empty list, not an exception.
        if (client.indexExists(indexName)) {
            BoolQueryBuilder boolQueryBuilder = BoolQueryBuilder.builder();
            Map<String, String> match = new HashMap<String, String>();
            // A single must clause on systemPrediction equal to "NonMatch" keeps only the pairs
            // the system predicted as non-matches.
            match.put("systemPrediction", "NonMatch");
            QueryBuilder queryBuilder = QueryBuilder.builder();
            queryBuilder.match(match);
            Query query = new Query(queryBuilder);

            List<Query> mustList = new ArrayList<Query>();
            mustList.add(query);
            boolQueryBuilder.must(mustList);

            BoolQuery boolQuery = new BoolQuery(boolQueryBuilder);

            // The bool query is wrapped in an outer Query because the search builder takes a
            // Query.
            QueryBuilder finalQueryBuilder = QueryBuilder.builder();
            finalQueryBuilder.boolQuery(boolQuery);
            Query finalQuery = new Query(finalQueryBuilder);

            SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
            // No from offset is set, so this returns the first MAX_SIZE hits and nothing past
            // them.
            searchBuilder.size(MAX_SIZE);
            Search search = new Search(searchBuilder);

            SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
            SearchResults searchResults = client.search(searchRequest);
            // Each candidate is one hit's field map, and the converter turns the maps back into
            // pairs.
            List<Map<String, String>> searchList = searchResults.getCandidates();
            taggedData = DataStoreConverter.convertIndexDataToTaggedData(searchList);
        }
        return taggedData;
    }
    
    @Override
    public List<TaggedDataPair> getVariationData(String projectName) throws DataStoreException {
        List<TaggedDataPair> taggedData = new ArrayList<>();
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.TAGGING.name());
        if (client.indexExists(indexName)) {
            BoolQueryBuilder boolQueryBuilder = BoolQueryBuilder.builder();
            Map<String, String> match = new HashMap<String, String>();
            match.put("systemPrediction", "NonMatch");
            QueryBuilder queryBuilder = QueryBuilder.builder();
            queryBuilder.match(match);
            Query query = new Query(queryBuilder);

            List<Query> mustNotList = new ArrayList<Query>();
            mustNotList.add(query);
            // The same clause under mustNot keeps every pair whose systemPrediction is not
            // "NonMatch", which in this query form also takes in pairs with no systemPrediction
            // value.
            boolQueryBuilder.mustNot(mustNotList);

            BoolQuery boolQuery = new BoolQuery(boolQueryBuilder);

            QueryBuilder finalQueryBuilder = QueryBuilder.builder();
            finalQueryBuilder.boolQuery(boolQuery);
            Query finalQuery = new Query(finalQueryBuilder);

            SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
            searchBuilder.size(MAX_SIZE);
            Search search = new Search(searchBuilder);

            SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
            SearchResults searchResults = client.search(searchRequest);
            List<Map<String, String>> searchList = searchResults.getCandidates();
            taggedData = DataStoreConverter.convertIndexDataToTaggedData(searchList);
        }
        return taggedData;
    }

    
    
    /**
     * Returns an empty list when no pair is stored from start on.
     */
    @Override
    public List<TaggedDataPair> getVariationData(String projectName, int start, int size) throws DataStoreException {
        // The paging happens in the search itself, so the helper already returns only the window
        // asked for.
        List<TaggedDataPair> taggedDataPairList = getStoredTaggedDataFromES(projectName, start, size);
        if (taggedDataPairList == null) {
            throw new DataStoreException(String.format("Variation for project: %s does not exists", projectName));
        }
        List<TaggedDataPair> askedTaggedDataPair = new ArrayList<TaggedDataPair>();
        if (taggedDataPairList != null) {
            // The search already starts at start, so the window is taken from the first pair.
            if (taggedDataPairList.isEmpty()) {
                return askedTaggedDataPair;
            }
            // The copy stops at the shorter of the list and size: 7 hits with size 10 give 7
            // pairs, and 12 hits with size 10 give 10.
            for (int endIndex = 0; endIndex < taggedDataPairList.size() && endIndex < size; endIndex++) {
                askedTaggedDataPair.add(taggedDataPairList.get(endIndex));
            }
            return askedTaggedDataPair;
        } else {
            throw new DataStoreException(String.format("Variation for project: %s does not exists", projectName));
        }
    }

    /**
     * Gets stored tagged data from es.
     *
     * @param projectName the project name
     * @param start the start
     * @param size the size
     * @return the stored tagged data from es
     * @throws DataStoreException the data store exception
     */
    private List<TaggedDataPair> getStoredTaggedDataFromES(String projectName, int start, int size) throws DataStoreException {
        // The filter is the same as in getVariationData(projectName), with paging by start and
        // size in place of the MAX_SIZE cap, and an absent index again gives an empty list.
        List<TaggedDataPair> taggedData = new ArrayList<>();
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.TAGGING.name());
        if (client.indexExists(indexName)) {
            BoolQueryBuilder boolQueryBuilder = BoolQueryBuilder.builder();
            Map<String, String> match = new HashMap<String, String>();
            match.put("systemPrediction", "NonMatch");
            QueryBuilder queryBuilder = QueryBuilder.builder();
            queryBuilder.match(match);
            Query query = new Query(queryBuilder);

            List<Query> mustNotList = new ArrayList<Query>();
            mustNotList.add(query);
            boolQueryBuilder.mustNot(mustNotList);

            BoolQuery boolQuery = new BoolQuery(boolQueryBuilder);

            QueryBuilder finalQueryBuilder = QueryBuilder.builder();
            finalQueryBuilder.boolQuery(boolQuery);
            Query finalQuery = new Query(finalQueryBuilder);

            // The window is paged on the search side: start 20 and size 10 ask for hits 20 to 29.
            SearchBuilder searchBuilder = SearchBuilder.builder().query(finalQuery);
            searchBuilder.from(start);
            searchBuilder.size(size);
            Search search = new Search(searchBuilder);

            SearchRequest searchRequest = new SearchRequest(indexName, indexName + "_type", search, false);
            SearchResults searchResults = client.search(searchRequest);
            List<Map<String, String>> searchList = searchResults.getCandidates();
            taggedData = DataStoreConverter.convertIndexDataToTaggedData(searchList);
        }
        return taggedData;
    }

    @Override
    public void deleteStore(String projectName) {
        // Each index is dropped only if it exists, so deleting an unknown project or deleting
        // twice does nothing.
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.TAGGING.name());
        if (client.indexExists(indexName)) {
            client.deleteIndex(indexName);
        }

        // The "average_count" index is not created in this class, but it is removed with the
        // project all the same.
        indexName = DataStoreIndexConfig.getIndexName(projectName, "average_count");
        if (client.indexExists(indexName)) {
            client.deleteIndex(indexName);
        }
    }
}
