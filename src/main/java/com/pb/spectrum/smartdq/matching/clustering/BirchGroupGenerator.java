/*
 * Clusters records with smile's BIRCH over integer feature vectors keyed by record position.
 * groupsGeneratorBirch converts the vectors to doubles, lays them out as rows 0 to n-1, adds every
 * row to the BIRCH tree and partitions it. It then predicts a cluster for each row and files the
 * record at the same index in data under that cluster id as a string. The listener is polled
 * before every point in all three loops, and a cancellation throws SmartDQTaskAbruptException.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import smile.clustering.BIRCH;

public class BirchGroupGenerator
{

	/**
	 * Converts Integer Array to Double Array
	 */

	private double[] convertIntArrayToDouble(int[] input)
	{
		double[] outputArray = new double[input.length];
		for (int i = 0; i < input.length; i++)
		{
			outputArray[i] = input[i];
		}
		return outputArray;
	}
	
	/**
	 * Converts Map<Integer,int[]> to a Map<Integer,double[]>
	 */

	private Map<Integer, double[]> convertIntMapToDoubleMap(Map<Integer, int[]> pointsHashMap,SmartDQTaskListener smartDQTaskListener)
	{

		Map<Integer, double[]> doublePointHashMap = pointsHashMap.entrySet().parallelStream().collect(Collectors.toMap(entry -> entry.getKey(), entry -> convertIntArrayToDouble(entry.getValue())));

		return doublePointHashMap;
	}
	

	public Map<String, List<DataMap>> groupsGeneratorBirch(Map<Integer, int[]> pointsHashMap, double clusteringThreshold,List<DataMap> data,SmartDQTaskListener smartDQTaskListener) throws SmartDQTaskAbruptException
	{

		// The threshold is scaled before use, so 0.3 becomes 3.0 as the third BIRCH constructor
		// argument.
		clusteringThreshold = clusteringThreshold * 10;
		Map<String, List<DataMap>> clusteredData = new HashMap<>();
		List<DataMap> cluster;
		Map<Integer, double[]> doublePointHashMap = convertIntMapToDoubleMap(pointsHashMap,smartDQTaskListener);
		// Row i is key i, and data.get(i) later assumes the same index, so point keys must run
		// from 0 to n-1 in step with data.
		double[][] x = new double[doublePointHashMap.size()][];
		for (int i = 0; i < doublePointHashMap.size(); i++)
		{
			if(smartDQTaskListener.isCancelled())
			{
				throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
			}
			x[i] = doublePointHashMap.get(i);
		}
		// The vector length comes from the first row, so an empty input throws here.
		BIRCH birch = new BIRCH(x[0].length, 5, clusteringThreshold);
		for (int j = 0; j < x.length; j++)
		{
			if(smartDQTaskListener.isCancelled())
			{
				throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
			}
			birch.add(x[j]);
		}
		// Requests ten partitions per record, e.g. 500 for 50 records.
		birch.partition(data.size()*10);
		for (int i = 0; i < doublePointHashMap.size(); i++)
		{
			if(smartDQTaskListener.isCancelled())
			{
				throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
			}
			// Predicted ids 3, 3, 7 for rows 0 to 2 give {"3"=[r0, r1], "7"=[r2]}.
			int clusterId = birch.predict(x[i]);
			if(clusteredData.containsKey(Integer.toString(clusterId)))
			{
				cluster=clusteredData.get(Integer.toString(clusterId));
				cluster.add(data.get(i));
				clusteredData.put(Integer.toString(clusterId), cluster);
			}
			else
			{
				cluster = new ArrayList<>();
				cluster.add(data.get(i));
				clusteredData.put(Integer.toString(clusterId), cluster);
			}
			
		}
		return clusteredData;
	}

}
