/*
 * Implements TaggedDataStore with methods that keep nothing: storing returns with no effect and
 * reading returns null.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

public class TaggedDataStoreImpl implements TaggedDataStore {

    @Override
    public void storeTaggedData(String projectId, List<TaggedDataPair> taggedDataPairList) throws DataStoreException {

    }

    @Override
    public List<TaggedDataPair> getTaggedData(String projectId) throws DataStoreException {
        return null;
    }
}
