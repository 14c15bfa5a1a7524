/*
 * Converts records between three shapes: the DataMaps used in processing, the flat maps written to
 * and read from the search index, and ConsolidationGroup or ConsolidationFeatureGroup objects. On
 * the way out, convertDataMapForConsolidationIndex gives each row a running primary_key and
 * narrows the caller's column sets, and convertConsolidationGroupsToIndexData flattens groups into
 * Candidate and BestOfBreed rows. On the way back, the two grouping methods walk search hits in
 * order and start a new group whenever CollectionNumber changes, so hits for one collection must
 * arrive next to each other. Every method is static and no state is shared between calls.
 */
package com.pb.spectrum.smartdq.consolidation.store;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
* <Description>
* This is the class which converts objects from DataStore to Index and vice versa.
*/
public class ConsolidationStoreConverter {

	/**
	 * Builds one index row per DataMap, numbering rows from seqNum in list order (seqNum 5 with
	 * three maps gives keys 5, 6 and 7); the counter is a local copy, so the caller's value is
	 * unchanged. The three column arguments are updated in place, and categoricalValues must
	 * already hold a set for every column named in categoricalColumns.
	 */
	public static List<Map<String, Object>> convertDataMapForConsolidationIndex(List<DataMap> dataMapList,
			Integer seqNum, Set<String> unIdentifiedColumns, 
			Set<String> categoricalColumns, Map<String, Set<String>> categoricalValues) {
		List<Map<String, Object>> dataMapForIndexList = new ArrayList<>();
		for (DataMap map : dataMapList) {
			Map<String, Object> record = new HashMap<>();
			record.put("primary_key", seqNum++);
			for (String key : map.keySet()) {
				Object value = map.get(key);
				// Any casing of CollectionNumber is rewritten to this exact spelling, matching the
				// keyword field the store maps and later reads back. A blank value is only
				// reported on standard output, and the row is still kept.
				if (key.equalsIgnoreCase("CollectionNumber")) {
					key = "CollectionNumber";
					if (value == null || StringUtils.isBlank(value.toString())) {
						System.out.println("CollectionNumber Can't be blank");
					}
				}
				if(unIdentifiedColumns.contains(key)){
					if(value!=null && StringUtils.isNotBlank(value.toString())){
						// One non-blank value that is not a number, such as "N/A", removes the
						// column for good, and later numeric rows do not add it back.
						if (!NumberUtils.isCreatable(value.toString())) {
							unIdentifiedColumns.remove(key);
						}
					}
				}
				if(categoricalColumns.contains(key)){
					// Whitespace-only values pass this check and are stored trimmed, as an empty
					// string.
					if(value!=null && StringUtils.isNotEmpty(value.toString())){
						Set<String> values = categoricalValues.get(key);
						// The size is tested before adding, so a set can grow to 101 values. The
						// next non-empty value for that column then drops it from both
						// categoricalColumns and categoricalValues.
						if(values.size()>100){
							categoricalColumns.remove(key);
							categoricalValues.remove(key);
						}else{
							values.add(value.toString().trim());
							categoricalValues.put(key, values);
						}
					}
				}
				// The key stored here is the normalized one, so a source column named
				// "collectionnumber" lands as "CollectionNumber".
				record.put(key, value);
			}
			dataMapForIndexList.add(record);
		}
		return dataMapForIndexList;
	}

	/**
	 * Turns index hits back into DataMaps without the primary_key the store added. The key is
	 * removed from the caller's own maps.
	 */
	public static List<DataMap> convertIndexToDataMap(List<Map<String, String>> scrollData) {
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		List<DataMap> list = new ArrayList<>();
		for (Map<String, String> data : scrollData) {
			data.remove("primary_key");
			DataMap dataMap = dataMapFactory.create(data);
			list.add(dataMap);
		}
		return list;
	}
	
	/**
	 * Rebuilds groups from index rows, one group per run of equal CollectionNumber. A group is
	 * kept only if one of its rows had RecordType BestOfBreed. An empty list gives an empty
	 * result, and any exception is wrapped in ConsolidationStoreException. For example, rows with
	 * numbers A, A, B, A form three runs, so A can appear as two separate groups.
	 */
	public static List<ConsolidationGroup> convertIndexDataToConsolidationGroups(List<Map<String, String>> searchList) throws ConsolidationStoreException {
		List<ConsolidationGroup> consolidationGroups = new ArrayList<>();
		String currentCollectionNumber = null;
		ConsolidationGroup consolidationGroup = null;
		try{
			for (Map<String, String> consolidationRecord : searchList) {
				
				String collectionNumber = consolidationRecord.get("CollectionNumber");
				if(currentCollectionNumber == null){
					currentCollectionNumber = collectionNumber;
					consolidationGroup = new ConsolidationGroup();
					consolidationGroup.setCollectionNumber(currentCollectionNumber);
					addRecordToConsolidationGroup(consolidationRecord, consolidationGroup);
					continue;
				}
				if(currentCollectionNumber.contentEquals(collectionNumber)){
					addRecordToConsolidationGroup(consolidationRecord, consolidationGroup);
				}else{ //here currentCollectionNumber != collectionNumber
					// The finished group is stored as a copy if it has a best-of-breed record, and a
					// fresh group is then opened for the new CollectionNumber.
					if(consolidationGroup.getBestOfBreedRecord() != null){
						consolidationGroups.add(consolidationGroup.getCopy());
					}
					currentCollectionNumber = collectionNumber;
					consolidationGroup = new ConsolidationGroup();
					consolidationGroup.setCollectionNumber(currentCollectionNumber);
					addRecordToConsolidationGroup(consolidationRecord, consolidationGroup);
				}
			}
			// The last run never reaches the else branch, so it is added here, again only when it
			// holds a best-of-breed record.
			if(consolidationGroup != null && !consolidationGroups.contains(consolidationGroup)){
				if(consolidationGroup.getBestOfBreedRecord() != null){
					consolidationGroups.add(consolidationGroup);
				}
			}
		}catch(Exception e){
			throw new ConsolidationStoreException(e);
		}
		return consolidationGroups;
	}
	
	/**
	 * Sends a row to the group according to RecordType. A BestOfBreed row is passed to
	 * setBestOfBreedRecord, and every other non-blank type is appended with addRecord. A row with
	 * a blank RecordType only prints a console message and is not added.
	 */
	private static void addRecordToConsolidationGroup(
			Map<String, String> consolidationRecord, ConsolidationGroup consolidationGroup) {
		String recordType = consolidationRecord.get("RecordType");
		DataMap record;
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		if(StringUtils.isNotBlank(recordType)){
			record = dataMapFactory.create(consolidationRecord);
			if(recordType.contentEquals("BestOfBreed")){
				removeNonDataFields(record);
				consolidationGroup.setBestOfBreedRecord(record);
			}else{
				removeNonDataFields(record);
				consolidationGroup.addRecord(record);
			}
		}else{
			System.out.println("Throw Exception.");
		}
	}
	
	/**
	 * Drops the two bookkeeping fields that convertConsolidationGroupsToIndexData adds, leaving
	 * only data columns in the group.
	 */
	private static void removeNonDataFields(DataMap record){
		//remove non data fields
		record.remove("RecordType");
		record.remove("CollectionNumber");
	}
	
	/**
	 * Places the row in the feature group's record map under its primary_key as text, after
	 * removing that key and CollectionNumber from the copy. A row without primary_key makes
	 * toString throw.
	 */
	private static void addRecordToConsolidationFeatureGroup(
			Map<String, String> consolidationRecord, ConsolidationFeatureGroup consolidationFeatureGroup) {
		Object primaryKey = consolidationRecord.get("primary_key");
		DataMap record;
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		record = dataMapFactory.create(consolidationRecord);
		
		//remove non data fields
		record.remove("primary_key");
		record.remove("CollectionNumber");
		
		consolidationFeatureGroup.getFeatureRecords().put(primaryKey.toString(), record);
	}


	/**
	 * Uses the same run-based grouping as convertIndexDataToConsolidationGroups, but keeps every
	 * group and keys the result by CollectionNumber. When a number appears in two separate runs,
	 * the second put of a closed run replaces the first.
	 */
	public static Map<String, ConsolidationFeatureGroup> convertIndexDataToConsolidationFeatures(List<Map<String, String>> searchList) throws ConsolidationStoreException {
		Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = new HashMap<>();
		String currentCollectionNumber = null;
		ConsolidationFeatureGroup consolidationFeatureGroup = null;
		try{
			for (Map<String, String> consolidationRecord : searchList) {
				
				String collectionNumber = consolidationRecord.get("CollectionNumber");
				if(currentCollectionNumber == null){
					currentCollectionNumber = collectionNumber;
					consolidationFeatureGroup = new ConsolidationFeatureGroup();
					consolidationFeatureGroup.setCollectionNumber(currentCollectionNumber);
					addRecordToConsolidationFeatureGroup(consolidationRecord, consolidationFeatureGroup);
					continue;
				}
				if(currentCollectionNumber.contentEquals(collectionNumber)){
					addRecordToConsolidationFeatureGroup(consolidationRecord, consolidationFeatureGroup);
				}else{
					//here currentCollectionNumber != collectionNumber
					consolidationFeatureGroups.put(currentCollectionNumber, consolidationFeatureGroup.getCopy());
					currentCollectionNumber = collectionNumber;
					consolidationFeatureGroup = new ConsolidationFeatureGroup();
					consolidationFeatureGroup.setCollectionNumber(currentCollectionNumber);
					addRecordToConsolidationFeatureGroup(consolidationRecord, consolidationFeatureGroup);
				}
			}
			// The open run is stored only if its number is not already a key. With rows A, B, A,
			// the map already holds A from the first run, so the final A run is not stored.
			if(consolidationFeatureGroup != null && !consolidationFeatureGroups.containsKey(currentCollectionNumber)){
				consolidationFeatureGroups.put(currentCollectionNumber, consolidationFeatureGroup);
			}
		}catch(Exception e){
			throw new ConsolidationStoreException(e);
		}
		return consolidationFeatureGroups;
	}

	/**
	 * Flattens each group into one Candidate row per record, followed by a single BestOfBreed row,
	 * each tagged with the group's CollectionNumber. putAll copies into new HashMaps, so the
	 * group's DataMaps are not changed. A data column named CollectionNumber or RecordType is
	 * overwritten by these tags.
	 */
	public static List<Map<String, Object>> convertConsolidationGroupsToIndexData(List<ConsolidationGroup> consolidationGroups) {
		List<Map<String, Object>> dataForIndex = new ArrayList<>();
		for(ConsolidationGroup consolidationGroup:consolidationGroups){
			DataMap bestOfBreedRecord = consolidationGroup.getBestOfBreedRecord();
			List<DataMap> candidateRecords = consolidationGroup.getRecords();
			String collectionNumber = consolidationGroup.getCollectionNumber();
			for(DataMap candidateRecord:candidateRecords){
				Map<String,Object> indexRecord = new HashMap<>();
				indexRecord.putAll(candidateRecord);
				indexRecord.put("CollectionNumber", collectionNumber);
				indexRecord.put("RecordType", "Candidate");
				dataForIndex.add(indexRecord);
			}
			Map<String,Object> bestOfBreedRecordIndex = new HashMap<>();
			bestOfBreedRecordIndex.putAll(bestOfBreedRecord);
			bestOfBreedRecordIndex.put("CollectionNumber", collectionNumber);
			bestOfBreedRecordIndex.put("RecordType", "BestOfBreed");
			dataForIndex.add(bestOfBreedRecordIndex);
		}
		return dataForIndex;
	}

	public static List<String> getConsolidationGroupColumnHeaders(
			ConsolidationGroup consolidationGroup) {
		// Headers follow the key iteration order of the best-of-breed record, and candidate-only
		// columns are not included.
		List<String> columnHeaders = new ArrayList<>(consolidationGroup.getBestOfBreedRecord().keySet());
		return columnHeaders;
	}
	
}
