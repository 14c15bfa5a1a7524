/*
 * Stores and reads clusters through an index client. Both store methods go through replaceIndex,
 * which drops and recreates an index, bulk-creates documents keyed by primaryKey and then
 * refreshes. storeClusterStats reads back what storeClusters wrote, so it must come after it. Both
 * public getCluster forms build a query, either match-all or a clusterId range, and share a
 * private reader that scrolls the CLUSTERING index. deleteClusterStore removes both indexes where
 * they exist.
 */
package com.pb.spectrum.smartdq.matching.store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Range;
import com.pb.spectrum.component.api.persistence.index.search.RangeBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.datastore.SmartDQESScroller;

/**
 * Stores each clustered record as one document of the project's CLUSTERING index, and the
 * figures of the clusters as one document of its clustering_stats index.
 */
public class ClusterStoreImpl implements ClusterStore {
    /**
     * Goes into getIndexName where an IndexOperation name goes for the clusters index.
     */
    private static final String CLUSTERING_STATS = "clustering_stats";
    /**
     * Must be set before any method runs, since every method goes through it.
     */
    private Client client;

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public void storeClusters(String projectName, ClusteredCorpus clusteredCorpus) throws DataStoreException {
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.CLUSTERING.name());
        // primaryKey and clusterId are indexed, so documents are keyed and the range query can
        // filter on clusterId; data is stored but not indexed, so queries cannot match on it.
        Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();
        indexFieldsPropertiesMap.put("primaryKey", Map.of("isIndexed", Boolean.TRUE, "type", "keyword"));
        indexFieldsPropertiesMap.put("clusterId", Map.of("isIndexed", Boolean.TRUE, "type", "integer"));
        indexFieldsPropertiesMap.put("data", Map.of("isIndexed", Boolean.FALSE, "type", "text"));
        // The project's previous clusters are dropped first, so the index then holds only this
        // corpus.
        replaceIndex(indexName, indexFieldsPropertiesMap, DataStoreConverter.convertClusterDataForIndex(clusteredCorpus), "primaryKey");
    }

    @Override
    public void storeClusterStats(String projectName) throws DataStoreException {
        // Reads through the match-all query, so this throws DataStoreException if storeClusters
        // has not built the index yet.
        ClusteredCorpus clusteredCorpus = getCluster(projectName);
        Map<String, Object> stats = new HashMap<>();
        stats.put("primaryKey", projectName);
        stats.put("numberOfClusters", clusteredCorpus.getData().size());
        // Sums the record lists: clusters {1:[a,b], 2:[c]} give numberOfClusters 2 and
        // numberOfRecords 3.
        stats.put("numberOfRecords", clusteredCorpus.getData().values().stream().mapToInt(List::size).sum());
        Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();
        indexFieldsPropertiesMap.put("primaryKey", Map.of("isIndexed", Boolean.TRUE, "type", "keyword"));
        // primaryKey is the project name, so this index holds a single document per project, and
        // only that field is given properties.
        replaceIndex(DataStoreIndexConfig.getIndexName(projectName, CLUSTERING_STATS), indexFieldsPropertiesMap, List.of(stats), "primaryKey");
    }

    private void replaceIndex(String indexName, Map<String, Map<String, Object>> indexFieldsPropertiesMap, List<Map<String, Object>> documents,
            String idField) throws DataStoreException {
        // The index is rebuilt on every store, so storing a smaller corpus leaves no documents
        // left over from a larger one.
        if (client.indexExists(indexName)) {
            client.deleteIndex(indexName);
        }
        client.createIndex(indexName, new IndexSettings(DataStoreIndexConfig.getNumberOfShards(), DataStoreIndexConfig.getNumberOfReplicas()),
                indexFieldsPropertiesMap);
        BulkResponse bulkResponse = client.bulk(new CreateRequest(indexName, indexName + "_type", documents, idField, "OVERWRITE"));
        // On a bulk failure this throws before the refresh, and the new index stays in place with
        // whatever was written.
        if (bulkResponse.hasFailures()) {
            throw new DataStoreException("Error on storing the clusters to ES for index :" + indexName);
        }
        // The refresh makes the documents searchable at once, so a getCluster that follows, as in
        // storeClusterStats, sees them.
        client.refreshIndex(indexName);
    }

    @Override
    public ClusteredCorpus getCluster(String projectName) throws DataStoreException {
        return getCluster(projectName, QueryBuilder.builder().matchAll(new HashMap<>()).build());
    }

    @Override
    public ClusteredCorpus getCluster(String projectName, int start, int end) throws DataStoreException {
        // Start inclusive and end exclusive: start 20 and end 30 return cluster ids 20 to 29.
        Range range = new Range(RangeBuilder.builder().gte(start).lt(end));
        return getCluster(projectName, QueryBuilder.builder().ranges(Map.of("clusterId", range)).build());
    }

    private ClusteredCorpus getCluster(String projectName, Query query) throws DataStoreException {
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.CLUSTERING.name());
        // A missing index is an error here, not an empty corpus.
        if (!client.indexExists(indexName)) {
            throw new DataStoreException(String.format("Clusters for project: %s do not exist", projectName));
        }
        // 10000 is the search size handed to the scroller with the query.
        Search search = new Search(SearchBuilder.builder().query(query).size(10000));
        List<Map<String, String>> scrollData = new SmartDQESScroller(client, search, indexName).getScrollData();
        return new ClusteredCorpus(DataStoreConverter.convertClusterstoDataMap(DataStoreConverter.convertIndexDataToClusters(scrollData)));
    }

    @Override
    public void deleteClusterStore(String projectName) {
        // Each index is checked before it is deleted, so a project with neither index passes
        // without error.
        for (String indexName : List.of(DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.CLUSTERING.name()),
                DataStoreIndexConfig.getIndexName(projectName, CLUSTERING_STATS))) {
            if (client.indexExists(indexName)) {
                client.deleteIndex(indexName);
            }
        }
    }
}
