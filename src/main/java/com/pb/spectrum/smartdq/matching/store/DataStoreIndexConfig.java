/*
 * Holds fixed index settings and builds index names for this module; each value is a static field
 * read through a static getter, so there is no per-project state.
 */
package com.pb.spectrum.smartdq.matching.store;

public class DataStoreIndexConfig {

    private static String moduleName = "SmartDQ_";

    private static boolean indexProviderDefault = false;

    private static int numberOfReplicas = 1;

    private static int numberOfShards = 1;

    private static String searchType = "dfs_query_then_fetch";

    private static String queryType = "simple";

    private static int maxResultsWindow = 999999;

    /**
     * getIndexName receives these through name() as its operation part.
     */
    public enum IndexOperation {
        CLUSTERING,
        TAGGING,
        SAMPLING,
        SAMPLE,
        CONSOLIDATION,
        CONSOLIDATION_FEATURES,
        CONSOLIDATION_DEVIATIONS,
        CONSOLIDATION_VARIATIONS

    }

    /**
     * Puts the module prefix first, joins project and operation with '_' and lowercases the
     * result, so project "Demo" with SAMPLE gives "smartdq_demo_sample".
     */
    public static String getIndexName(String projectName, String operation){
        String indexName = moduleName + projectName + "_" + operation;
        return indexName.toLowerCase();
    }

    public static int getNumberOfReplicas(){
        return numberOfReplicas;
    }
    public static int getNumberOfShards(){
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
