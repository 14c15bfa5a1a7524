package com.pb.spectrum.smartdq.matching.clustering;

/**
 * The Jaccard grouping step. ClusterExtractorImpl is given one, but on the Jaccard path it groups
 * the n-gram counts with BirchGroupGenerator.
 */
public class GroupsGeneratorJaccard
{
}
