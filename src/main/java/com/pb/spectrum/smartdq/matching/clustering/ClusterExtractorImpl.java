/*
 * Builds a ClusteredCorpus from a record sample, taking the path named by the static
 * ClusterVariationAlgorithmConfiguration.clusteringAlgorithm on each call. With "Jaccard" it
 * builds an n-gram position map with k of 2, turns each record into an integer vector, and groups
 * the vectors with a new BirchGroupGenerator, reporting progress between stages. Any other value
 * builds boolean vectors from the same position map and groups them with the Minhash generator.
 * The four generators arrive through setters and must be set before the first call, and the
 * Jaccard generator is used on both paths.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//based on smile
public class ClusterExtractorImpl implements ClusterExtractor
{

	/**
	 * The logger is named after the interface, so log settings must target ClusterExtractor rather
	 * than this class.
	 */
	private static final Log LOG = LogFactory.getLog(ClusterExtractor.class);
	/**
	 * Matched with case-sensitive equals, so any other spelling takes the Minhash path.
	 */
	private static final String CLUSTERING_ALGORITHM_JACCARD="Jaccard";
	private NGramFeatureGeneratorJaccard nGramFeatureGeneratorJaccard;
	private GroupsGeneratorJaccard groupsGeneratorJaccard;
	private NGramFeatureGeneratorMinhash nGramFeatureGeneratorMinhash;
	private GroupsGeneratorMinhash groupsGeneratorMinhash;

	public void setnGramFeatureGeneratorMinhash(NGramFeatureGeneratorMinhash nGramFeatureGeneratorMinhash) {
		this.nGramFeatureGeneratorMinhash = nGramFeatureGeneratorMinhash;
	}

	public void setGroupsGeneratorMinhash(GroupsGeneratorMinhash groupsGeneratorMinhash) {
		this.groupsGeneratorMinhash = groupsGeneratorMinhash;
	}

	public void setnGramFeatureGeneratorJaccard(NGramFeatureGeneratorJaccard nGramFeatureGeneratorJaccard)
	{
		this.nGramFeatureGeneratorJaccard = nGramFeatureGeneratorJaccard;
	}

	public void setGroupsGeneratorJaccard(GroupsGeneratorJaccard groupsGeneratorJaccard)
	{
		this.groupsGeneratorJaccard = groupsGeneratorJaccard;
	}

	@Override
	public ClusteredCorpus createClusters(List<DataMap> sample, List<String> matchKeysList, ClusterConfiguration clusterProperties,SmartDQTaskListener smartDQTaskListener) throws ClusteringException,SmartDQTaskAbruptException
	{

		try
		{
			if(ClusterVariationAlgorithmConfiguration.clusteringAlgorithm.equals(CLUSTERING_ALGORITHM_JACCARD))
			{

			LOG.debug("Clustering the dataset");

			long startCluster = System.currentTimeMillis();
			// Passed unscaled, because BirchGroupGenerator multiplies it by 10.
			double threshold = clusterProperties.getThresholdValue();
			// The same k goes to both populateNGramPositions and extractFeatures, so vectors line up
			// with the vocabulary.
			int k = 2;
			HashMap<String, Integer> nGramPositions = nGramFeatureGeneratorJaccard.populateNGramPositions(sample, matchKeysList, k,smartDQTaskListener);
			smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
			Map<Integer, int[]> pointsHashMap = nGramFeatureGeneratorJaccard.extractFeatures(sample, matchKeysList,nGramPositions, k,smartDQTaskListener);
			smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
			BirchGroupGenerator birchGroupGenerator = new BirchGroupGenerator();
			
			Map<String, List<DataMap>> groups = birchGroupGenerator.groupsGeneratorBirch(pointsHashMap, threshold, sample,smartDQTaskListener);
			
			smartDQTaskListener.taskStatus(TaskStatus.InProgress, "Generating tagging records");
			ClusteredCorpus clusteredCorpus = new ClusteredCorpus(groups);
			LOG.debug("Clustering of the dataset completed");
			long endCluster = System.currentTimeMillis();
			// Elapsed milliseconds divided by 1000 gives seconds, e.g. 2500 ms logs 2.5.
			LOG.debug((endCluster-startCluster)*1.0/1000+ " Time taken by clustering Threshold is : "+threshold+" Number of clusters : "+groups.size());
			return clusteredCorpus;
		
			}
			else
			{
				
				LOG.debug("Clustering the dataset");
				double threshold = clusterProperties.getThresholdValue();
				int k = 2;
				// The Minhash path also relies on the Jaccard generator for the position map, and
				// reports no progress of its own.
				HashMap<String, Integer> nGramPositions = nGramFeatureGeneratorJaccard.populateNGramPositions(sample, matchKeysList, k,smartDQTaskListener);
				Map<Integer, boolean[]> pointsHashMap = nGramFeatureGeneratorMinhash.extractFeatures(sample, matchKeysList, nGramPositions, k);
				Map<String, List<DataMap>> groups = groupsGeneratorMinhash.createGroups(pointsHashMap, sample, threshold);
				ClusteredCorpus clusteredCorpus = new ClusteredCorpus(groups);
				LOG.debug("Clustering of the dataset completed");
				return clusteredCorpus;
			}
		
		}
		catch(ProductEventException e)
		{
			throw new ClusteringException(e);
		}
	}
	/**
	 * Stretches a threshold away from the middle. 0 returns 0 directly, values up to 0.5 get
	 * tanh(t) + t/1.25, and larger values get a linear .86 + (t - .5) * 0.3, capped at 1.
	 */
	private double scaleThresholdNew(double threshold)
	{
		if (threshold == 0)
		{
			return 0;
		}
				
		// A formula to stretch mid points of thresholds
		// This formula stretches the threshold closer to one if it is greater
		// than 0.5 and stretches it closer to 0 if it lesser than 0.5
		// This formula is crude implementation of tanh
		double epowerX = Math.pow(Math.E, threshold);
		double minusepowerX = Math.pow(Math.E, -threshold);
		double tanhVal = (epowerX - minusepowerX) / (epowerX + minusepowerX);
		// The tanh value is discarded above 0.5, so 0.7 gives 0.92 and 1.0 gives 1.01, which is
		// capped to 1 below. At 0.5 the lower branch gives about 0.862, close to the linear 0.86.
		if (threshold > .5)
		{
			tanhVal = .86 + ((threshold-.5) * 0.3);
		}
		else
		{
			// For example, 0.2 gives 0.197 + 0.16 = 0.357.
			tanhVal = tanhVal + (threshold / 1.25);
		}
		// Only the upper bound is capped; a negative threshold stays negative.
		tanhVal = tanhVal >= 1 ? 1 : tanhVal;
		return tanhVal;
	}
}
