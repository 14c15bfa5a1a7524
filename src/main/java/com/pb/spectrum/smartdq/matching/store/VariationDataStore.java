/*
 * Defines how a project's variation data, held as tagged record pairs, is stored and deleted, and
 * read in full, as system non-match pairs only, or by start and size.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

public interface VariationDataStore {

    void storeVariationData(String projectName, List<TaggedDataPair> variationData) throws DataStoreException;
    List<TaggedDataPair> getVariationData(String projectName) throws DataStoreException;
    List<TaggedDataPair> getSystemNonMatchVariationData(String projectName) throws DataStoreException;
    List<TaggedDataPair> getVariationData(String projectName, int start, int size) throws DataStoreException;
    void deleteStore(String projectName);

}
