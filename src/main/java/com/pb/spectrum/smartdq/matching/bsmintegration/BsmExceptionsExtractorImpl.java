/*
 * Pulls approved match-review exceptions from an ExceptionProvider, turns them into tagged record
 * pairs, merges them into a project's stored variation data and starts a model retraining; it also
 * reports exception counts per match rule or per project. getExceptionsAndTrainModel drives the
 * main path: MatchRule objects carry each rule name with the project's last exception update time,
 * the query builders turn them into QuerySettings bounded by that time and the current time,
 * fetchApprovedExceptions runs three bulk queries, createAndStoreVariations rewrites the variation
 * store, and retrainModel moves the project state before calling the offline trainer. The count
 * methods reuse the group-exception query and count results grouped by the MatchRuleName field.
 */
package com.pb.spectrum.smartdq.matching.bsmintegration;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.stage.exceptproc.ExceptionMetadata;
import com.g1.dcg.stage.exceptproc.service.ExceptionManagerException;
import com.g1.dcg.stage.exceptproc.service.ExceptionProvider;
import com.g1.dcg.stage.exceptproc.service.ExceptionRecord;
import com.g1.dcg.stage.exceptproc.service.FilterOption;
import com.g1.dcg.stage.exceptproc.service.FilterOption.Operator;
import com.g1.dcg.stage.exceptproc.service.QuerySettings;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.TaggedData;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;
import com.pb.spectrum.smartdq.matching.runtime.api.OfflineProcessProvider;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.store.VariationDataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BSM integration class implementation. This class should take necessary steps to fetch the exception from BSM
 * convert them into tagged data pair and store in appropriate FA training tables. It should also call the
 * appropriate FA methods to trigger the model retraining.
 */
public class BsmExceptionsExtractorImpl implements BsmExceptionsExtractor {
	private static final Log log = LogFactory
			.getLog(BsmExceptionsExtractorImpl.class);
	/**
	 * Only isBSMReachable checks this for null; every other path calls it directly.
	 */
	private final ExceptionProvider exceptionProvider;
	private final VariationDataStore variationDataStore;
	private final ProjectConfigProvider projectConfigProvider;
	private final OfflineProcessProvider offlineProcessProvider;

	/**
	 * Stores the four collaborators as given; nothing is checked here.
	 */
	public BsmExceptionsExtractorImpl(ExceptionProvider exceptionProvider,
			VariationDataStore variationDataStore,
			ProjectConfigProvider projectConfigProvider,
			OfflineProcessProvider offlineProcessProvider) {
		this.exceptionProvider = exceptionProvider;
		this.variationDataStore = variationDataStore;
		this.projectConfigProvider = projectConfigProvider;
		this.offlineProcessProvider = offlineProcessProvider;
	}

	@Override
	public boolean isBSMReachable() throws ExceptionManagerException{
		// With no match rules the list built below is empty, so the count call only probes whether
		// the provider answers, not how many exceptions exist.
		List<MatchRule> matchRules = new ArrayList<>();
		List<QuerySettings> querySettingsList = getQuerySettingsList(null,
				matchRules);
		//check count of exceptions
		if (exceptionProvider == null){
			return false;
		}
		// A null map is read as the service being unreachable, while an empty map still counts as
		// reachable; exceptions thrown by the provider reach the caller.
		Map<Object, Long> matchRuleExceptionCount = exceptionProvider.listFieldBasedExceptionsCount(
				querySettingsList, false, "MatchRuleName");
		
		if (matchRuleExceptionCount == null) {
			return false;
		}

		return true;
	}

	
	/**
	 * Configuration lookups throw ProjectConfigurationException directly, while fetch, store and
	 * training failures arrive as IOException; a failure in fetch or storage leaves the stored
	 * exception time unchanged, so the next run retries the same window.
	 */
	@Override
	public String getExceptionsAndTrainModel(String projectID)
			throws IOException, ProjectConfigurationException {
		// The project's last exception update becomes the inclusive lower bound of every query in
		// this run.
		SmartDQProjectEntity smartDQProjectEntity = projectConfigProvider
				.getSDQProjectEntity(projectID);
		List<String> matchRuleNamesList = projectConfigProvider.listMatchRuleNames(projectID);
		List<MatchRule> matchRules = new ArrayList<>();
		for(String matchRuleName : matchRuleNamesList){
			// All rules share the project's single update time, so every rule is queried over the
			// same window.
			matchRules.add(new MatchRule(matchRuleName, smartDQProjectEntity.getLastExceptionUpdate()));
		}
		
		// The exception time is taken before the fetch, so an exception changed while the fetch and
		// storage run falls in the next run's window. It is recorded after the variations are
		// stored and before retraining, so a retrain failure does not widen the next run's window.
		long exceptionTime = new Date().getTime();
		// Records from the three queries arrive in one list; no de-duplication is done here.
		List<ExceptionRecord> exceptions = fetchApprovedExceptions(null, matchRules);
		List<TaggedData> taggedDataList = createAndStoreVariations(projectID, exceptions);
		projectConfigProvider.updateProjectExceptionTime(projectID, exceptionTime);
		String response = retrainModel(projectID,taggedDataList);
		return response;
	}

	
	/**
	 * Returns the training request ID written as a JSON string, so an ID abc comes back as "abc"
	 * with the quotes included, and a null ID as null.
	 */
	private String  retrainModel(String projectID, List<TaggedData> taggedDataList)
			throws IOException {

		// Both state updates run before any result is checked, so the project may already be
		// marked Training when this method throws.
		try {
			//Updating project state
			SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponseForTagging = projectConfigProvider.updateProjectState(projectID,
					ProjectState.TaggingComplete);
			List<MatchingColumnDetails> matchingColumnDetailsList = projectConfigProvider.getMatchingColumnDetails(projectID);
			SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(projectID,
					ProjectState.Training);
			
			// A non-Success response from either update, or missing column details, ends the run
			// with an IOException that has no message or cause, and the trainer is not called.
			if (smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success
					|| smartDQConfigPersistenceResponseForTagging != SmartDQConfigPersistenceResponse.Success ||
					matchingColumnDetailsList == null) {
				throw new IOException();
			}
			
			String requestID=offlineProcessProvider.trainModel(projectID, matchingColumnDetailsList, taggedDataList);

			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.writeValueAsString(requestID);

		} catch (TrainingException | JsonProcessingException
				| ProjectConfigurationException e) {
			// Checked failures from training, JSON writing or project configuration are rethrown
			// as IOException with the original as cause.
			throw new IOException(e);
		}
	}

	/**
	 * Step 1 fetches approved suspects in each rule's window; steps 2 and 3 append to the same
	 * list, so the order is suspects, then group non-exceptions, then other group exceptions.
	 */
	private List<ExceptionRecord> fetchApprovedExceptions(String userName,
			List<MatchRule> matchRules) throws IOException {
	
		//Step1 get all suspect exceptions from BSM.
		List<QuerySettings> querySuspectSettingsList = getSuspectQuerySettingsList(userName, matchRules);
		List<ExceptionRecord> matchingRecords;
		try {
			// This list is later extended with addAll, so the provider must return a modifiable
			// list.
			matchingRecords = exceptionProvider.listExceptionsBulk(querySuspectSettingsList, false);
		} catch (ExceptionManagerException e) {
			throw new IOException(e.getMessage(), e);
		}
		
		// Step 2. Create query for getting all non-exceptions with approval of suspect exceptions.
		List<ExceptionRecord> suspectExceptions = getSuspectExceptions(matchingRecords);

		// Only suspects flagged as group exceptions get a follow-up query, one per such suspect;
		// an empty suspect list yields an empty query list.
		List<QuerySettings> queryNonExceptionSettingsList = getGroupNonExceptionQuerySettingsList(userName, matchRules, suspectExceptions);
		
		try {
			matchingRecords.addAll(exceptionProvider.listExceptionsBulk(queryNonExceptionSettingsList, false));
		} catch (ExceptionManagerException e) {
			throw new IOException(e.getMessage(), e);
		}
		
		// Step 3. Create a query for other exceptions.
		
		List<QuerySettings> queryExceptionSettingsList = getNonSuspectGEQuerySettingsList(userName, matchRules);
		
		try {
			// Step 3 adds approved group exceptions whose MatchRecordType is anything but Suspect,
			// so it does not return the suspects already fetched in step 1.
			matchingRecords.addAll(exceptionProvider.listExceptionsBulk(queryExceptionSettingsList, false));
		} catch (ExceptionManagerException e) {
			throw new IOException(e.getMessage(), e);
		}
		return matchingRecords;
	}

	/**
	 * Keeps, in input order, the records whose metadata marks them as group exceptions; the input
	 * list is not changed.
	 */
	private List<ExceptionRecord> getSuspectExceptions(
			List<ExceptionRecord> suspects) {
		List<ExceptionRecord> suspectExceptions = new ArrayList<>();
		for(ExceptionRecord suspect : suspects){
			ExceptionMetadata metadata = suspect.getMetadata();
			if (metadata.isGroupException()) {
				suspectExceptions.add(suspect);
			} 
		}
		return suspectExceptions;
	}
	
	/**
	 * The stored set is replaced with the existing variations plus system non-matches plus the new
	 * pairs. The returned training data covers that whole set but the system non-matches, which the
	 * training task appends itself.
	 */
	private List<TaggedData> createAndStoreVariations(String projectName, List<ExceptionRecord> exceptions) throws IOException {
		ExceptionsProcessing expProc = new ExceptionsProcessingImpl();
		// Column names come from the project's column configuration in stored order; an empty list
		// is used if that lookup fails.
		List<String> columnsList = getColumnsList(projectName);
		List<TaggedDataPair> existingDataPairs;
		List<TaggedDataPair> existingNonMatchDataPairs;
		try {
			existingDataPairs = variationDataStore.getVariationData(projectName);
			existingNonMatchDataPairs = variationDataStore.getSystemNonMatchVariationData(projectName);
			// The first list is extended in place, so the store must return a modifiable list; the
			// system non-match list is kept separately so it can be taken out again after storing.
			existingDataPairs.addAll(existingNonMatchDataPairs);
		} catch (DataStoreException e) {
			throw new IOException("Error in getting variation from datastore", e.getCause());
		}
		// Pairs are built from the fetched records over these columns; with no exceptions only the
		// log line below runs and the unchanged set is written back.
		List<TaggedDataPair> exceptionDataPairs = expProc.createTaggedDataPairs(exceptions, columnsList);
		if(!exceptionDataPairs.isEmpty()) {
			existingDataPairs.addAll(exceptionDataPairs);
		}
		else
			log.info("No new matches/non-matches found");
			
		try {
			// The merged list replaces the stored set; on failure only the cause of the
			// DataStoreException is kept in the IOException.
			variationDataStore.storeVariationData(projectName, existingDataPairs);
		} catch (DataStoreException e) {
			throw new IOException("Error in saving variation in datastore", e.getCause());
		}
		// removeAll drops every element equal to any system non-match, so a new pair equal to one
		// of them is also left out of the training data.
		existingDataPairs.removeAll(existingNonMatchDataPairs);
		return getTaggedDataList(existingDataPairs);
	}
	
	/**
	 * Unwraps each pair to its TaggedData, keeping order and size.
	 */
	private List<TaggedData> getTaggedDataList(List<TaggedDataPair> taggedDataPairs){
		List<TaggedData> taggedDataList = new ArrayList<>();
		for(TaggedDataPair taggedDataPair : taggedDataPairs){
			taggedDataList.add(taggedDataPair.getTaggedData());
		}
		return taggedDataList;
	}
	
	private List<String> getColumnsList(String projectName) {
		List<ColumnConfiguration> columnConfigurations = new ArrayList<>();
		List<String> columnsList;
		try {
			columnConfigurations = projectConfigProvider.getColumnConfiguration(projectName);
		} catch (ProjectConfigurationException e) {
			// The failure is only logged; the method goes on with the empty list set above and
			// returns no columns.
			log.error("Error while getting column details: " + e.getMessage());
		}
		columnsList = new ArrayList<String>();
		for (ColumnConfiguration cf : columnConfigurations) {
			columnsList.add(cf.getName());
		}
		return columnsList;
	}

	/**
	 * One suspect query per match rule, in rule order.
	 */
	private List<QuerySettings> getSuspectQuerySettingsList(String userName,
			List<MatchRule> matchRules) {
		List<QuerySettings> querySettingsList = new ArrayList<QuerySettings>();
		for (MatchRule matchRule : matchRules) {
			QuerySettings querySettings = getSuspectQuerySettings(matchRule);
			querySettingsList.add(querySettings);

		}
		return querySettingsList;
	}

	/**
	 * Per rule, builds the base window query with recordtype groupException as a query field and
	 * MatchRecordType notEqual Suspect as a filter option.
	 */
	private List<QuerySettings> getNonSuspectGEQuerySettingsList(
			String userName, List<MatchRule> matchRules) {
		List<QuerySettings> querySettingsList = new ArrayList<QuerySettings>();
		for (MatchRule matchRule : matchRules) {
			QuerySettings querySettings = getGroupExceptionQuerySettings(matchRule);
	    // Non-suspect FilterOption added
			FilterOption matchRecordTypeFilter = new FilterOption();
			matchRecordTypeFilter.setFieldName("MatchRecordType");
			matchRecordTypeFilter.setOperator(Operator.notEqual);
			matchRecordTypeFilter.setValue("Suspect");
			// Adding to this list changes only this rule's query, because getQuerySettings creates
			// new lists for every QuerySettings.
			List<FilterOption> filterOptions = querySettings.getFilterOptions(); 
			filterOptions.add(matchRecordTypeFilter);
			querySettings.setFilterOptions(filterOptions);
			querySettingsList.add(querySettings);
		}
		return querySettingsList;
	}

	/**
	 * The same group-exception query without the suspect exclusion; the count methods use it.
	 */
	private List<QuerySettings> getGroupExceptionQuerySettingsList(
			String userName, List<MatchRule> matchRules) {
		List<QuerySettings> querySettingsList = new ArrayList<QuerySettings>();
		for (MatchRule matchRule : matchRules) {
			QuerySettings querySettings = getGroupExceptionQuerySettings(matchRule);
			querySettingsList.add(querySettings);
		}
		return querySettingsList;
	}

	/**
	 * Example: a suspect with MatchRuleName R1 and CollectionNumber 7 yields a query for approved
	 * R1 records of recordtype groupNonException and MatchRecordType Duplicate in collection 7,
	 * modified inside R1's window.
	 */
	private List<QuerySettings> getGroupNonExceptionQuerySettingsList(
			String userName, List<MatchRule> matchRules, List<ExceptionRecord> suspectNonExceptions) throws IOException {
		List<QuerySettings> querySettingsList = new ArrayList<QuerySettings>();
		for (ExceptionRecord suspectNonException : suspectNonExceptions) {
			Map<String, Object> data = suspectNonException.getData();
			QuerySettings querySettings = null;
			for (MatchRule matchRule : matchRules) {
				// If several rules carry this name the last one wins; a record without a
				// MatchRuleName value matches none.
				if (matchRule.getMatchRuleName().equals(data.get("MatchRuleName"))) {
					querySettings = getQuerySettings(matchRule);
				}
			}
			// A single suspect with no known rule aborts the whole fetch, so nothing is stored or
			// trained in this run.
			if (querySettings == null) {
				log.error("Null query, no matching matchrule name");
				throw new IOException("Null query, no matching matchrule name");
			}
			//Filter added for recordtype 
			FilterOption recordTypeFilter = new FilterOption();
			// recordtype goes among the query fields, next to the approval and time filters, while
			// match record type and collection go among the filter options, as in the other
			// builders.
			recordTypeFilter.setFieldName("recordtype");
			recordTypeFilter.setOperator(Operator.equal);
			recordTypeFilter.setValue("groupNonException");
			List<FilterOption> queryFields = querySettings.getQueryFields(); 
			queryFields.add(recordTypeFilter);
			querySettings.setQueryFields(queryFields);
			
			//Duplicate FilterOption added
			FilterOption matchRecordTypeFilter = new FilterOption();
			matchRecordTypeFilter.setFieldName("MatchRecordType");
			matchRecordTypeFilter.setOperator(Operator.equal);
			matchRecordTypeFilter.setValue("Duplicate");
			List<FilterOption> filterOptions = querySettings.getFilterOptions(); 
			filterOptions.add(matchRecordTypeFilter);
			querySettings.setFilterOptions(filterOptions);
			
			//Collection number FilterOption added
			FilterOption collectionNumberFilter = new FilterOption();
			collectionNumberFilter.setFieldName("CollectionNumber");
			collectionNumberFilter.setOperator(Operator.equal);
			// The collection value is passed on as read from the record, without conversion.
			collectionNumberFilter.setValue(data.get("CollectionNumber"));
			filterOptions.add(collectionNumberFilter);
			querySettings.setFilterOptions(filterOptions);
			
			querySettingsList.add(querySettings);
		}
		return querySettingsList;
	}

	/**
	 * Base queries only, one per rule; isBSMReachable passes an empty rule list.
	 */
	private List<QuerySettings> getQuerySettingsList(String userName,
			List<MatchRule> matchRules) {
		List<QuerySettings> querySettingsList = new ArrayList<QuerySettings>();
		for (MatchRule matchRule : matchRules) {
			QuerySettings querySettings = getQuerySettings(matchRule);
			querySettingsList.add(querySettings);
		}
		return querySettingsList;
	}

	/**
	 * Base window query with MatchRecordType equal Suspect added to its filter options.
	 */
	private QuerySettings getSuspectQuerySettings(MatchRule matchRule) {
		QuerySettings querySettings = getQuerySettings(matchRule);
		//Suspect Filter option added
		FilterOption matchRecordTypeFilter = new FilterOption();
		matchRecordTypeFilter.setFieldName("MatchRecordType");
		matchRecordTypeFilter.setOperator(Operator.equal);
		matchRecordTypeFilter.setValue("Suspect");
		List<FilterOption> filterOptions = querySettings.getFilterOptions(); 
		filterOptions.add(matchRecordTypeFilter);
		querySettings.setFilterOptions(filterOptions);
		return querySettings;
	}

	/**
	 * Adds recordtype groupException to the base query fields.
	 */
	private QuerySettings getGroupExceptionQuerySettings(MatchRule matchRule){
		QuerySettings querySettings = getQuerySettings(matchRule);
		FilterOption recordTypeFilter = new FilterOption();
		recordTypeFilter.setFieldName("recordtype");
		recordTypeFilter.setOperator(Operator.equal);
		recordTypeFilter.setValue("groupException");
		List<FilterOption> queryFields = querySettings.getQueryFields(); 
		queryFields.add(recordTypeFilter);
		querySettings.setQueryFields(queryFields);
		return querySettings;
	}

	/**
	 * Every call makes new QuerySettings and new lists, so callers can add filters without
	 * touching other queries.
	 */
	private QuerySettings getQuerySettings(MatchRule matchRule) {
		QuerySettings querySettings = new QuerySettings();
		List<FilterOption> filterOptions = new ArrayList<FilterOption>();
		List<FilterOption> queryFields = new ArrayList<FilterOption>();
		FilterOption matchRuleFilter = new FilterOption();
		matchRuleFilter.setFieldName("MatchRuleName");
		matchRuleFilter.setOperator(Operator.equal);
		matchRuleFilter.setValue(matchRule.getMatchRuleName());

		FilterOption fromTimeStampFilter = new FilterOption();
		// Example: a rule whose last update is 1000 and a call at time 5000 gives a window of
		// lastModified from 1000 to 5000, both ends included.
		fromTimeStampFilter.setFieldName("lastModified");
		fromTimeStampFilter.setOperator(Operator.greaterEqual);
		fromTimeStampFilter.setValue(matchRule.getLastExceptionUpdate());
		
		FilterOption toTimeStampFilter = new FilterOption();
		toTimeStampFilter.setFieldName("lastModified");
		toTimeStampFilter.setOperator(Operator.lessEqual);
		// The current time is read at each call, so queries in one run can have upper bounds
		// slightly later than the exception time taken before the fetch; records changed in
		// between can be fetched again next run, since the next lower bound is inclusive.
		toTimeStampFilter.setValue(new Date().getTime());
		
		FilterOption isApproved = new FilterOption();
		isApproved.setFieldName("isApproved");
		isApproved.setValue(true);

		queryFields.add(isApproved);
		queryFields.add(fromTimeStampFilter);
		queryFields.add(toTimeStampFilter);

		filterOptions.add(matchRuleFilter);
		querySettings.setQueryFields(queryFields);
		querySettings.setFilterOptions(filterOptions);
		// Each query asks for up to 1,000,000 records.
		querySettings.setSize(1000000L);
		return querySettings;
	}

	/**
	 * Counts approved group exceptions in each rule's window, grouped by MatchRuleName; unlike
	 * isBSMReachable, a null result is turned into an exception.
	 */
	private Map<Object, Long> getExceptionCount(String userName,
			List<MatchRule> matchRules) throws ExceptionManagerException{
		List<QuerySettings> querySettingsList = getGroupExceptionQuerySettingsList(
				userName, matchRules);
		Map<Object, Long> matchRuleExceptionCount = exceptionProvider.listFieldBasedExceptionsCount(
				querySettingsList, false, "MatchRuleName");
		if(matchRuleExceptionCount == null){
			 throw new ExceptionManagerException("No bsm exceptions found. BSM not installed or not reachable");
		}
		return matchRuleExceptionCount;
	}
	
	/**
	 * Example: project A with rules R1 and R2 and counts {R1: 3} maps to A with 3, since R2 has no
	 * entry and adds 0.
	 */
	public Map<String, Long> listAllSDQProjectExceptionCounts() throws ProjectConfigurationException, ExceptionManagerException{
		Map<String, Long> sdqProjectExceptionCounts = new HashMap<String,Long>(); 
		Map<SmartDQProjectEntity, List<String>> smartDQProjectAndMatchRules = projectConfigProvider.listAllSDQProjectEntityAndMatchRules();
		List<MatchRule> matchRules = getMatchRules(smartDQProjectAndMatchRules);
		// One count call covers the rules of all projects at once.
		Map<Object, Long> matchRuleExceptionCount = getExceptionCount(null,matchRules);
		
		for (Entry<SmartDQProjectEntity, List<String>> entry : smartDQProjectAndMatchRules.entrySet()) {
		    List<String> matchRuleNames = entry.getValue();
		    Long exceptionCount = 0L;
			for (String matchRuleName : matchRuleNames) {
		    	exceptionCount = exceptionCount + matchRuleExceptionCount.getOrDefault(matchRuleName, 0L);
		    }
			// Results are keyed by project name, so two entities with the same name leave only the
			// later total; a rule listed under two projects adds its count to both.
			sdqProjectExceptionCounts.put(entry.getKey().getProjectName(), exceptionCount);
		}
		
		return sdqProjectExceptionCounts;
	}
	
	/**
	 * Counts over every project's rules; keys are the MatchRuleName values returned by the
	 * provider.
	 */
	public Map<Object, Long> getAllMatchRulesExceptionCount() throws ProjectConfigurationException, ExceptionManagerException{
		Map<SmartDQProjectEntity, List<String>> smartDQProjectAndMatchRules = projectConfigProvider.listAllSDQProjectEntityAndMatchRules();
		List<MatchRule> matchRules = getMatchRules(smartDQProjectAndMatchRules);
		return getExceptionCount(null, matchRules);
	}
	
	/**
	 * Same count, but over the rule set returned by listAllPrepareMatchRules.
	 */
	public Map<Object, Long> getPrepareMatchRulesExceptionCount() throws ProjectConfigurationException, ExceptionManagerException{
		Map<SmartDQProjectEntity, List<String>> smartDQProjectAndMatchRules = projectConfigProvider.listAllPrepareMatchRules();
		List<MatchRule> matchRules = getMatchRules(smartDQProjectAndMatchRules);
		return getExceptionCount(null, matchRules);
	}
	
	/**
	 * Flattens projects into rules, each carrying its own project's last update time; a rule name
	 * listed under two projects appears twice.
	 */
	private List<MatchRule> getMatchRules(Map<SmartDQProjectEntity, List<String>> smartDQProjectAndMatchRules){
		List<MatchRule> matchRules = new ArrayList<MatchRule>();
		for (Entry<SmartDQProjectEntity, List<String>> entry : smartDQProjectAndMatchRules.entrySet()) {
		    List<String> matchRuleNamesList = entry.getValue();
		    for(String matchRuleName : matchRuleNamesList){
		    	matchRules.add(new MatchRule(matchRuleName, entry.getKey().getLastExceptionUpdate()));
		    }
		}
		return matchRules;
	}

}
