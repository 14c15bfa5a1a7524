/*
 * Exposes three static settings over JMX through Spring's managed-resource annotations: clustering
 * algorithm, variation algorithm and a logging flag. Getters and setters act on static fields, so
 * all instances and any code reading the fields directly share one value, and ClusterExtractorImpl
 * rereads clusteringAlgorithm on each createClusters call.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource( objectName = "com.pb.spectrum.smartdq.matching.clustering:manager=ClusterVariationAlgorithmConfiguration", 
description = "Clustering and Variation Configuration Minhash or Jaccard")
public class ClusterVariationAlgorithmConfiguration
{
	/**
	 * Compared by exact string: "Jaccard" picks the BIRCH path in ClusterExtractorImpl, and any
	 * other value picks the Minhash path.
	 */
	public static String clusteringAlgorithm="Jaccard";
	public static String variationAlgorithm="Jaccard";
	public static boolean enableLogging = false;
	@ManagedAttribute
	public String getClusteringAlgorithm()
	{
		return clusteringAlgorithm;
	}
	@ManagedAttribute
	public void setClusteringAlgorithm(String clusteringAlgorithm)
	{
		ClusterVariationAlgorithmConfiguration.clusteringAlgorithm = clusteringAlgorithm;
	}
	@ManagedAttribute
	public String getVariationAlgorithm()
	{
		return variationAlgorithm;
	}
	@ManagedAttribute
	public void setVariationAlgorithm(String variationAlgorithm) 
	{
		ClusterVariationAlgorithmConfiguration.variationAlgorithm = variationAlgorithm;
	}
	@ManagedAttribute
	public boolean isEnableLogging()
	{
		return enableLogging;
	}
	@ManagedAttribute
	public void setEnableLogging(boolean enableLogging)
	{
		ClusterVariationAlgorithmConfiguration.enableLogging = enableLogging;
	}
}
