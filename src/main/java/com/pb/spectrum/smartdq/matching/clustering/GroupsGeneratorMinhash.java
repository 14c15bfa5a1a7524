package com.pb.spectrum.smartdq.matching.clustering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.g1.dcg.stage.DataMap;

/**
 * Groups records whose MinHash signatures estimate a Jaccard similarity of at least one minus the
 * threshold. Candidates are found by locality-sensitive hashing over bands of the signature, and
 * grouping is transitive.
 */
public class GroupsGeneratorMinhash
{
	private static final int NUMBER_OF_HASHES = 100;
	private static final int ROWS_PER_BAND = 4;
	private static final int PRIME = 2147483629;
	private static final long[][] HASH_COEFFICIENTS = new long[NUMBER_OF_HASHES][2];

	static
	{
		// A fixed seed gives every run the same hash functions.
		Random random = new Random(123);
		for (long[] coefficients : HASH_COEFFICIENTS)
		{
			coefficients[0] = 1 + random.nextInt(PRIME - 1);
			coefficients[1] = random.nextInt(PRIME);
		}
	}

	/**
	 * The MinHash signature of the set of positions that hold true.
	 */
	public static int[] getSignature(boolean[] vector)
	{
		int[] signature = new int[NUMBER_OF_HASHES];
		Arrays.fill(signature, Integer.MAX_VALUE);
		for (int position = 0; position < vector.length; position++)
		{
			if (vector[position])
			{
				for (int h = 0; h < NUMBER_OF_HASHES; h++)
				{
					int hash = (int) ((HASH_COEFFICIENTS[h][0] * position + HASH_COEFFICIENTS[h][1]) % PRIME);
					signature[h] = Math.min(signature[h], hash);
				}
			}
		}
		return signature;
	}

	/**
	 * The share of equal positions of two signatures, which estimates the Jaccard similarity of
	 * their sets.
	 */
	public static double getSimilarity(int[] first, int[] second)
	{
		int equal = 0;
		for (int h = 0; h < NUMBER_OF_HASHES; h++)
		{
			if (first[h] == second[h])
			{
				equal++;
			}
		}
		return (double) equal / NUMBER_OF_HASHES;
	}

	/**
	 * Groups keyed by group number as a string. pointsHashMap is keyed by the record's position in
	 * data.
	 */
	public Map<String, List<DataMap>> createGroups(Map<Integer, boolean[]> pointsHashMap, List<DataMap> data, double threshold)
	{
		int[][] signatures = new int[data.size()][];
		int[] groupOf = new int[data.size()];
		for (int i = 0; i < data.size(); i++)
		{
			signatures[i] = getSignature(pointsHashMap.get(i));
			groupOf[i] = i;
		}
		for (int band = 0; band < NUMBER_OF_HASHES / ROWS_PER_BAND; band++)
		{
			Map<String, List<Integer>> buckets = new HashMap<>();
			for (int i = 0; i < data.size(); i++)
			{
				String bucket = Arrays.toString(Arrays.copyOfRange(signatures[i], band * ROWS_PER_BAND, (band + 1) * ROWS_PER_BAND));
				buckets.computeIfAbsent(bucket, key -> new ArrayList<>()).add(i);
			}
			for (List<Integer> bucket : buckets.values())
			{
				for (int j = 1; j < bucket.size(); j++)
				{
					int first = bucket.get(0);
					int other = bucket.get(j);
					if (getSimilarity(signatures[first], signatures[other]) >= 1 - threshold)
					{
						groupOf[root(groupOf, other)] = root(groupOf, first);
					}
				}
			}
		}
		Map<Integer, List<DataMap>> groups = new LinkedHashMap<>();
		for (int i = 0; i < data.size(); i++)
		{
			groups.computeIfAbsent(root(groupOf, i), key -> new ArrayList<>()).add(data.get(i));
		}
		Map<String, List<DataMap>> clusteredData = new LinkedHashMap<>();
		for (List<DataMap> group : groups.values())
		{
			clusteredData.put(Integer.toString(clusteredData.size()), group);
		}
		return clusteredData;
	}

	private static int root(int[] groupOf, int i)
	{
		while (groupOf[i] != i)
		{
			groupOf[i] = groupOf[groupOf[i]];
			i = groupOf[i];
		}
		return i;
	}
}
