/*
 * Defines saving a project's sample records, reading them back by index name, and removing them.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.g1.dcg.stage.DataMap;

import java.util.List;

public interface SampleDataStore {
    void storeSampleData(String projectName, List<DataMap> sampleData) throws DataStoreException;

    List<DataMap> getSampleDataByIndex(String indexName);

    void deleteStore(String projectName);

}
