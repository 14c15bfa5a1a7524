package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.g1.cdq.common.algorithm.CharacterFrequency;
import com.g1.cdq.common.algorithm.MatchAlgorithm;
import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.AlgorithmList;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.matchrule.ModelTrainerConstants;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VariationCategorization {
	/**
	 * Keys are one range label per column, joined in keyList order. LinkedHashMap keeps insertion
	 * order, and that order sets the ids handed out in getFinalVariationsList.
	 */
	private Map<String, List<TaggedDataPair>> variationBuckets = new LinkedHashMap<>();
	
	/**
	 * Multiplied by the number of clusters to give the budget of repeated runs in
	 * extractVariationRecordPairs.
	 */
	private int DEATH_FACTOR = 500;
	/**
	 * A per-column CharacterFrequency score at or below 49 counts toward NonMatch and one at or
	 * above 85 toward Match. Scores in between count toward neither.
	 */
	private int LOWER_CHAR_FREQ_SCORE = 49;
	private int UPPER_CHAR_FREQ_SCORE = 85;
	/**
	 * Columns whose distinct-value ratio falls outside 0.20 to 0.99 are left out of the prediction
	 * check.
	 */
	private double LOWER_CARDINALITY_RANGE = 0.20;
	private double UPPER_CARDINALITY_RANGE = 0.99;
	/**
	 * Cap on stored pairs per bucket. It is overwritten from the config and possibly again by
	 * modifyConfiguration.
	 */
	private int MAX_VARIATIONS_SINGLE_BUCKET = 2;
	private double SCORE_THRESHOLD = 67;
	
	private List<MatchAlgorithm> algoThresholdsList = new ArrayList<>();
	/**
	 * rangeMap maps a label to the upper score bound of its range. reverseRangeMap is its inverse
	 * and must hold exactly the same bounds, since getColumnCategory looks labels up by bound.
	 */
	private Map<String, Double> rangeMap = new LinkedHashMap<>();
	private List<Double> thresholdsList = null;
	private Map<Double, String> reverseRangeMap = new LinkedHashMap<>();
	/**
	 * Holds both orderings of each stored pair's record strings, so a pair is kept at most once
	 * whichever record comes first.
	 */
	private TreeSet<String> uniqueVariations = new TreeSet<>();
	
	private int variationProgress = 30; //for progress bar
	
	public final Log LOG = LogFactory.getLog(VariationCategorization.class);
	
	/**
	 * With up to 10 columns the buckets are created in advance and filling stops once all are
	 * full. Above 10 they are created on first use.
	 */
	private int numColumns = 0;
	
	/**
	 * This method initializes the list of algorithms used for categorizing the columns.
	 * Currently we are using only Character frequency as algorithm.
	 */
	private void initializeAlgoThresholdsMap(){
		algoThresholdsList = new ArrayList<>();
		algoThresholdsList.add(CharacterFrequency.INSTANCE);						
	}
	
	/**
	 * This method initializes all the buckets for categorization of variations
	 * 
	 * @param numKeys The number of columns
	 * @param possibleValues All possible category labels of a single column
	 */
	private void populateVariationBuckets(int numKeys, List<String> possibleValues){
		// Counts through every label combination like an odometer, last column fastest. With
		// labels A and B and 3 columns it creates AAA, AAB, ABA, ABB, BAA, BAB, BBA, BBB, so there
		// are labels to the power of columns buckets. possibleValues must not be empty.
		int indices[] = new int [numKeys];
		int carry;
		do{
			String key = "";
			for(int index : indices){
				key = key + possibleValues.get(index);
			}
			variationBuckets.put(key, new ArrayList<TaggedDataPair>());
			carry = 1;
			for( int i = indices.length - 1; i >= 0 && carry != 0; i-- ){
				indices[i] += carry;
				carry = 0;
				if( indices[i] == possibleValues.size() ){
					carry = 1;
					indices[i] = 0;
				}
			}
		}while( carry != 1 );		
	}
	
	/**
	 * This method initializes all the member objects of the class and populates all the variation buckets
	 * 
	 * @param keyList List of column headers in the corpus
	 * @param variationFinderConfig The config object
	 */
	public void initializeVariationBuckets(List<String> keyList, VariationFinderConfig variationFinderConfig){
		variationFinderConfig.initializeConfig();
		DEATH_FACTOR = variationFinderConfig.getDeathFactor();
		MAX_VARIATIONS_SINGLE_BUCKET = variationFinderConfig.getMaxVariationsSingleBucket();
		
		rangeMap = variationFinderConfig.getRangeMap();
		reverseRangeMap = variationFinderConfig.getReverseRangeMap();
		initializeAlgoThresholdsMap();		
		numColumns = keyList.size();
		// Sorted ascending because getColumnCategory walks the bounds from lowest to highest.
		thresholdsList = new ArrayList<Double>(rangeMap.values());
		Collections.sort(thresholdsList);
		
		// Two labels over 10 columns already give 1024 buckets, so larger column counts skip
		// pre-population.
		if(numColumns <= 10){
			populateVariationBuckets(keyList.size(), new ArrayList<String>(rangeMap.keySet()));
		}
		
		// Runs last so that its replacement ranges and buckets, when applied, win over those set
		// above.
		modifyConfiguration(keyList, variationFinderConfig);
	}
	
	public Random initializeRandomObject(int seed){
		Random randomNumberGenerator = new Random();
		// A fixed seed reproduces the same sequence of record picks.
		randomNumberGenerator.setSeed(seed);
		return randomNumberGenerator;
	}
	
	/**
	 * This method generates a random number in a specified range
	 * 
	 * @param randomNumberGenerator The random number generator object
	 * @param min The minimum range of the number
	 * @param max The maximum range of the number
	 * @return The random number
	 */
	private int generateRandomNumberInRange(Random randomNumberGenerator, int min, int max){
		// Both ends are inclusive: min 0 and max 4 give 0 to 4. max must not be below min, or
		// nextInt rejects the bound.
		return randomNumberGenerator.nextInt(max - min + 1) + min;
	}
	
	/**
	 * This method modifies the configuration based on the number of columns in the dataset
	 * 
	 * @param keyList List of column headers in the corpus
	 * @param variationFinderConfig The config object
	 */
	private void modifyConfiguration(List<String> keyList, VariationFinderConfig variationFinderConfig){
		if(variationFinderConfig.isOverrideDefault()){
			int numCols = keyList.size();
			int maxVarSingleBucket = variationFinderConfig.getMaxVariationsSingleBucket();
			// Only with the override flag and more than 5 columns. Two ranges, A up to 80 and B
			// above 80 up to 100, then replace the configured ones.
			if(numCols > 5){
				rangeMap = new LinkedHashMap<>();
				reverseRangeMap = new LinkedHashMap<>();
				rangeMap.put("A", 80.0);
				rangeMap.put("B", 100.0);
				
				reverseRangeMap.put(80.0, "A");
				reverseRangeMap.put(100.0, "B");
				thresholdsList = new ArrayList<Double>(rangeMap.values());
				Collections.sort(thresholdsList);
				variationBuckets = new LinkedHashMap<>();
				
				if(numCols <= 10){
					populateVariationBuckets(keyList.size(), new ArrayList<String>(rangeMap.keySet()));
				}
			
				// The per-bucket cap shrinks as the 2^numCols buckets grow: 6 columns give 6000/64
				// = 93, 10 give 5, and 11 give 8000/2048 = 3. From 12 columns on the result is 1
				// or 0 and is raised to 2 below. The last branch covers only more than 20 columns.
				if(numCols >= 6 && numCols <= 10){
					maxVarSingleBucket = (int) (6000.0/Math.pow(2, numCols));
				}else if(numCols >= 11 && numCols <= 20){
					maxVarSingleBucket = (int) (8000.0/Math.pow(2, numCols));
				}else{
					maxVarSingleBucket = (int) (20000.0/Math.pow(2, numCols));
				}
				MAX_VARIATIONS_SINGLE_BUCKET = maxVarSingleBucket;
				if(maxVarSingleBucket <= 1){
					MAX_VARIATIONS_SINGLE_BUCKET = 2; //Minimum number of allowed variations in a single bucket
				}
			}
		}
	}
	
	/**
	 * This method randomly picks one entry from a cluster for comparison
	 * 
	 * @param cluster A list of records forming a single cluster
	 * @param randomNumberGenerator The random number generator object
	 * @return The index of the selected entry, or -1 if the cluster is empty
	 */
	private int selectRandomRecordId(List<DataMap> cluster, Random randomNumberGenerator){
		if(cluster.size() <=0){
			return -1;
		}
		int min = 0;
		int max = cluster.size();
		// Index in 0 to size - 1.
		int selectedRecordIndex = generateRandomNumberInRange(randomNumberGenerator, min, max -1);
		return selectedRecordIndex;
	}
	
	/**
	 * This method calculates the category of a column
	 * 
	 * @param candidateColumnValue The column value in the matched/non-matched record
	 * @param suspectColumnValue The column value in the reference record
	 * @param matchAlgorithm This is the algorithm which is being used (Currently only CharacterFrequency is being used)
	 * @return The category of the column
	 * @throws UnsupportedEncodingException
	 */
	private String getColumnCategory(String candidateColumnValue, String suspectColumnValue, MatchAlgorithm matchAlgorithm) throws UnsupportedEncodingException{
		String category = "";
		double score = matchAlgorithm.compare(candidateColumnValue, suspectColumnValue);
		// A score exactly on a bound goes to the lower range because that range is checked first.
		// With bounds 80 and 100, 80 is A and 80.5 is B.
		for(int i=0; i < thresholdsList.size(); i++){
			if( i == 0){
				if(score <= thresholdsList.get(i)){
					category = reverseRangeMap.get(thresholdsList.get(i));
					return category;
				}					
			}else if(i == thresholdsList.size()-1){
				if(score >= thresholdsList.get(i-1) && score <= thresholdsList.get(i)){
					category = reverseRangeMap.get(thresholdsList.get(i));
					return category;
				}
			}else{ 
				if(score >= thresholdsList.get(i-1) && score <= thresholdsList.get(i)){
					category = reverseRangeMap.get(thresholdsList.get(i));
					return category;
				}
			}
		}
		
		// Reached only when the score is above the highest bound. The column then adds nothing to
		// the bucket key.
		return category;
	}
	
	/**
	 * This method finds out the category of the entire record
	 * 
	 * @param suspectRecord The reference record
	 * @param candidateRecord The matched/non-matched record
	 * @param keyList List of column headers
	 * @return The variation category of the entire record
	 * @throws UnsupportedEncodingException
	 */
	private String returnFinalCategory(DataMap suspectRecord, DataMap candidateRecord, List<String> keyList) throws UnsupportedEncodingException{
		String bucket = "";
		for(MatchAlgorithm algorithm : algoThresholdsList){
			// One label per column per algorithm, appended in keyList order so the key lines up
			// with the keys made by populateVariationBuckets.
			for(String columnName : keyList){
				String suspectColumnValue = suspectRecord.get(columnName).toString();
				String candidateColumnValue = candidateRecord.get(columnName).toString();
				String category = getColumnCategory(candidateColumnValue, suspectColumnValue, algorithm);
				bucket = bucket + category;
			}
		}
		
		return bucket;
	}
	/**
	 * This method iterates through all the nearby clusters and all the records in each cluster to fill the 
	 * variation buckets. With up to 10 columns the process stops once no bucket has room left.
	 * The process is also stopped when the DEATH_FACTOR threshold is reached.
	 * @param clusteredData Hash map of cluster ID as Key and corresponding list of DataMaps as value
	 * @param keyList List of column headers in the corpus
	 * @param randomNumberGenerator The random number generator object
	 * @param similarityMatrixMap Hash Map of clusterID as key and array of doubles (Jaccard scores) as values
	 * @param clusterDataKeyList List of cluster IDs
	 * @param smartDQTaskListener Listens to any cancellation request from the user during run time
	 * @throws UnsupportedEncodingException 
	 * @throws SmartDQTaskAbruptException.
	 * @throws ProductEventException 
	 */
	public void extractVariationRecordPairs(Map<String,List<DataMap>> clusteredData, List<String> keyList, Random randomNumberGenerator, Map<String, double[]> similarityMatrixMap, List<String> clusterDataKeyList, SmartDQTaskListener smartDQTaskListener) throws UnsupportedEncodingException, SmartDQTaskAbruptException, ProductEventException {
		int repeatedVariationRuns = 0;
		// The budget is checked only here, so a full pass over similarityMatrixMap finishes before
		// the loop can stop. Example: DEATH_FACTOR 500 and 40 clusters allow 20000 repeated runs.
		while(repeatedVariationRuns < DEATH_FACTOR*clusteredData.size()) { 
			// Above 10 columns there is no fill check, so only the budget ends the loop.
			if((numColumns<=10 && hasRoomInVariationBuckets()) || numColumns>10) {
				if(smartDQTaskListener.isCancelled()) {
					throw new SmartDQTaskAbruptException("Variation task cancelled");
				}
				for (Map.Entry<String, double[]> entry : similarityMatrixMap.entrySet()) 
				{ 
					if(!smartDQTaskListener.isCancelled())
					{
						List<DataMap> suspectCluster = clusteredData.get(entry.getKey());
						// Both are indices into clusterDataKeyList. Index 0 is never used as a
						// candidate cluster.
						int findNearestCluster = VariationPairsExtractionHelperJaccard.findLargestIndex(entry.getValue());
						int findFarthestCluster = VariationPairsExtractionHelperJaccard.findSmallestIndex(entry.getValue());
						
						// Two records of the same cluster are sampled as a Match, one from the
						// nearest cluster as NotSure and one from the farthest as NonMatch.
						if(suspectCluster.size()>1){ //if the cluster has two or more records
							repeatedVariationRuns = populateVariationBucketsForSingleEntry(suspectCluster, suspectCluster, randomNumberGenerator, keyList, Prediction.Match, repeatedVariationRuns, smartDQTaskListener);
						}
						
						if(findNearestCluster >= 1) //Find a match from the nearest cluster
						{
							List<DataMap> nearestCandidateCluster = clusteredData.get(clusterDataKeyList.get(findNearestCluster));
							repeatedVariationRuns = populateVariationBucketsForSingleEntry(suspectCluster, nearestCandidateCluster, randomNumberGenerator, keyList, Prediction.NotSure, repeatedVariationRuns, smartDQTaskListener);
						}
						
						if(findFarthestCluster > 0) //Find a non-match from the farthest cluster
						{
							List<DataMap> farthestCandidateCluster = clusteredData.get(clusterDataKeyList.get(findFarthestCluster));
							repeatedVariationRuns = populateVariationBucketsForSingleEntry(suspectCluster, farthestCandidateCluster, randomNumberGenerator, keyList, Prediction.NonMatch, repeatedVariationRuns, smartDQTaskListener);
						}
					}
					else
					{
						throw new SmartDQTaskAbruptException("Variation task cancelled");
					}
				}
			}else {
				break;
			}
		}
	}
	
	/**
	 * This method checks if any bucket in the variation table still has fewer than the maximum allowed variations
	 * @return true if at least one bucket is not yet full
	 */
	private boolean hasRoomInVariationBuckets(){
		// Returns false on an empty map, which ends extraction at once.
		int numBuckets = (int) variationBuckets.entrySet().stream().parallel()
							  .filter(e -> (e.getValue().size() < MAX_VARIATIONS_SINGLE_BUCKET))
							  .map(Map.Entry::getKey)
							  .count();	
		return (numBuckets > 0);
	}
	
	/**
	 * This method finds out the cardinality of each column in the corpus
	 * 
	 * @param clusteredData Hash map of cluster ID as Key and corresponding list of DataMaps as value
	 * @param keysList List of column headers
	 * @return The cardinality of each column in the dataset
	 */
	public Map<String, Float> getCardinality(Map<String,List<DataMap>> clusteredData, List<String> keysList){
		int numRecords = 0;
		Map<String, Set<String>> columnData = new HashMap<>();
		for(List<DataMap> cluster : clusteredData.values()){
			for(DataMap row : cluster) {
				numRecords++;
				for(String column : keysList) {
					String value = row.get(column).toString();
					if(value != null) {
						if(columnData.containsKey(column)) {
							columnData.get(column).add(value);
						} else {
							Set<String> columnList = new HashSet<>();
							columnList.add(value);
							columnData.put(column, columnList);
						}
					}
				}
			}
		}
		
		Map<String,Float> fieldCardinality = new HashMap<>();
		for (Map.Entry<String, Set<String>> column : columnData.entrySet()) {
			// Distinct values over all records: 30 distinct values among 100 records give 0.3.
			float cardinality = (float) column.getValue().size()/ numRecords;
			fieldCardinality.put(column.getKey(), cardinality);
		}
		
		return fieldCardinality;
	}
	
	/**
	 * This method returns a list of eligible keys whose cardinality values lie within the allowed cardinality range
	 * 
	 * @param clusteredData Hash map of cluster ID as Key and corresponding list of DataMaps as value
	 * @param keyList List of column headers
	 * @return Eligible keys
	 */
	List<String> getEligibleKeys(Map<String,List<DataMap>> clusteredData,List<String> keyList) {
		List<String> list = new ArrayList<>();
		Map<String,Float> fieldCardinality = getCardinality(clusteredData,keyList);
		for(String key : keyList) {
			float cardinality = fieldCardinality.get(key);
			// Both ends are inclusive. A column unique in every record (1.0) and one with 15
			// distinct values in 100 records (0.15) are both dropped.
			if (cardinality >= LOWER_CARDINALITY_RANGE && cardinality <= UPPER_CARDINALITY_RANGE) {
				list.add(key);
			}
		}
		return list;
	}
	
	/**
	 * This method iterates through each column of each pair of candidate and suspect records to find out their scores.
	 * If more than half of the columns are above threshold or below threshold, then they are tagged as Match or Non-Match respectively.
	 * @param suspectRecord Reference record
	 * @param candidateRecord Matched/non-matched record
	 * @param keyList List of column headers
	 * @param matchRuleTrainerConfig Config object
	 * @return Prediction indicating if the records are match or non-match
	 * @throws UnsupportedEncodingException
	 */
	private Prediction checkPrediction(DataMap suspectRecord, DataMap candidateRecord, List<String> keyList, MatchRuleTrainerConfig matchRuleTrainerConfig) throws UnsupportedEncodingException {
		Prediction prediction;
		int countMatchFields = 0;
		int countNonMatchFields = 0;
		List<String> nullValues = Arrays.asList(ModelTrainerConstants.NULL_VALUES);
		for(String keyname: keyList){
			String suspectColumnValue = suspectRecord.get(keyname).toString();
			String candidateColumnValue = candidateRecord.get(keyname).toString();
			double score = AlgorithmList.algoNameToAlgoInstanceMap.get("CharacterFrequency").compare(suspectColumnValue, candidateColumnValue);
			// A null-like value on either side forces the score to 50, between the two bands. The
			// column then counts toward neither outcome but still toward the column total.
			if(nullValues.contains(suspectColumnValue) || nullValues.contains(candidateColumnValue)){
				score = 50;
			}
			if(score >= UPPER_CHAR_FREQ_SCORE) {
				countMatchFields++;
			} else if(score <= LOWER_CHAR_FREQ_SCORE) {
				countNonMatchFields++;
			}
		}
		// Integer division: 5 columns need 3 agreeing fields, and so do 4.
		if(countMatchFields > keyList.size()/2){ //If more than half of the columns are above upper threshold
			prediction = Prediction.Match;  
			return prediction;
		}else if(countNonMatchFields > keyList.size()/2){ //If more than half of the columns are below lower threshold
			prediction = Prediction.NonMatch;
			return prediction;
		}
		prediction = Prediction.NotSure; //If the above conditions are not satisfied
		return prediction;
		
	}
	
	/**
	 * This method fills the buckets in the variations table by iterating through the pair of records forming a cluster and finds out their category as well as prediction.
	 * @param suspectCluster Reference cluster
	 * @param candidateCluster Matched/non-matched cluster
	 * @param randomNumberGenerator Random number generator object
	 * @param keyList List of column headers in the corpus
	 * @param prediction This indicates if the pair of records is a Match or non-match
	 * @param repeatedVariationRuns This indicates the number of repeated runs so far. If the number reaches the DEATH threshold, the entire process is stopped
	 * @param smartDQTaskListener Listens to any cancellation request from the user during run time
	 * @return The updated number of repeated runs
	 * @throws UnsupportedEncodingException
	 * @throws ProductEventException 
	 */
	private int populateVariationBucketsForSingleEntry(List<DataMap> suspectCluster, List<DataMap> candidateCluster, Random randomNumberGenerator, List<String> keyList, Prediction prediction, int repeatedVariationRuns, SmartDQTaskListener smartDQTaskListener) throws UnsupportedEncodingException, ProductEventException {
		int suspectRecordId = selectRandomRecordId(suspectCluster, randomNumberGenerator);
		int candidateRecordId = selectRandomRecordId(candidateCluster, randomNumberGenerator);
		// Picking the same record twice from one cluster yields no pair and only counts as a
		// repeat.
		if(suspectCluster == candidateCluster && suspectRecordId == candidateRecordId){
			repeatedVariationRuns++;
			return repeatedVariationRuns;
		}
		DataMap suspectRecord = suspectCluster.get(suspectRecordId);
		DataMap candidateRecord = candidateCluster.get(candidateRecordId);
		String finalCategory = returnFinalCategory(suspectRecord, candidateRecord, keyList);
		// Above 10 columns a bucket is created lazily from the key seen.
		if(numColumns > 10 && !variationBuckets.containsKey(finalCategory)){
			variationBuckets.put(finalCategory, new ArrayList<TaggedDataPair>());
		}
		// Landing in a bucket that already holds a pair counts as a repeat, even if the pair is
		// then stored.
		if(variationBuckets.get(finalCategory).size() > 0){
			repeatedVariationRuns++;
		}
		// Full buckets are skipped, and so are pairs already stored in either order.
		if( variationBuckets.get(finalCategory).size() < MAX_VARIATIONS_SINGLE_BUCKET && 
			!uniqueVariations.contains(suspectRecord.toString()+candidateRecord.toString()) && !uniqueVariations.contains(candidateRecord.toString()+suspectRecord.toString())){
			List<TaggedDataPair> categoryVariationPairList = variationBuckets.get(finalCategory);
			TaggedDataPair taggedDataPair = new TaggedDataPair(suspectRecord, candidateRecord, prediction, prediction);
			categoryVariationPairList.add(taggedDataPair);
			uniqueVariations.add(suspectRecord.toString()+candidateRecord.toString());
			uniqueVariations.add(candidateRecord.toString()+suspectRecord.toString());
			variationBuckets.put(finalCategory, categoryVariationPairList);
			
			
				// Each stored pair usually adds two strings, so this runs about every 50 pairs.
				// Progress starts at 30 and grows faster with fewer columns. Status is reported
				// only while progress is at most 80.
				if(uniqueVariations.size() % 100 == 0) {
					if(keyList.size() <= 3){
						variationProgress += 15;
					}else if (keyList.size() > 3 && keyList.size() <= 7){ 
						variationProgress+=2;
					}else { 
						variationProgress++;
					}
					if(variationProgress <=80) {
						smartDQTaskListener.taskStatus(TaskStatus.InProgress,"Generating tagging records"); 
					}
				}
			
		}
		return repeatedVariationRuns;
	}
	
	/**
	 * This method cleans up all the objects after the process is completed
	 * @param variationFinderConfig The config object
	 */
	private void cleanUp(VariationFinderConfig variationFinderConfig){
		variationBuckets = new LinkedHashMap<>(); 
		uniqueVariations = new TreeSet<>();
		algoThresholdsList = new ArrayList<>();
		rangeMap = new LinkedHashMap<>();
		// thresholdsList is null afterwards, so initializeVariationBuckets has to run again before
		// the next extraction. The limits, numColumns and variationProgress are not reset.
		thresholdsList = null;
		reverseRangeMap = new LinkedHashMap<>();
		variationFinderConfig.cleanUpConfig();
	}
	
	/**
	 * This method logs the extracted variations along with their final prediction
	 * @param taggedDataPair The entire tagged data pair object
	 * @param keyList List of column headers in the corpus
	 */
	private void logExtractedVariationPairs(TaggedDataPair taggedDataPair, List<String> keyList){
		LOG.debug(taggedDataPair.getFinalPrediction().toString());
		String taggedData1String = "";
		String taggedData2String = "";
		for(String columnName : keyList){ //one entry per column header
			taggedData1String = taggedData1String + taggedDataPair.getTaggedData1().get(columnName)+","; //Appended suspectRecord to string for logging
			taggedData2String = taggedData2String + taggedDataPair.getTaggedData2().get(columnName)+","; //Appended candidateRecord to string for logging
		}
		LOG.debug("Record A :" + taggedData1String.substring(0, taggedData1String.length()));
		LOG.debug("Record B :" + taggedData2String.substring(0, taggedData2String.length()));
	}
	
	/**
	 * This method finds a score between the candidate and suspect records using the specified algorithm.
	 * @param suspectRecord The reference record
	 * @param candidateRecord The matched/non-matched record
	 * @param key The column header
	 * @param algo The algorithm name
	 * @return The score denoting the similarity between two records
	 */
	private double calculateScore(DataMap suspectRecord, DataMap candidateRecord, String key, String algo) throws UnsupportedEncodingException
	{
		String suspectColumnValue = suspectRecord.get(key).toString();
		String candidateColumnValue = candidateRecord.get(key).toString();
		double score = AlgorithmList.algoNameToAlgoInstanceMap.get(algo).compare(suspectColumnValue, candidateColumnValue);
		return score;
	}
	
	/**
	 * This method iterates through all the buckets and all the entries in each bucket to re-evaluate the predictions
	 * of the variations. If a Match pair scores below the threshold in both Character Frequency and Metaphone3 
	 * (or Edit Distance for organization names) for name fields, the prediction is changed to NotSure.
	 * 
	 * @param clusteredCorpus Hash map of cluster ID as Key and corresponding list of DataMaps as value
	 * @param keyList List of column headers in the corpus
	 * @param matchRuleTrainerConfig The config object corresponding to the Match Rule Trainer
	 * @param variationFinderConfig The config object corresponding to the Variation Finder Module
	 * @throws IOException
	 */
	public VariationFinderResponse getFinalVariationsList(Map<String,List<DataMap>> clusteredCorpus, List<String> keyList, MatchRuleTrainerConfig matchRuleTrainerConfig, VariationFinderConfig variationFinderConfig) throws IOException
	{
		List<TaggedDataPair> finalVariationsList = new ArrayList<>();
		VariationFinderResponse variationFinderResponse = new VariationFinderResponse();
		List<String> finalKeyList = getEligibleKeys(clusteredCorpus,keyList);
		TaggedDataPair variationPair;
		
		
		variationFinderResponse.setMaxVariationsSingleBucket(MAX_VARIATIONS_SINGLE_BUCKET);
		
		int id = 0;
		// Only buckets holding at least one pair are counted.
		int numNonEmptyBuckets = variationBuckets.entrySet().parallelStream()
				.filter(bucket -> bucket.getValue().size() > 0)
				.collect(Collectors.toMap(bucket -> bucket.getKey(), bucket -> bucket.getValue())).size();
		variationFinderResponse.setNumVariationBuckets(numNonEmptyBuckets);
		
		for(Map.Entry<String, List<TaggedDataPair>> entry : variationBuckets.entrySet())
		{ 			
			List<TaggedDataPair> taggedDataPairSingleCategory = variationBuckets.get(entry.getKey());
			int categorySize = 0;
			for(TaggedDataPair storedPair : taggedDataPairSingleCategory){
				
				DataMap suspectRecord = storedPair.getTaggedData1();
				DataMap candidateRecord = storedPair.getTaggedData2();
				// The prediction stored during sampling is not read. The tag is recomputed from
				// the eligible columns only.
				Prediction predict = checkPrediction(suspectRecord, candidateRecord, finalKeyList, matchRuleTrainerConfig);
				
				// A Match is downgraded to NotSure when a name column scores below 67 in both of
				// its algorithms. Every column in keyList needs an entry in the semantic type map.
				if(predict == Prediction.Match) { 
					for(String key : keyList) { 
						if(matchRuleTrainerConfig.getSemanticTypeInformation().get(key).equals("FirstName")) { 
							double score_char = calculateScore(suspectRecord, candidateRecord, key, "CharacterFrequency");
							double score_meta = calculateScore(suspectRecord, candidateRecord, key, "Metaphone3");
							if(score_char < SCORE_THRESHOLD && score_meta < SCORE_THRESHOLD){
								predict = Prediction.NotSure; 
								break;
							}
						}else if(matchRuleTrainerConfig.getSemanticTypeInformation().get(key).equals("LastName")) {
							double score_char = calculateScore(suspectRecord, candidateRecord, key, "CharacterFrequency"); 
							double score_meta = calculateScore(suspectRecord, candidateRecord, key, "Metaphone3"); 
							if(score_char < SCORE_THRESHOLD && score_meta < SCORE_THRESHOLD) 
							{ 
								predict = Prediction.NotSure; 
							} 
						}
						else if(matchRuleTrainerConfig.getSemanticTypeInformation().get(key).equals("OrganizationName")) { 
							double score_char = calculateScore(suspectRecord, candidateRecord, key, "CharacterFrequency"); 
							double score_edit = calculateScore(suspectRecord, candidateRecord, key, "EditDistance"); 
							if(score_char < SCORE_THRESHOLD && score_edit < SCORE_THRESHOLD) 
							{ 
								predict = Prediction.NotSure; 
							} 
						}
					}
				}
				
				variationPair = new TaggedDataPair(suspectRecord, candidateRecord, predict, predict);
				variationPair.setCategory(entry.getKey());
				// Ids run from 0 across all buckets in bucket order.
				variationPair.setId(id);
				categorySize++;
				id++;
				finalVariationsList.add(variationPair);
			}
			LOG.debug("Number of variations in Category: " + entry.getKey() + " are " + categorySize);
		}
		// The buckets are emptied here, so the response is built only from finalVariationsList.
		cleanUp(variationFinderConfig);
		
		variationFinderResponse.setVariationsList(finalVariationsList);
		return variationFinderResponse;
	}
}
