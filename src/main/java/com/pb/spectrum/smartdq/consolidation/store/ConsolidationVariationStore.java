package com.pb.spectrum.smartdq.consolidation.store;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;

import java.util.List;
import java.util.Map;

/**
 * <Description> 
 * 1. Read variation from Store. 
 * 2. Store the variation Data 
 */
public interface ConsolidationVariationStore {

	/**
	 * Reads back the groups written by storeVariationData for the project.
	 */
	List<ConsolidationGroup> getConsolidationVariations(String projectName) throws ConsolidationStoreException;

	/**
	 * Returns feature groups keyed by CollectionNumber.
	 */
	Map<String, ConsolidationFeatureGroup> getConsolidationFeatures(String projectName) throws ConsolidationStoreException;
	
	/**
	 * Stores the variation data without features.
	 * 
	 * @param projectName
	 *            specify a project name to set the context
	 * @param consolidationGroups
	 *            a list of consolidation group objects.
	 * @throws ConsolidationStoreException
	 *             if there is an internal exception
	 */
	void storeVariationData(String projectName, List<ConsolidationGroup> consolidationGroups)
			throws ConsolidationStoreException;

	/**
	 * Stores the variation data with features tagged.
	 * 
	 * @param projectName
	 *            specify a project name to set the context
	 * @param taggedFeatures
	 *            a list of tagged feature records
	 * @param taggedFeatureHeaders
	 *            a list of tagged feature column names
	 * @throws ConsolidationStoreException
	 *             if there is an internal exception
	 */
	void storeTaggedFeatureData(String projectName, List<Map<String, Object>> taggedFeatures, List<String> taggedFeatureHeaders)
			throws ConsolidationStoreException;
	
	/**
	 * Deletes all data stored for a specific project.
	 * 
	 * @param projectName
	 *            specify name of project to store variation data
	 */
	void deleteStore(String projectName);

}
