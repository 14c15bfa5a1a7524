/*
 * Converts exception records from a match job into labelled record pairs. createTaggedDataPairs
 * first groups records by the value of the group column that each record's metadata names. Within
 * each group it splits the records by MatchRecordType into suspects, duplicates and the rest.
 * Every suspect is paired with each same-job duplicate sharing its CollectionNumber as
 * Match/Match, and with each same-job duplicate or other record of a different CollectionNumber as
 * NotSure/NonMatch, so a group without a suspect yields no pairs. Each pair keeps only the
 * requested columns, with nulls turned into empty strings.
 */
package com.pb.spectrum.smartdq.matching.bsmintegration;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.exceptproc.ExceptionMetadata;
import com.g1.dcg.stage.exceptproc.service.ExceptionRecord;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExceptionsProcessingImpl implements ExceptionsProcessing
{

	/**
	 * Incremented once per pair built and never reset, so it keeps counting across calls on the
	 * same instance.
	 */
	private int index;

	// Replaces missing values in both records with empty strings
	private void handleNull(DataMap taggedData1, DataMap taggedData2) 
	{
		// Walks only taggedData1's keys; getTaggedDataPair builds both maps from the same column
		// list, so this covers taggedData2 too. A value that is not a String makes the cast throw
		// ClassCastException.
		Iterator<Map.Entry<String, Object>> iterator = taggedData1.entrySet().iterator();

	    while (iterator.hasNext()) 
	    {
	    	Map.Entry<String, Object> pair = iterator.next();
	    	String key = pair.getKey();
	    	String value1 = (String)taggedData1.get(key); 
	    	String value2 = (String)taggedData2.get(key); 
	    	
	    	if(value1 == null)
	    		taggedData1.put(key, "");
	    	
	    	if(value2 == null)
	    		taggedData2.put(key, "");
	    }
	}
	
	/**
	 * Copies just the listed columns, and a column absent from data is stored with whatever
	 * data.get returns, which handleNull later turns into an empty string if null. Example:
	 * columns [Name, City] over {Name=A} gives {Name=A, City=null}.
	 */
	private DataMap getColumnsDataMap(List<String> columnsList, Map<String, Object> data, DataMapFactory dataMapFactory)
	{    	
    	DataMap dataMap = dataMapFactory.create();
    	
        for( String col : columnsList )
        {
        	Object value = data.get(col);
        	dataMap.put(col, value);
        }
        
        return dataMap;
	}

	@Override
	public List<TaggedDataPair> createTaggedDataPairs(List<ExceptionRecord> exceptions, List<String> columnsList) 
	{
		// Grouping comes first so that pairs are only formed between records sharing a match key.
		Map<String, Collection<ExceptionRecord>> groupedExceptions = getGroupedException(exceptions);

		List<TaggedDataPair> taggedDataPairs = getTaggedDataPairs(groupedExceptions, columnsList);
		return taggedDataPairs;
	}
	
	/**
	 * Records whose group column holds the same value share one list in input order, e.g. match
	 * keys 7, 7, 9 give {7=[r1, r2], 9=[r3]}. A missing value groups under the null key, which
	 * HashMap accepts.
	 */
	private Map<String, Collection<ExceptionRecord>> getGroupedException(List<ExceptionRecord> exceptions)
	{
		Map<String, Collection<ExceptionRecord>> groupedExceptions = new HashMap<String, Collection<ExceptionRecord>>();
		
		for (ExceptionRecord e : exceptions)
		{
			Map<String, Object> data = e.getData();
			ExceptionMetadata metadata = e.getMetadata();
			String groupColName = metadata.getGroupColumn();
			String matchKey = (String) data.get(groupColName);
			
			if(groupedExceptions.get(matchKey) == null) 
			{
				List<ExceptionRecord> exceptionRecordList = new ArrayList<ExceptionRecord>();
				exceptionRecordList.add(e);
				groupedExceptions.put(matchKey, exceptionRecordList);
			} 
			else 
			{
				List<ExceptionRecord> exceptionRecordList = (List<ExceptionRecord>)groupedExceptions.get(matchKey);				
				exceptionRecordList.add(e);
				groupedExceptions.put(matchKey, exceptionRecordList);
			}
		}
		return groupedExceptions;
	}

	private List<TaggedDataPair> getTaggedDataPairs(Map<String, Collection<ExceptionRecord>> groupedExceptions, List<String> columnsList) 
	{
		List<TaggedDataPair> taggedDataPairs = new ArrayList<TaggedDataPair>();
		// HashMap order is unspecified, so groups appear in no fixed order; within each group the
		// match pairs come before the non-match pairs.
		for (Map.Entry<String, Collection<ExceptionRecord>> entry : groupedExceptions.entrySet()) 
		{
			List<ExceptionRecord> exceptionRecordList = (List<ExceptionRecord>) entry.getValue();

			if (exceptionRecordList == null)
				continue;

			List<ExceptionRecord> suspectExceptions = new ArrayList<ExceptionRecord>();
			List<ExceptionRecord> duplicateExceptions = new ArrayList<ExceptionRecord>();
			List<ExceptionRecord> uniqueExceptions = new ArrayList<ExceptionRecord>();
			for (ExceptionRecord e : exceptionRecordList) 
			{
				Map<String, Object> data = e.getData();
				// The type test ignores case and throws NullPointerException if MatchRecordType is
				// absent; any type other than Suspect or Duplicate falls through to
				// uniqueExceptions.
				if (data.get("MatchRecordType").toString().equalsIgnoreCase("Suspect")) 
				{
					suspectExceptions.add(e);
					continue;
				} 
				else if (data.get("MatchRecordType").toString().equalsIgnoreCase("Duplicate")) 
				{
					duplicateExceptions.add(e);
					continue;
				}
				uniqueExceptions.add(e);
			}
			
			// Example with all records from one job: suspect S in collection 1, duplicates D1 in 1
			// and D2 in 2, and other record U in 3 yield (S,D1) as a match, then (S,D2) and (S,U)
			// as non-matches.
			List<TaggedDataPair> matchTaggedDataPairs = getMatchTaggedDataPairs(suspectExceptions, duplicateExceptions, columnsList);
			taggedDataPairs.addAll(matchTaggedDataPairs);

			List<TaggedDataPair> nonMatchTaggedDataPairs = getNonMatchTaggedDataPairs(suspectExceptions, duplicateExceptions, uniqueExceptions, columnsList);
			taggedDataPairs.addAll(nonMatchTaggedDataPairs);
		}
		return taggedDataPairs;
	}
	
	private List<TaggedDataPair> getMatchTaggedDataPairs(List<ExceptionRecord> suspects, List<ExceptionRecord> duplicates, List<String> columnsList)
	{
		List<TaggedDataPair> matchTaggedDataPairs = new ArrayList<TaggedDataPair>();
		
    	for(ExceptionRecord se : suspects)
    	{
			Map<String, Object> susData = se.getData();
			String suspectColNo = susData.get("CollectionNumber").toString();

			for (ExceptionRecord de : duplicates)
			{
				Map<String, Object> dupData = de.getData();
				// Pairs across different rules, dataflows or jobs are skipped before the
				// collection numbers are compared.
				if( ! checkSameJobExceptions(se, de) )
					continue;
				
				if( ! dupData.get("CollectionNumber").toString().equalsIgnoreCase(suspectColNo) )
					continue;

				TaggedDataPair taggedDataPair  = getTaggedDataPair(columnsList, susData, dupData, Prediction.Match, Prediction.Match);
				index++;

				matchTaggedDataPairs.add(taggedDataPair);
			}
    	}
    	return matchTaggedDataPairs;
	}

	private List<TaggedDataPair> getNonMatchTaggedDataPairs(List<ExceptionRecord> suspects, List<ExceptionRecord> duplicates, List<ExceptionRecord> uniques, List<String> columnsList)
	{
		List<TaggedDataPair> nonMatchTaggedDataPairs = new ArrayList<TaggedDataPair>();

    	for(ExceptionRecord se : suspects)
    	{
			Map<String, Object> susData = se.getData();
			String suspectColNo = susData.get("CollectionNumber").toString();

			for (ExceptionRecord de : duplicates) 
			{
				Map<String, Object> dupData = de.getData();
				if( ! checkSameJobExceptions(se, de) )
					continue;

				// This is the inverse of the match test, so each same-job duplicate gives exactly
				// one pair per suspect across the two methods.
				if( dupData.get("CollectionNumber").toString().equalsIgnoreCase(suspectColNo) )
					continue;
				
				TaggedDataPair taggedDataPair  = getTaggedDataPair(columnsList, susData, dupData, Prediction.NotSure, Prediction.NonMatch);
				index++;
				
				nonMatchTaggedDataPairs.add(taggedDataPair);
			}
			
			for (ExceptionRecord ue : uniques)
			{
				Map<String, Object> unqData = ue.getData();
				if( ! checkSameJobExceptions(se, ue) )
					continue;

				// Other records sharing the suspect's collection number produce no pair at all.
				if( unqData.get("CollectionNumber").toString().equalsIgnoreCase(suspectColNo) )
					continue;

				TaggedDataPair taggedDataPair  = getTaggedDataPair(columnsList, susData, unqData, Prediction.NotSure, Prediction.NonMatch);
				index++;

				nonMatchTaggedDataPairs.add(taggedDataPair);
			}
    	}
    	return nonMatchTaggedDataPairs;
	}
	
	/**
	 * Both records are reduced to columnsList, so the pair always has the same keys.
	 */
	private TaggedDataPair getTaggedDataPair(List<String> columnsList, Map<String, Object> suspectData, Map<String, Object> otherData, Prediction systemPrediction, Prediction userPrediction)
	{
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		DataMap taggedData1 = getColumnsDataMap(columnsList, suspectData, dataMapFactory);
		DataMap taggedData2 = getColumnsDataMap(columnsList, otherData, dataMapFactory);
		// Must run after both maps are built, since it fills taggedData2 using taggedData1's keys.
		handleNull(taggedData1, taggedData2);
		return new TaggedDataPair(taggedData1, taggedData2, systemPrediction, userPrediction);
	}

	/**
	 * True only when MatchRuleName, dataflow name and job id are all equal. The rule-name
	 * comparison is case-sensitive, unlike the collection-number checks, and a missing
	 * MatchRuleName throws NullPointerException.
	 */
	private boolean checkSameJobExceptions(ExceptionRecord exception1, ExceptionRecord exception2) 
	{
		Map<String, Object> data1 = exception1.getData();
		ExceptionMetadata metadata1 = exception1.getMetadata();

		Map<String, Object> data2 = exception2.getData();
		ExceptionMetadata metadata2 = exception2.getMetadata();
		
		if(data1.get("MatchRuleName").toString().equals(data2.get("MatchRuleName").toString()) 
				&& metadata1.getDataflowName().equals(metadata2.getDataflowName()) 
				&& metadata1.getJobId().equals(metadata2.getJobId()))
			return true;
		return false;
	}

	/**
	 * Writes a header with the pair type to standard output, then for each record its collection
	 * number, record type and full map.
	 */
	private void printPair(String pairType, Map<String, Object> data1, Map<String, Object> data2)
	{
		System.out.println(pairType+" Pair :");
		System.out.println(data1.get("CollectionNumber") + " : " + data1.get("MatchRecordType") + " : "+data1);
		System.out.println(data2.get("CollectionNumber") + " : " + data2.get("MatchRecordType") + " : "+data2);
	}
}
