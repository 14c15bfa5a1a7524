/*
 * Maps a column's configuration to the feature objects that should score it, and to the feature
 * names a column produces given its distinct values; either lookup may throw
 * ConsolidationRuleException.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;

import java.util.List;
import java.util.Set;

/**
 * The Interface ConsolidationFeatureMapper.
 */
public interface ConsolidationFeatureMapper {
	List<ConsolidationFeature> getMappedFeatures(ColumnConfiguration columnConfig) throws ConsolidationRuleException;
	List<String> getMappedFeatureNames (ColumnConfiguration columnConfig, Set<String> distinctValues) throws ConsolidationRuleException;
}
