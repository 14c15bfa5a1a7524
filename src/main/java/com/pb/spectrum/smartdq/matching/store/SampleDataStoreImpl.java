/*
 * Saves a project's sample records into one Elasticsearch index named from the project, reads
 * every record of an index back through a scroller, and deletes that index; setClient must be
 * called first. A write replaces the whole index. DataStoreConverter numbers the records from 1,
 * they are bulk-written in batches keyed on primary_key, and primary_key is removed again on
 * reading.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.component.api.index.elasticsearch.BulkResponse;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.persistence.index.search.Query;
import com.pb.spectrum.component.api.persistence.index.search.QueryBuilder;
import com.pb.spectrum.component.api.persistence.index.search.Search;
import com.pb.spectrum.component.api.persistence.index.search.SearchBuilder;
import com.pb.spectrum.smartdq.matching.common.datastore.SmartDQESScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SampleDataStoreImpl implements SampleDataStore {

    private Client client;

    public void setClient(Client client){
        this.client = client;
    }


    @Override
    public void storeSampleData(String projectName, List<DataMap> sampleData) throws DataStoreException {
        String indexName = DataStoreIndexConfig.getIndexName(projectName,
                DataStoreIndexConfig.IndexOperation.SAMPLE.name());

        String typeName = indexName + "_type";
        List<Map<String, Object>> sampleDataForIndex = DataStoreConverter.convertDataMapForIndex(sampleData, 1);

        // Deleting first means the index holds only this call's records, with nothing left over
        // from a larger earlier sample.
        if(client.indexExists(indexName)){
            client.deleteIndex(indexName);
        }

        List<List<Map<String,Object>>> dataMapBatches = getBatches(sampleDataForIndex,10000);
        for (List<Map<String,Object>> dataMapBatch:dataMapBatches) {
            CreateRequest createRequest = new CreateRequest(indexName, typeName, dataMapBatch,"primary_key","OVERWRITE");
            BulkResponse bulkResponse = client.bulk(createRequest);
            // A failed batch stops the loop with an exception, so batches written before it stay
            // in the index.
            if(bulkResponse.hasFailures()){
                throw new DataStoreException("Error on storing the sample data to ES for project :"+projectName);
            }
            // Refreshing after each batch makes its documents searchable before the next batch is
            // sent.
            client.refreshIndex(indexName);
        }
    }

    @Override
    public List<DataMap> getSampleDataByIndex(String indexName){

        List<DataMap> dataMaps = new ArrayList<>();
        if(client.indexExists(indexName)) {
            Query query = QueryBuilder.builder().matchAll(new HashMap<>()).build();

            SearchBuilder searchBuilder = SearchBuilder.builder().query(query);
            Search search = new Search(searchBuilder);

            search.setSize(10000);
            // run the query to get all the rows in the index store.
            SmartDQESScroller scroller = new SmartDQESScroller(client, search, indexName);

            dataMaps = DataStoreConverter.convertIndexToDataMap(scroller.getScrollData());
        }
        return dataMaps;
    }

    @Override
    public void deleteStore(String projectName) {
        String indexName = DataStoreIndexConfig.getIndexName(projectName,
                DataStoreIndexConfig.IndexOperation.SAMPLE.name());

        if(client.indexExists(indexName)){
            client.deleteIndex(indexName);
        }
    }

    /**
     * Splits the list into consecutive subList views of batchSize with a shorter last one, so
     * 25000 items give 10000, 10000 and 5000. The views share the source list, so it must not
     * change while they are used; an empty list gives no batches.
     */
    private static <T> List<List<T>> getBatches(List<T> collection, int batchSize) {
        List<List<T>> batches = new ArrayList<List<T>>();

        for (int i = 0; i < collection.size(); i += batchSize) {
            int nextInc = Math.min(collection.size() - i, batchSize);
            List<T> batch = collection.subList(i, i + nextInc);

            batches.add(batch);
        }

        return batches;
    }
}
