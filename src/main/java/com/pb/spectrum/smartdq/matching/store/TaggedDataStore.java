/*
 * Defines storing and reading the tagged record pairs of a project, keyed by project id.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

public interface TaggedDataStore {
    void storeTaggedData(String projectId, List<TaggedDataPair> taggedDataPairList) throws DataStoreException;
    List<TaggedDataPair> getTaggedData(String projectId) throws DataStoreException;

}
