/*
 * Holds the fixed settings used when the consolidation store creates and queries search indexes,
 * and builds each index name from a prefix, the project and the operation. The values are static
 * and have getters only, so every caller sees the same configuration.
 */
package com.pb.spectrum.smartdq.consolidation.store;

/**
 * <Description> This is Config Class for ES index properties.
 */
public class ConsolidationStoreIndexConfig {

	private static String moduleName = "SmartDQ_";
	private static boolean indexProviderDefault = false;
	private static int numberOfReplicas = 1;
	private static int numberOfShards = 1;
	private static String searchType = "dfs_query_then_fetch";
	private static String queryType = "simple";
	private static int maxResultsWindow = 999999;
	
	/**
	 * The store passes name() of these constants as the operation to getIndexName.
	 */
	public static enum IndexOperation{
		CONSOLIDATION,
		CONSOLIDATION_FEATURES,
		CONSOLIDATION_DEVIATIONS,
		CONSOLIDATION_VARIATIONS,
		CONSOLIDATION_VARIATIONS_TAGGED,
		CONSOLIDATION_FEATURES_TAGGED
	};
	
	/**
	 * For project "Acme" and operation "CONSOLIDATION_VARIATIONS" this gives
	 * "smartdq_acme_consolidation_variations". Lowercasing matters because Elasticsearch index
	 * names must be lowercase.
	 */
	public static String getIndexName(String projectName, String operation){
		String indexName = moduleName+projectName+"_"+operation;
		return indexName.toLowerCase();
	}

	public static int getNumberOfReplicas() {
		return numberOfReplicas;
	}

	public static int getNumberOfShards() {
		return numberOfShards;
	}

	public static boolean isIndexProviderDefault() {
		return indexProviderDefault;
	}

	public static String getSearchType() {
		return searchType;
	}

	public static String getQueryType() {
		return queryType;
	}
	public static int getMaxResultsWindow() {
		return maxResultsWindow;
	}


}
