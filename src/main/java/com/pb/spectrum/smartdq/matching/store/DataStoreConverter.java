/*
 * Converts pipeline records (DataMap) to and from the flat maps written to and read from search
 * indexes. The record converters give each record a sequential primary_key and copy every field.
 * The match-key variant also adds derived key columns, and the consolidation variant narrows the
 * caller's numeric and categorical column sets as it scans. Cluster and tagged-pair converters
 * turn each DataMap into a JSON string of string values through getDataAsStringFromDataMap, and
 * their reverse converters parse that JSON back into DataMaps with Jackson. Nothing is kept
 * between calls; each method creates its own ObjectMapper or factory.
 */
package com.pb.spectrum.smartdq.matching.store;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyColumnInfo;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class DataStoreConverter {

    /**
     * Numbers records from seqNum upward in list order, so seqNum 1 with three maps gives keys 1,
     * 2 and 3. Fields are copied after primary_key, so a source field with that name replaces the
     * number. Incrementing the Integer parameter only rebinds the local copy, so the caller's
     * value is unchanged.
     */
    public static List<Map<String,Object>> convertDataMapForIndex(List<DataMap> dataMapList, Integer seqNum){
        List<Map<String,Object>> dataMapForIndexList = new ArrayList<>();
        for(DataMap map : dataMapList){
            Map<String,Object> record = new HashMap<>();

            record.put("primary_key", seqNum++);
            for(String key : map.keySet())
                record.put(key,map.get(key));
            dataMapForIndexList.add(record);
        }
        return dataMapForIndexList;
    }

    /**
     * For each MatchKeyInfo, adds one field per record. Its name joins each column's name,
     * algorithm name, start and end as column_algo_start_end, separated by '-', and its value
     * concatenates the chosen slices of those columns. Every listed column must be present with a
     * non-null value, and start and end must parse as integers.
     */
    public static List<Map<String,Object>> convertDataMapForMatchKeyIndex(List<DataMap> dataMapList, Integer seqNum, List<MatchKeyInfo> matchKeyInfos){
        List<Map<String,Object>> dataMapForIndexList = new ArrayList<>();
        for(DataMap map : dataMapList){
            Map<String,Object> record = new HashMap<>();

            record.put("primary_key", seqNum++);
            for(String key : map.keySet())
                record.put(key,map.get(key));
            for(MatchKeyInfo matchKeyInfo:matchKeyInfos) {
                List<MatchKeyColumnInfo> matchKeyColumns = matchKeyInfo.getMatchKeyColumnInfoList();
                String matchKeyName = "";
                String matchKeyValue = "";
                for (MatchKeyColumnInfo matchKeyColumnInfo : matchKeyColumns) {
                    String columnName = matchKeyColumnInfo.getColumnName();
                    String columnValue = map.get(columnName).toString();
                    Map<String,String> algoMetadata = matchKeyColumnInfo.getAlgorithmMetadata();
                    String startIndex = algoMetadata.get("startIndex");
                    String endIndex = algoMetadata.get("endIndex");
                    String algoName = matchKeyColumnInfo.getAlgorithmName();
                    matchKeyName = matchKeyName + columnName + "_" +algoName + "_" + startIndex + "_" + endIndex + "-";
                    // startIndex is 1-based and endIndex is inclusive, so start 1 and end 3 on "jo
                    // hn" turn it into "JOHN" and take substring(0,3), which is "JOH".
                    int iStart = Integer.parseInt(startIndex) - 1;
                    int iEnd= Integer.parseInt(endIndex);
                    // Case and spaces are removed before slicing, so "a b" and "AB" give the same
                    // key part; the algorithm name appears only in the key name and does not
                    // change the value.
                    columnValue = columnValue.toUpperCase()
                            .replaceAll(" ","");
                    // An index past the end is clamped, so "AB" with end 3 yields "AB" and "" with
                    // start 3 yields "".
                    if(iEnd > columnValue.length()){
                        iEnd = columnValue.length();
                    }
                    if(iStart > iEnd){
                        iStart = iEnd;
                    }
                    matchKeyValue = matchKeyValue + columnValue.substring(iStart,iEnd);
                }
                // Drops the trailing '-', so Name_X_1_3-City_Y_2_4- becomes Name_X_1_3-City_Y_2_4;
                // each match key must therefore list at least one column.
                matchKeyName = matchKeyName.substring(0,matchKeyName.length() - 1);
                record.put(matchKeyName,matchKeyValue);
            }
            dataMapForIndexList.add(record);
        }
        return dataMapForIndexList;
    }

    /**
     * Builds indexed records like convertDataMapForIndex and also changes the caller's collections
     * while scanning. unIdentifiedColumns loses any column that has a non-null value which cannot
     * be parsed as a number. categoricalColumns gathers distinct trimmed values into
     * categoricalValues until a column has too many values.
     */
    public static List<Map<String,Object>> convertDataMapForConsolidationIndex(List<DataMap> dataMapList, Integer seqNum,Set<String> unIdentifiedColumns,Set<String> categoricalColumns,Map<String,Set<String>> categoricalValues){
        List<Map<String,Object>> dataMapForIndexList = new ArrayList<>();
        for(DataMap map : dataMapList){
            Map<String,Object> record = new HashMap<>();

            record.put("primary_key", seqNum++);
            for(String key : map.keySet()){

                Object value = map.get(key);
                // A blank collection number is only printed to standard output; the record is
                // still indexed.
                if(key.equalsIgnoreCase("COLLECTIONNUMBER")){
                    if(value == null || StringUtils.isBlank(value.toString()))
                        System.out.println("CollectionNumber Can't be blank");
                }
                if(unIdentifiedColumns.contains(key)) {
                    // Once all records are scanned, the columns left are those whose non-null
                    // values all parse, such as "12" or "3.5".
                    if (value != null && !NumberUtils.isCreatable(value.toString())) {
                        unIdentifiedColumns.remove(key);
                    }
                }
                if(categoricalColumns.contains(key)){
                    if(value != null && StringUtils.isNotEmpty(value.toString())){
                        // categoricalValues must already hold a set for every column in
                        // categoricalColumns.
                        Set<String> values = categoricalValues.get(key);
                        // The size test runs before the add, so a set can reach 101 values; the
                        // next non-empty value then removes the column from both collections, and
                        // later values for it are ignored.
                        if(values.size() > 100){
                            categoricalColumns.remove(key);
                            categoricalValues.remove(key);
                        }
                        else {
                            values.add(value.toString().trim());
                            categoricalValues.put(key, values);
                        }
                    }
                }
                record.put(key,value);
            }
            dataMapForIndexList.add(record);
        }
        return dataMapForIndexList;
    }

    /**
     * Removes primary_key from each input map in place, which changes the caller's maps, then
     * wraps the remaining fields in a new DataMap.
     */
    public static List<DataMap> convertIndexToDataMap(List<Map<String,String>> scrollData){
        DataMapFactory dataMapFactory = new DefaultDataMapFactory();
        List<DataMap> list = new ArrayList<>();
        for(Map<String,String> data : scrollData){
            data.remove("primary_key");
            DataMap dataMap = dataMapFactory.create(data);
            list.add(dataMap);
        }
        return list;
    }
	

	/**
	 * Cluster ids are numbered 0, 1, 2 in the key iteration order of getData() rather than taken
	 * from the corpus keys. Each primaryKey is clusterId_position, so the second record of the
	 * third cluster is "2_1". Any failure, including JSON conversion, is wrapped in
	 * DataStoreException.
	 */
	public static List<Map<String,Object>> convertClusterDataForIndex(ClusteredCorpus clusteredCorpus) throws DataStoreException{
		List<Map<String,Object>> clusteringDataListForIndex = new ArrayList<>();
		try{
			int clusterId = 0;
			for(String key : clusteredCorpus.getData().keySet()){
				List<DataMap> clusterData = clusteredCorpus.getCluster(key).getClusterData();
				int index = 0;
				for(DataMap data : clusterData){
					Map<String,Object> perClusterData = new HashMap<>();
					perClusterData.put("primaryKey", String.format("%d_%d", clusterId, index));
					perClusterData.put("clusterId", String.valueOf(clusterId));
					perClusterData.put("data",getDataAsStringFromDataMap(data));
					clusteringDataListForIndex.add(perClusterData);
					index++;
				}
				clusterId++;

			}
			return clusteringDataListForIndex;
		}catch (Exception e){
			throw new DataStoreException(e);
		}
	}

	/**
	 * Groups index hits by their clusterId string and keeps hit order within each group, reversing
	 * the rows built by convertClusterDataForIndex; hits without a clusterId all go under a null
	 * key.
	 */
	public static Map<String, List<Map<String, String>>> convertIndexDataToClusters(List<Map<String, String>> searchList){
		Map<String, List<Map<String, String>>> clusterData = new HashMap<>();
		for(Map<String, String> data : searchList){
			String clusterId = data.get("clusterId");
			if(clusterData.get(clusterId) != null) {
				List<Map<String, String>> clusterPoints = clusterData.get(clusterId);
				clusterPoints.add(data);
				clusterData.put(clusterId, clusterPoints);
			}else{
				List<Map<String, String>> clusterPoints = new ArrayList<>();
				clusterPoints.add(data);
				clusterData.put(clusterId, clusterPoints);
			}
		}
		return clusterData;
	}


	/**
	 * pairId is the pair's position in the list, while id is the pair's own id. Predictions are
	 * stored with toString so that convertIndexDataToTaggedData can read them back with
	 * Prediction.fromString; both predictions must be non-null.
	 */
	public static List<Map<String,Object>> convertTaggedDataForIndex(List<TaggedDataPair> taggedDataPairList) throws DataStoreException {
		List<Map<String,Object>> taggedDataListForIndex = new ArrayList<>();
		try{
			int index = 0;
			for(TaggedDataPair taggedDataPair : taggedDataPairList){
				Map<String,Object> perTaggedPairData = new HashMap<>();
				perTaggedPairData.put("pairId", String.valueOf(index));
				perTaggedPairData.put("id",taggedDataPair.getId());
				perTaggedPairData.put("data1", getDataAsStringFromDataMap(taggedDataPair.getTaggedData1()));
				perTaggedPairData.put("data2", getDataAsStringFromDataMap(taggedDataPair.getTaggedData2()));
				perTaggedPairData.put("systemPrediction", taggedDataPair.getSystemPrediction().toString());
				perTaggedPairData.put("userPrediction", taggedDataPair.getUserPrediction().toString());
                taggedDataListForIndex.add(perTaggedPairData);
                index++;
            }
			return taggedDataListForIndex;
		}catch (Exception e){
			throw new DataStoreException(e);
		}
	}

	/**
	 * Each value must be a String or null to pass the cast. The entries are written as one JSON
	 * object, such as {"name":"AB"}, and Jackson's IOException is rethrown unchecked.
	 */
	private static String getDataAsStringFromDataMap(DataMap dataMap) {
		Map<String,String> convertedMap = new HashMap<>();
		String finalString;
		ObjectMapper objectMapper = new ObjectMapper();

		for(Map.Entry<String,Object> entry : dataMap.entrySet()){
			convertedMap.put(entry.getKey(),(String) entry.getValue());
		}
		try {
			finalString = objectMapper.writeValueAsString(convertedMap);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return finalString;
	}

	/**
	 * Reverses convertTaggedDataForIndex: data1 and data2 are parsed from JSON into DataMaps, and
	 * id is parsed as an int. A missing id becomes the text "null", which fails to parse. pairId
	 * is not read, and any failure becomes a DataStoreException.
	 */
	public static List<TaggedDataPair> convertIndexDataToTaggedData(List<Map<String, String>> searchList) throws DataStoreException {
		List<TaggedDataPair> taggedDataPairsInIndex = new ArrayList<>();
		ObjectMapper objectMapper = new ObjectMapper();
		try{
			for(Map<String,String> taggedData : searchList){
				DataMapFactory dataMapFactory = new DefaultDataMapFactory();
                DataMap d1 = dataMapFactory.create(objectMapper.readValue(taggedData.get("data1"), HashMap.class));
                DataMap d2 = dataMapFactory.create(objectMapper.readValue(taggedData.get("data2"), HashMap.class));

				Prediction systemPrediction = Prediction.fromString(taggedData.get("systemPrediction"));
				Prediction userPrediction = Prediction.fromString(taggedData.get("userPrediction"));
				String stringId= String.valueOf(taggedData.get("id"));
				int id = Integer.parseInt(stringId);

				TaggedDataPair taggedDataPair = new TaggedDataPair(d1, d2, systemPrediction, userPrediction);
				taggedDataPair.setId(id);
				taggedDataPairsInIndex.add(taggedDataPair);

			}
			return taggedDataPairsInIndex;
		}catch (Exception e){
			throw new DataStoreException(e);
		}
	}

	/**
	 * Parses each point's data JSON back into a DataMap, keeping the cluster keys from
	 * convertIndexDataToClusters; a parse failure here is thrown as an unchecked RuntimeException,
	 * not as DataStoreException.
	 */
	public static Map<String, List<DataMap>> convertClusterstoDataMap(
			Map<String, List<Map<String, String>>> clusterData)
	{
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		Map<String, List<DataMap>> clusterDataMap = new HashMap<>();
        ObjectMapper objectMapper = new ObjectMapper();
		for(String key : clusterData.keySet()){
			List<DataMap> dataMap = new ArrayList<>();
			List<Map<String, String>> data = clusterData.get(key);
			for(Map<String, String> val : data){
				try {
                    dataMap.add(dataMapFactory.create(objectMapper.readValue(val.get("data"), HashMap.class)));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			clusterDataMap.put(key, dataMap);
		}
		return clusterDataMap;
	}
}
