/*
 * Declares the training jobs as pairs of calls: each create or train call returns a String id, and
 * getTaskStatus reports on that id later. Results are read back in slices by start and end
 * numbers. The matching flow (clusters, variations, tagged data, model) has a consolidation
 * counterpart in the last four calls. Cancelling and deleting act on a project as a whole, not on
 * one task.
 */
package com.pb.spectrum.smartdq.matching.runtime.api;

import java.util.List;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroupTagged;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TaggedData;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;

/**
 * Remote manager for the training jobs: each job is submitted as a task whose id is returned, and
 * the stores are read and written through it.
 */
@RemoteManager(
		beanName = "OfflineProcessProvider",
		nodeType = NodeFilter.Runtime,
		destinationType = MessageType.PointToPoint,
		async = false
)
public interface OfflineProcessProvider
{
	String createProfilingResults(String projectName, SourceConfiguration sourceConfiguration) throws TrainingException;

	String createClusters(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, ClusterConfiguration clusterConfiguration) throws TrainingException;

	/**
	 * Reads stored clusters between two cluster numbers, whereas createClusters only starts a
	 * task.
	 */
	ClusteredCorpus getCluster(String projectName, int startCluster, int endCluster) throws TrainingException;

	/**
	 * One task that covers both steps and has a sampling switch, which createClusters lacks.
	 */
	String createClustersAndVariations(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, boolean enableSampling) throws TrainingException;

	/**
	 * Takes no source configuration, unlike the other create calls.
	 */
	String createVariations(String projectId, List<MatchingColumnDetails> matchingColumnDetailsList) throws TrainingException;

	List<TaggedDataPair> getVariations(String projectName, int startVariation, int endVariation) throws TrainingException;

	void saveTaggedData(String projectName, List<TaggedData> taggedDataList) throws TrainingException;

	/**
	 * The user's tagged pairs are passed in here, alongside the column details.
	 */
	String trainModel(String projectName, List<MatchingColumnDetails> matchingColumnDetailsList, List<TaggedData> userTaggedDataList) throws TrainingException;

	/**
	 * Takes the id that any of the String-returning create or train calls gave back.
	 */
	SmartDQTaskStatusEvent getTaskStatus(String taskId) throws TrainingException;

	/**
	 * Cancels by project name rather than by task id, so it reaches every task of that project.
	 */
	void cancelProjectTasks(String projectName) throws TrainingException;

	/**
	 * The only method here that declares no TrainingException; ProjectType selects which stores
	 * are dropped.
	 */
	void deleteProjectStores(String projectName, ProjectType projectType);

	/**
	 * Consolidation counterpart of createVariations; its groups are read, tagged, saved and
	 * trained on through the next three calls.
	 */
	String createConsolidationVariations(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> consolidationColumnDetailsList) throws TrainingException;

	List<ConsolidationGroup> getConsolidationVariations(String projectName) throws TrainingException;

	void saveConsolidationTaggedData(String projectID, List<ConsolidationGroupTagged> consolidationGroupsTagged) throws TrainingException;

	String trainConsolidationModel(String projectID, List<MatchingColumnDetails> consolidationColumnDetailsList, List<ConsolidationGroupTagged> consolidationGroups) throws TrainingException;
}
