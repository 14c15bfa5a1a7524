/*
 * Resolves a column's features and feature names by delegating to ConsolidationFeatureHandler.
 * getMappedFeatures picks features from the column's semantic type together with its categorical
 * and numeric flags, while getMappedFeatureNames passes the whole configuration and the distinct
 * values.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureHandler;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;

import java.util.List;
import java.util.Set;

/**
 * The Class DefaultFeatureMapperImpl.
 */
public class DefaultFeatureMapperImpl implements
		ConsolidationFeatureMapper {

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeatureMapper#getMappedFeatures(com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration)
	 */
	public List<ConsolidationFeature> getMappedFeatures(
			ColumnConfiguration columnConfig) throws ConsolidationRuleException {
		// get semantic type
		String semanticType = columnConfig.getSemanticType();
		// get categorical
		boolean categorical = columnConfig.isCategorical();
		// get is numeric
		boolean isNumeric = columnConfig.isNumeric();
		// Each call creates and initialises a new handler before the static lookup, and the
		// instance is not kept, so no state lives in this mapper between calls.
		ConsolidationFeatureHandler consolidationFeatureHandler = new ConsolidationFeatureHandler();
		consolidationFeatureHandler.init();
		List<ConsolidationFeature> consolidationFeatures = ConsolidationFeatureHandler.getConsolidationFeaturesFromSemanticType(
				semanticType, categorical, isNumeric);
		return consolidationFeatures;
	}
	
@Override
	public List<String> getMappedFeatureNames(ColumnConfiguration columnConfig,
			Set<String> distinctValues) throws ConsolidationRuleException {
		// Same per-call initialisation as in getMappedFeatures, so neither method relies on the
		// other having run first.
		ConsolidationFeatureHandler consolidationFeatureHandler = new ConsolidationFeatureHandler();
		consolidationFeatureHandler.init();
		List<String> consolidationFeatureNames = ConsolidationFeatureHandler.getConsolidationFeatureNames(columnConfig, distinctValues);
		return consolidationFeatureNames;
	}

	

}
