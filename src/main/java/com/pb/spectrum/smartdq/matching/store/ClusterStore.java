package com.pb.spectrum.smartdq.matching.store;

import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;

/**
 * Keeps a project's clusters, and figures about them.
 */
public interface ClusterStore {
    void storeClusters(String projectName, ClusteredCorpus clusteredCorpus) throws DataStoreException;

    /**
     * Computes the figures of the stored clusters and keeps them.
     */
    void storeClusterStats(String projectName) throws DataStoreException;

    ClusteredCorpus getCluster(String projectName) throws DataStoreException;

    /**
     * The clusters numbered from start up to, but not including, end.
     */
    ClusteredCorpus getCluster(String projectName, int start, int end) throws DataStoreException;

    void deleteClusterStore(String projectName);
}
