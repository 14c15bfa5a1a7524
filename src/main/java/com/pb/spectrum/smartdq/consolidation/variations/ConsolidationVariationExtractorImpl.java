/*
 * Builds search-index content for consolidation variations from a data source, reading its records
 * in two passes. The first pass, storeConsolidationData, resets the consolidation index, builds
 * field mappings and counts every record. It passes the column sets to
 * ConsolidationStoreConverter, and identifyColumnSemantics then flags columns as numeric or
 * categorical on the shared column configurations. The second pass, storeVariationsToIndex,
 * recreates the features, variations and optional deviations indexes. It groups consecutive
 * records by collection number, hands each group to ConsolidationUtil and bulk-writes the results
 * batch by batch. Both passes reassign the indexName field, so it must point at the features index
 * before the second pass reads it.
 */
package com.pb.spectrum.smartdq.consolidation.variations;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationInitializationConfig;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreConverter;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreException;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreIndexConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.source.dataprovider.BatchDataFetcher;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Configured through its setters; client and dataSourceReaderFactory must be set before
 * generateConsolidationVariations runs, because both passes use them.
 */
public class ConsolidationVariationExtractorImpl implements ConsolidationVariationExtractor {

	/**
	 * Name of the index the current pass works on. storeConsolidationData sets it to the
	 * consolidation index, and generateConsolidationVariations then replaces it with the features
	 * index that storeVariationsToIndex creates and writes to.
	 */
	private String indexName;
	private Client client;
	private DataSourceReaderFactory dataSourceReaderFactory;
	/**
	 * Floor for the categorical cardinality threshold, so small data sets still allow up to this
	 * many distinct values per categorical column.
	 */
	private static final int CATEGORICALTHRESHOLD_MIN = 10;

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setDataSourceReaderFactory(DataSourceReaderFactory dataSourceReaderFactory) {
		this.dataSourceReaderFactory = dataSourceReaderFactory;
	}

	@Override
	public void generateConsolidationVariations(SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> consolidationColumnDetailsList, final SmartDQTaskListener smartDQTaskListener,
			String projectName) throws IOException, DataSourceException, RestClientException, ProductEventException,
			ConsolidationStoreException, SmartDQTaskAbruptException, ConsolidationRuleException {

		// These collections are filled by storeConsolidationData: field mappings for the indexes,
		// the columns not yet typed, and the distinct values kept per column.
		Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();
		Map<String, Map<String, Object>> variationsIndexFieldsPropertiesMap = new HashMap<>();
		Set<String> unIdentifiedColumns = new HashSet<>();
		Set<String> categoricalColumns = new HashSet<>();
		Map<String, Set<String>> categoricalValues = new HashMap<>();

		storeConsolidationData(dataSourceConfiguration, consolidationColumnDetailsList, projectName,
				indexFieldsPropertiesMap, variationsIndexFieldsPropertiesMap, unIdentifiedColumns, categoricalColumns,
				categoricalValues, smartDQTaskListener);
		// Initialization configurations
		Map<String, ColumnConfiguration> columnSemanticTypeMap = ConsolidationUtil.getColumnSemanticTypes(consolidationColumnDetailsList);

		// A new fetcher for the second pass; the first pass closes its own fetcher before
		// returning.
		BatchDataFetcher dataFetcher = new BatchDataFetcher(dataSourceConfiguration, dataSourceReaderFactory);
		// An empty value means no collection group is open yet, so storeVariationsToIndex starts
		// the first group on the first record.
		String currentCollection = "";

		// Must be assigned before storeVariationsToIndex runs, since that method creates and
		// writes to this.indexName as the features index.
		this.indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_FEATURES.name());
		// The features index gets a fresh mapping, while the variations mapping built in the first
		// pass is reused unchanged.
		indexFieldsPropertiesMap = new HashMap<>();
		String variationsIndexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_VARIATIONS.name());
		String deviationsIndexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION_DEVIATIONS.name());
		Map<String, Map<String, Object>> deviationsIndexFieldsPropertiesMap = new HashMap<>();

		for (MatchingColumnDetails columnDetails : consolidationColumnDetailsList) {
			ColumnConfiguration columnConfig = columnDetails.getColumnConfiguration();
			String columnName = columnConfig.getName();
			// The collection number is the grouping key, so it is mapped as an indexed keyword and
			// never passed to setFeatureColumns.
			if (columnName.equalsIgnoreCase("CollectionNumber")) {
				indexFieldsPropertiesMap.put("CollectionNumber", new HashMap<>());
				indexFieldsPropertiesMap.get("CollectionNumber").put(
						"isIndexed", true);
				indexFieldsPropertiesMap.get("CollectionNumber")
						.put("type", "keyword");
				continue;
			}

			// Configure feature columns
			ConsolidationUtil.setFeatureColumns(columnConfig, categoricalValues, indexFieldsPropertiesMap,
					deviationsIndexFieldsPropertiesMap);
		}// for
		storeVariationsToIndex(dataSourceConfiguration, consolidationColumnDetailsList, indexFieldsPropertiesMap,
				variationsIndexFieldsPropertiesMap, dataFetcher, columnSemanticTypeMap, currentCollection,
				variationsIndexName, categoricalValues, deviationsIndexName, deviationsIndexFieldsPropertiesMap,
				smartDQTaskListener);
	}

	/**
	 * Applies the first-pass results to the column configurations, which reach the second pass
	 * through the same consolidationColumnDetailsList objects.
	 */
	private void identifyColumnSemantics(List<MatchingColumnDetails> consolidationColumnDetailsList,
			Set<String> unIdentifiedColumns, Map<String, Set<String>> categoricalValues, int totalRecords) {
		// Every column still left in unIdentifiedColumns is marked numeric.
		if (!unIdentifiedColumns.isEmpty()) {
			for (MatchingColumnDetails columnDetails : consolidationColumnDetailsList) {
				String columnName = columnDetails.getColumnConfiguration().getName();
				if (unIdentifiedColumns.contains(columnName)) {
					columnDetails.getColumnConfiguration().setNumeric(true);
				}
			}
		}

		// Categorical value check
		int threshold = (totalRecords / ConsolidationInitializationConfig.CATEGORICAL_THRESHOLD);

		// The threshold is totalRecords divided by CATEGORICAL_THRESHOLD, capped at
		// CATEGORICAL_THRESHOLD and then raised to at least CATEGORICALTHRESHOLD_MIN. Because of
		// integer division, zero records give 0, which becomes 10. Were the constant 50, 1,000
		// records would give 20, which is kept, and 200 records would give 4, raised to 10. If the
		// constant were below 10, the result would always be 10.
		threshold = (threshold < ConsolidationInitializationConfig.CATEGORICAL_THRESHOLD)
				? threshold : ConsolidationInitializationConfig.CATEGORICAL_THRESHOLD;

		threshold = (threshold > CATEGORICALTHRESHOLD_MIN) ? threshold : CATEGORICALTHRESHOLD_MIN;

		if (!categoricalValues.isEmpty()) {
			for (MatchingColumnDetails columnDetails : consolidationColumnDetailsList) {
				String columnName = columnDetails.getColumnConfiguration().getName();
				if (categoricalValues.containsKey(columnName)) {
					int cardinality = categoricalValues.get(columnName).size();
					// A column whose distinct-value count is at or below the threshold is flagged
					// categorical. A column with no entry in categoricalValues keeps its existing
					// flag.
					if (cardinality <= threshold) {
						columnDetails.getColumnConfiguration().setCategorical(true);
					}
				}
			}
		}
	}

	/**
	 * First pass. It expects a column named CollectionNumber in any letter case, because the
	 * mappings are later looked up under that exact key and a missing entry would make those
	 * lookups return null.
	 */
	private void storeConsolidationData(SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> consolidationColumnDetailsList, String projectName,
			Map<String, Map<String, Object>> indexFieldsPropertiesMap,
			Map<String, Map<String, Object>> variationsIndexFieldsPropertiesMap, Set<String> unIdentifiedColumns,
			Set<String> categoricalColumns, Map<String, Set<String>> categoricalValues,
			final SmartDQTaskListener smartDQTaskListener)
			throws DataSourceException, RecordParseException, SmartDQTaskAbruptException
			 {
		this.indexName = ConsolidationStoreIndexConfig.getIndexName(projectName,
				ConsolidationStoreIndexConfig.IndexOperation.CONSOLIDATION.name());

		// Drops a consolidation index that already exists before the records are read.
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}

		for (MatchingColumnDetails columnDetails : consolidationColumnDetailsList) {
			String columnName = columnDetails.getColumnConfiguration().getName();

			// CollectionNumber is kept out of every tracking set, so identifyColumnSemantics never
			// marks it numeric or categorical.
			if (!columnName.equalsIgnoreCase("CollectionNumber")) {
				unIdentifiedColumns.add(columnName);
				categoricalColumns.add(columnName);
				categoricalValues.put(columnName, new HashSet<>());
			}

			// Normalize the case of the CollectionNumber field name
			if (columnName.equalsIgnoreCase("CollectionNumber")) {
				// Without this, the lookups under the exact key CollectionNumber after the loop
				// would find nothing for a column spelled, say, collectionnumber.
				columnName = "CollectionNumber";
			}
			// Every column starts as a non-indexed text field in both mappings; CollectionNumber
			// is switched to an indexed keyword right after the loop.
			indexFieldsPropertiesMap.put(columnName, new HashMap<>());
			variationsIndexFieldsPropertiesMap.put(columnName, new HashMap<>());
			indexFieldsPropertiesMap.get(columnName).put("isIndexed", false);
			indexFieldsPropertiesMap.get(columnName).put("type", "text");

			variationsIndexFieldsPropertiesMap.get(columnName).put("isIndexed", false);
			variationsIndexFieldsPropertiesMap.get(columnName).put("type", "text");
		}

		// Index CollectionNumber as a keyword
		indexFieldsPropertiesMap.get("CollectionNumber")
				.put("isIndexed", true);
		indexFieldsPropertiesMap.get("CollectionNumber")
		.put("type", "keyword");		

		variationsIndexFieldsPropertiesMap.get("CollectionNumber")
		.put("isIndexed", true);
		variationsIndexFieldsPropertiesMap.get("CollectionNumber")
				.put("type", "keyword");
		
		// RecordType exists only in the variations mapping, never in the consolidation mapping.
		variationsIndexFieldsPropertiesMap.put("RecordType", new HashMap<>());
		variationsIndexFieldsPropertiesMap.get("RecordType").put("isIndexed", false);
		variationsIndexFieldsPropertiesMap.get("RecordType").put("type", "text");		

		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}

		BatchDataFetcher dataFetcher = new BatchDataFetcher(dataSourceConfiguration, dataSourceReaderFactory);
		// seqNum starts at 1 and grows by the number of converted rows in each batch, so seqNum -
		// 1 is the record total passed to identifyColumnSemantics. With batches of 500 and 300
		// rows it ends at 801, giving 800.
		int seqNum = 1;

		while (dataFetcher.hasNext()) {

			// Cancellation is checked before each batch is fetched, and a cancel ends the pass
			// with SmartDQTaskAbruptException.
			if (smartDQTaskListener.isCancelled()) {
				throw new SmartDQTaskAbruptException("Variation task cancelled");
			}
			List<DataMap> dataMap = dataFetcher.getData(dataSourceConfiguration, consolidationColumnDetailsList);
			if (dataMap.size() > 0) {
				// The converted rows are used here only for their count. The converter also
				// receives unIdentifiedColumns, categoricalColumns and categoricalValues, which
				// identifyColumnSemantics reads afterwards.
				List<Map<String, Object>> dataForIndex = ConsolidationStoreConverter
						.convertDataMapForConsolidationIndex(dataMap, seqNum, unIdentifiedColumns, categoricalColumns,
								categoricalValues);

				seqNum = seqNum + dataForIndex.size();
			}
		}
		// The fetcher is closed before semantics are applied; the second pass opens its own.
		dataFetcher.close();
		identifyColumnSemantics(consolidationColumnDetailsList, unIdentifiedColumns, categoricalValues, seqNum - 1);
	}

	/**
	 * Second pass. It groups adjacent records that share a collection number, so the input is
	 * expected to be ordered by collection; records of one collection separated by another form
	 * separate groups.
	 */
	private void storeVariationsToIndex(SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> consolidationColumnDetailsList,
			Map<String, Map<String, Object>> indexFieldsPropertiesMap,
			Map<String, Map<String, Object>> variationsIndexFieldsPropertiesMap, BatchDataFetcher dataFetcher,
			Map<String, ColumnConfiguration> columnSemanticTypeMap, String currentCollection,
			String variationsIndexName, Map<String, Set<String>> categoricalValues, 
			String deviationsIndexName, Map<String, Map<String, Object>> deviationsIndexFieldsPropertiesMap,
			final SmartDQTaskListener smartDQTaskListener)
			throws DataSourceException, RecordParseException, SmartDQTaskAbruptException, ConsolidationRuleException {

		CreateRequest createRequest;
		// Create FEATURES index
		IndexSettings indexSettings = new IndexSettings(ConsolidationStoreIndexConfig.getNumberOfShards(),
				ConsolidationStoreIndexConfig.getNumberOfReplicas());
		int seqNum = 1;
		List<DataMap> currentCollectionList = new ArrayList<>();

		// delete index and recreate
		if (client.indexExists(indexName)) {
			client.deleteIndex(indexName);
		}
		// The features index is created from the fresh mapping that
		// generateConsolidationVariations built.
		client.createIndex(indexName, indexSettings, indexFieldsPropertiesMap);

		// Create VARIATIONS index
		// delete index and recreate
		if (client.indexExists(variationsIndexName)) {
			client.deleteIndex(variationsIndexName);
		}
		client.createIndex(variationsIndexName, indexSettings, variationsIndexFieldsPropertiesMap);
		
		// Create DEVIATIONS index if flag set to true
		if (client.indexExists(deviationsIndexName)) {
			// The deviations index is always removed, but it is recreated and written only when
			// storeDeviations is true.
			client.deleteIndex(deviationsIndexName);
		}
		if (ConsolidationInitializationConfig.storeDeviations) {
			client.createIndex(deviationsIndexName, indexSettings, deviationsIndexFieldsPropertiesMap);
		}
		
		// These sets are shared across all groups in the run and passed into every
		// processCollection call; Length is the only key seeded here.
		Map<String, Set<Double>> uniqueDeviations = new HashMap<>();
		Map<String, Set<Double>> uniqueRatios = new HashMap<>();
		uniqueDeviations.put("Length", new HashSet<>());
		
		List<Map<String, Object>> dataForFeatureIndex = null;
		List<Map<String, Object>> dataForVariationsIndex = null;
		List<Map<String, Object>> deviationsForIndexList = null;
		// Uses the column's own spelling of CollectionNumber as the key when reading each DataMap.
		String collectionNumberName = getCollectionNumberName(consolidationColumnDetailsList);

		while (dataFetcher.hasNext()) {

			if (smartDQTaskListener.isCancelled()) {
				throw new SmartDQTaskAbruptException("Variation task cancelled");
			}
			// The output lists are renewed for each batch, but currentCollectionList is not, so a
			// group that spans two batches stays together.
			dataForFeatureIndex = new ArrayList<>();
			dataForVariationsIndex = new ArrayList<>();
			deviationsForIndexList = new ArrayList<>();			

			List<DataMap> dataMaps = dataFetcher.getData(dataSourceConfiguration, consolidationColumnDetailsList);
			if (dataMaps.size() > 0) {

				for (DataMap map : dataMaps) {
					String collectionNumber = (String) map.get(collectionNumberName);
					// An empty currentCollection starts the first group, a matching number extends
					// the open group, and any other number closes it and starts a new one.
					if (StringUtils.isEmpty(currentCollection)) {
						currentCollection = collectionNumber;
						currentCollectionList.add(map);
						continue;
					} else if (currentCollection.contentEquals(collectionNumber)) {
						currentCollectionList.add(map);
						continue;
					} else {
						// Only groups with at least two records and at most maxCollectionSize
						// records are processed; single records and oversized groups produce no
						// output.
						if (currentCollectionList != null && currentCollectionList.size() > 1 && currentCollectionList.size() <= ConsolidationInitializationConfig.maxCollectionSize) {
							ConsolidationUtil.processCollection(currentCollectionList, dataForFeatureIndex,
									dataForVariationsIndex, seqNum, columnSemanticTypeMap, uniqueDeviations,
									deviationsForIndexList, categoricalValues, uniqueRatios); 
							
							// Each processed group uses one sequence number per record plus one
							// more, so a group of 3 starting at seqNum 1 moves it to 5.
							seqNum = seqNum + currentCollectionList.size() + 1;
						}
						currentCollectionList.clear();
						currentCollection = collectionNumber;
						currentCollectionList.add(map);
					}

				}

			}

			createRequest = null;
			// Each non-empty output list from this batch is bulk-written, keyed by primary_key for
			// features and variations and by CollectionNumber for deviations.
			if (dataForFeatureIndex.size() > 0) {
				createRequest = new CreateRequest(indexName,
						indexName + "_" + "type", dataForFeatureIndex,
						"primary_key", "OVERWRITE");
				client.bulk(createRequest);
			}
			if (dataForVariationsIndex.size() > 0) {

				createRequest = new CreateRequest(variationsIndexName,
						variationsIndexName + "_" + "type", dataForVariationsIndex,
						"primary_key", "OVERWRITE");
				client.bulk(createRequest);
			}
			if (deviationsForIndexList.size() > 0 && ConsolidationInitializationConfig.storeDeviations) {
				// Store deviations only when enabled
				createRequest = new CreateRequest(deviationsIndexName, deviationsIndexName + "_" + "type", 
						deviationsForIndexList, "CollectionNumber", "OVERWRITE");
				client.bulk(createRequest);
			}

		}
		
		//process the last collection
		if (currentCollectionList != null && currentCollectionList.size() > 1 && currentCollectionList.size() <= ConsolidationInitializationConfig.maxCollectionSize) {
			// The final group never meets a different number inside the loop, so it is processed
			// here under the same size limits and written below.
			dataForFeatureIndex = new ArrayList<>();
			dataForVariationsIndex = new ArrayList<>();
			deviationsForIndexList = new ArrayList<>();
			ConsolidationUtil.processCollection(currentCollectionList, dataForFeatureIndex, dataForVariationsIndex, seqNum,
					columnSemanticTypeMap, uniqueDeviations, deviationsForIndexList, categoricalValues, uniqueRatios); 
		}
		
		createRequest = null;
		// The null checks cover a source with no batches at all, where the lists were never
		// created.
		if (dataForFeatureIndex != null && dataForFeatureIndex.size() > 0) {
			createRequest = new CreateRequest(indexName,
					indexName + "_" + "type", dataForFeatureIndex,
					"primary_key", "OVERWRITE");
			client.bulk(createRequest);
		}
		if (dataForVariationsIndex != null && dataForVariationsIndex.size() > 0) {

			createRequest = new CreateRequest(variationsIndexName,
					variationsIndexName + "_" + "type", dataForVariationsIndex,
					"primary_key", "OVERWRITE");
			client.bulk(createRequest);
		}
		if (deviationsForIndexList != null && deviationsForIndexList.size() > 0 && ConsolidationInitializationConfig.storeDeviations) {
			createRequest = new CreateRequest(deviationsIndexName, deviationsIndexName + "_" + "type", 
					deviationsForIndexList, "CollectionNumber", "OVERWRITE");
			client.bulk(createRequest);
		}
		dataFetcher.close();
		// Only the features and variations indexes are refreshed here; the deviations index is
		// not.
		client.refreshIndex(indexName);
		client.refreshIndex(variationsIndexName);
	}

	/**
	 * Returns the configured spelling of the first column whose name matches CollectionNumber
	 * ignoring case, or CollectionNumber itself when no column matches.
	 */
	private String getCollectionNumberName(List<MatchingColumnDetails> consolidationColumnDetailsList) {

		for (MatchingColumnDetails columnDetails : consolidationColumnDetailsList) {
			if (columnDetails.getColumnConfiguration().getName()
					.equalsIgnoreCase("CollectionNumber"))
				return columnDetails.getColumnConfiguration().getName();
		}
		return "CollectionNumber";
	}
	
}
