/*
 * Turns offline training requests for matching and consolidation projects into tasks for a shared
 * task runner, and reads or writes the per-project stores that hold clusters, variations and
 * samples. Each submit method builds a task object, hands it to submitSmartDQTask and returns the
 * runner's task id, which getTaskStatus later looks up through the event listener. Matching
 * requests first derive a per-column trainer config from the column list. Store failures and
 * ProductEventException from submission or event dispatch are rethrown as TrainingException, so
 * callers handle one checked type.
 */
package com.pb.spectrum.smartdq.matching;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroupTagged;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationRuleTrainerConfig;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreException;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationVariationStore;
import com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks.ConsolidationTrainingTask;
import com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks.ConsolidationVariationTask;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.DataImputationType;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TaggedData;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.store.ClusterStore;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.store.SampleDataStore;
import com.pb.spectrum.smartdq.matching.store.VariationDataStore;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskEventListener;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskRunner;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ClusteringTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ClusteringVariationTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ProfilingInsightsTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTaskCancellationEvent;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.TrainingTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.VariationTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineProcessManagerImpl implements OfflineProcessManager{

	/**
	 * No constructor fills these fields; they arrive through the setters below. A method called
	 * before its collaborator is set fails with NullPointerException when it reaches the unset
	 * field.
	 */
	private SmartDQTaskRunner smartDQTaskRunner;
	private SmartDQTaskEventListener smartDQTaskEventListener;
	private ClusterStore clusterStore;
	private VariationDataStore variationDataStore;
	private ConsolidationVariationStore consolidationVariationStore;
	private SampleDataStore sampleDataStore;
	private ProductEventManager productEventManager;

	public void setProductEventManager(ProductEventManager productEventManager) {
		this.productEventManager = productEventManager;
	}

	public void setVariationDataStore(VariationDataStore variationDataStore) {
		this.variationDataStore = variationDataStore;
	}

	public void setConsolidationVariationStore(ConsolidationVariationStore consolidationVariationStore) {
		this.consolidationVariationStore = consolidationVariationStore;
	}

	public void setClusterStore(ClusterStore clusterStore) {
		this.clusterStore = clusterStore;
	}

	public void setSampleDataStore(SampleDataStore sampleDataStore) {
		this.sampleDataStore = sampleDataStore;
	}

	public void setSmartDQTaskEventListener(SmartDQTaskEventListener smartDQTaskEventListener) {
		this.smartDQTaskEventListener = smartDQTaskEventListener;
	}

	public void setSmartDQTaskRunner(SmartDQTaskRunner smartDQTaskRunner) {
		this.smartDQTaskRunner = smartDQTaskRunner;
	}

	public String createClusters(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, ClusterConfiguration clusterConfiguration ) throws TrainingException{

		// The returned id comes from the runner, not from the task, and is the key later passed to
		// getTaskStatus.
		ClusteringTask clusteringTask = new ClusteringTask(projectName, sourceConfiguration, matchingColumnDetailsList, clusterConfiguration);
		try {
			return smartDQTaskRunner.submitSmartDQTask(clusteringTask);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

   /**
    * This api submits a task that creates clusters and variations for projectName using the source configuration, columns involved etc.
    * Returns the id of the submitted task.
    */
	public String createClustersAndVariations(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, boolean enableSampling) throws TrainingException {

		// Uses the same config builder as createVariations and trainModel, so all three tasks see
		// identical imputation and semantic-type maps for a given column list.
		MatchRuleTrainerConfig matchRuleTrainerConfig = populateMatchRuleTrainerConfig(matchingColumnDetailsList); 
		ClusteringVariationTask clusteringVariationTask = new ClusteringVariationTask(projectName, sourceConfiguration, matchingColumnDetailsList, matchRuleTrainerConfig, enableSampling);
		try {
			return smartDQTaskRunner.submitSmartDQTask(clusteringVariationTask);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

	public String createConsolidationVariations(String projectName, SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> consolidationColumnDetailsList) throws TrainingException{

		ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig = null;
		ConsolidationVariationTask consolidationVariationTask = new ConsolidationVariationTask(projectName, sourceConfiguration, consolidationColumnDetailsList, consolidationRuleTrainerConfig);

		try {
			return smartDQTaskRunner.submitSmartDQTask(consolidationVariationTask);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

	public SmartDQTaskStatusEvent getTaskStatus(String taskId) throws TrainingException {

		return smartDQTaskEventListener.getTaskStatus(taskId);
	}

	public void cancelProjectTasks(String projectName) throws TrainingException {

		// The event carries only the project name and no task id; removed is false and cancelled
		// is true, marking a cancel rather than a removal.
		SmartDQTaskCancellationEvent smartDQTaskCancellationEvent = new SmartDQTaskCancellationEvent();
		smartDQTaskCancellationEvent.setProjectName(projectName);
		smartDQTaskCancellationEvent.setRemoved(false);
		smartDQTaskCancellationEvent.setCancelled(true);
		try {
			productEventManager.dispatchSynch(smartDQTaskCancellationEvent);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

	public List<TaggedDataPair> getVariations(String projectName, int startVariation,int endVariation) throws TrainingException{
		try {
			// The third argument is the span width, not the end index: startVariation 10 and
			// endVariation 30 pass 10 and 20 to the store.
			return variationDataStore.getVariationData(projectName, startVariation, endVariation - startVariation);
		}catch (DataStoreException dse) {
			throw new TrainingException(dse);
		}
	}

	public List<ConsolidationGroup> getConsolidationVariations(String projectName) throws TrainingException{
		try {
			return consolidationVariationStore.getConsolidationVariations(projectName);
		}catch (ConsolidationStoreException dse) {
			throw new TrainingException(dse);
		}
	}

	public void deleteProjectStores(String projectName, ProjectType projectType){
		// A null projectType throws NullPointerException here, and a type that is neither Matching
		// nor Consolidation deletes nothing. A matching project owns three stores (variations,
		// clusters, samples); a consolidation project owns one.
		if(projectType.equals(ProjectType.Matching)){
			variationDataStore.deleteStore(projectName);
			clusterStore.deleteClusterStore(projectName);
			sampleDataStore.deleteStore(projectName);
		}
		else if(projectType.equals(ProjectType.Consolidation)){
			consolidationVariationStore.deleteStore(projectName);
		}
	}

    /**
    * This api is used to get the clusters corresponding to your project. 
    */
	public ClusteredCorpus getCluster(String projectName,int startCluster,int endCluster) throws TrainingException{
		try {
			// Unlike getVariations, both bounds go to the store unchanged.
			return clusterStore.getCluster(projectName, startCluster, endCluster);
		}catch (DataStoreException dse) {
			throw new TrainingException(dse);
		}
	}

	public String createVariations(String projectId,List<MatchingColumnDetails> matchingColumnDetailsList) throws TrainingException {

		MatchRuleTrainerConfig matchRuleTrainerConfig = populateMatchRuleTrainerConfig(matchingColumnDetailsList); 
		// The variation task is built from the clusters already in the cluster store for this id,
		// not from a source configuration.
		return startVariations(projectId,matchingColumnDetailsList, matchRuleTrainerConfig);
	}

	public String createProfilingResults(String projectName, SourceConfiguration sourceConfiguration) throws TrainingException {

		ProfilingInsightsTask profilingInsightsTask = new ProfilingInsightsTask(projectName, sourceConfiguration);
		try {
			return smartDQTaskRunner.submitSmartDQTask(profilingInsightsTask);
		} catch(ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

	@Override
	public String trainModel(String projectName, List<MatchingColumnDetails> matchingColumnDetailsList, List<TaggedData> userTaggedDataList) throws TrainingException {
		MatchRuleTrainerConfig matchRuleTrainerConfig = populateMatchRuleTrainerConfig(matchingColumnDetailsList); 
		// User tags are reduced to their pairs, and entries whose pair is null are dropped before
		// the task is built.
		TrainingTask trainingTask = new TrainingTask(projectName, getTaggedDataPair(userTaggedDataList), matchRuleTrainerConfig);
		try{
			return smartDQTaskRunner.submitSmartDQTask(trainingTask);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}

	/**
	 * Builds five maps keyed by column name from each column's configuration: imputation type,
	 * semantic type, and three match/non-match imputation maps that hold the same fixed string for
	 * every column. A repeated column name keeps the last entry's values, an empty list gives
	 * empty maps, and a null list throws NullPointerException.
	 */
	private MatchRuleTrainerConfig populateMatchRuleTrainerConfig(List<MatchingColumnDetails> matchingColumnDetailsList){

		MatchRuleTrainerConfig matchRuleTrainerConfig = new MatchRuleTrainerConfig();

		Map<String, DataImputationType> dataImputationType = new HashMap<String, DataImputationType>();
		Map<String,String> dummyDataMatchImputation = new HashMap<String,String>();
		Map<String,String> dummyDataNonMatchImputation1 = new HashMap<String,String>();
		Map<String,String> dummyDataNonMatchImputation2 = new HashMap<String,String>();
		Map<String,String> semanticTypeInfo = new HashMap<String,String>();

		for (MatchingColumnDetails matchingColumnDetails : matchingColumnDetailsList){
			dataImputationType.put(matchingColumnDetails.getColumnConfiguration().getName(), matchingColumnDetails.getColumnConfiguration().getDataImputationType());
			dummyDataMatchImputation.put(matchingColumnDetails.getColumnConfiguration().getName(), "KORVAN");
			dummyDataNonMatchImputation1.put(matchingColumnDetails.getColumnConfiguration().getName(), "ALPHAS");
			dummyDataNonMatchImputation2.put(matchingColumnDetails.getColumnConfiguration().getName(), "BTGMDD");
			semanticTypeInfo.put(matchingColumnDetails.getColumnConfiguration().getName(), matchingColumnDetails.getColumnConfiguration().getSemanticType());
		}

       matchRuleTrainerConfig.setDataImputationType(dataImputationType);
       matchRuleTrainerConfig.setDummyDataMatchImputation(dummyDataMatchImputation);
       matchRuleTrainerConfig.setDummyDataNonMatchImputation1(dummyDataNonMatchImputation1);
       matchRuleTrainerConfig.setDummyDataNonMatchImputation2(dummyDataNonMatchImputation2);
       matchRuleTrainerConfig.setSemanticTypeInformation(semanticTypeInfo);

       return matchRuleTrainerConfig;
	}

	private String startVariations(String projectId,List<MatchingColumnDetails> matchingColumnDetailsList, MatchRuleTrainerConfig matchRuleTrainerConfig) throws TrainingException{

		try {
			// The outer try covers the store read and the inner one the submission, so each
			// failure type is wrapped on its own; a failing cluster read stops before any task is
			// submitted.
			ClusteredCorpus clusteredCorpus = clusterStore.getCluster(projectId);
			VariationTask variationTask = new VariationTask(projectId, clusteredCorpus, matchingColumnDetailsList, matchRuleTrainerConfig);
			try {
				return smartDQTaskRunner.submitSmartDQTask(variationTask);
			} catch (ProductEventException pex) {
				throw new TrainingException(pex);
			} 
		}catch (DataStoreException dse) {
				throw new TrainingException(dse);
		}

	}

	public void saveTaggedData(String projectName, List<TaggedData> taggedDataList) throws TrainingException {
		try {
			// The stored content becomes the user's pairs followed by the project's system
			// non-match pairs, written in a single storeVariationData call.
			List<TaggedDataPair> systemNonMatchVariationData = variationDataStore.getSystemNonMatchVariationData(projectName);
			List<TaggedDataPair> taggedDataPairList = getTaggedDataPair(taggedDataList); 
			// getTaggedDataPair returns a new ArrayList, so appending here leaves the caller's
			// taggedDataList untouched.
			taggedDataPairList.addAll(systemNonMatchVariationData);
			variationDataStore.storeVariationData(projectName, taggedDataPairList);
		}catch (DataStoreException dse) {
			throw new TrainingException(dse);
		}
	}

	/**
	 * Keeps input order and skips any TaggedData whose pair is null; for example, three entries
	 * with one null pair give a two-element list.
	 */
	private List<TaggedDataPair> getTaggedDataPair(List<TaggedData> taggedDataList){

		 List<TaggedDataPair> taggedDataPairList = new ArrayList<TaggedDataPair>();
		 for (TaggedData taggedData:taggedDataList){
			 TaggedDataPair taggedDataPair = taggedData.getTaggedDataPair();
			 if (taggedDataPair != null){
				 taggedDataPairList.add(taggedDataPair); 
			 }
		}
		return taggedDataPairList;
	}

	public String trainConsolidationModel(String projectID,List<MatchingColumnDetails> consolidationColumnDetailsList, List<ConsolidationGroupTagged> consolidationGroups) throws TrainingException {
		
		ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig = populateConsolidationRuleTrainerConfig(consolidationColumnDetailsList);
		ConsolidationTrainingTask trainingTask = new ConsolidationTrainingTask(projectID, consolidationGroups, consolidationRuleTrainerConfig,consolidationColumnDetailsList);
		try{
			return smartDQTaskRunner.submitSmartDQTask(trainingTask);
		} catch (ProductEventException pex) {
			throw new TrainingException(pex);
		}
	}
	
	 // Todo populate  consolidationRuleTrainerConfig  
	private ConsolidationRuleTrainerConfig populateConsolidationRuleTrainerConfig(List<MatchingColumnDetails> consolidationColumnDetailsList){
		return null;
		
	}
	
	public void saveConsolidationTaggedData(String projectID, List<ConsolidationGroupTagged> consolidationGroupsTagged) throws TrainingException {
		try{
			// The tagged groups are converted first, then reduced to a map from collection number
			// to best-of-breed record.
			List<ConsolidationGroup> consolidationGroups = ConsolidationUtil.getTaggedConsolidationGroups(consolidationGroupsTagged);
			Map<String, DataMap> collectionNumberBestOfBreedMap =  getCollectionNumberBestOfBreedMap(consolidationGroups);    
			// The stored groups are read and passed with that map to ConsolidationUtil, and the
			// same list object is then written back for the project, so the store receives
			// whatever the util call left in it.
			List<ConsolidationGroup>  consolidationGroupsIndex = consolidationVariationStore.getConsolidationVariations(projectID);
			ConsolidationUtil.addRecordsToConsolidationGroups(collectionNumberBestOfBreedMap, consolidationGroupsIndex);
			consolidationVariationStore.storeVariationData(projectID, consolidationGroupsIndex);
		}catch (ConsolidationStoreException cse) {
			throw new TrainingException(cse);
		}
	}
	
	/**
	 * Returns null, not an empty map, when the list is null or empty; for a repeated collection
	 * number, the later group's record wins.
	 */
	private Map<String, DataMap> getCollectionNumberBestOfBreedMap(List<ConsolidationGroup> consolidationGroups){
		 Map<String, DataMap> collectionNumberBestOfBreedMap = null;
		 if (consolidationGroups!= null && consolidationGroups.size()>0){
			 collectionNumberBestOfBreedMap = new HashMap<String, DataMap>();
			 for (ConsolidationGroup consolidationGroup:consolidationGroups ){
				 collectionNumberBestOfBreedMap.put(consolidationGroup.getCollectionNumber(), consolidationGroup.getBestOfBreedRecord());
			 }
		 }
		 return collectionNumberBestOfBreedMap;
	}
	
}
