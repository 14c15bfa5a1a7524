/*
 * Contract for turning a sample of records into a ClusteredCorpus using the given match-key
 * columns and cluster configuration, with the listener passed along for progress and cancellation.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.List;

public interface ClusterExtractor {
	
	ClusteredCorpus createClusters (List<DataMap> sample , List<String> matchKeysList, ClusterConfiguration clusterProperties,SmartDQTaskListener smartDQTaskListener) throws ClusteringException,SmartDQTaskAbruptException;
	
}
