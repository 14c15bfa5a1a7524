/*
 * Builds a sample of records for matching. Every source record is loaded into a temporary search
 * index under consecutive primary keys. For large sets the sample is the records whose values
 * recur across the priority fields, together with their fuzzy-search neighbours. performSampling
 * drives the flow: createIndex loads the data, populateRecordFrequencyMap sums per-record counts
 * from one aggregation per field, repeated populateSampleIdsMatch passes reread the source and
 * send paired fuzzy searches through getResponse, and populateSampleDataMap rereads the source to
 * return the chosen records. The per-run fields sampleIds, frequencyMap, indexName and the two
 * size limits are shared by these methods, so one instance should run one job at a time;
 * createAverageCountIndex also reassigns indexName.
 */
package com.pb.spectrum.smartdq.matching.sample;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.index.RestClientFactory;
import com.pb.spectrum.component.api.index.elasticsearch.Client;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationRequest;
import com.pb.spectrum.component.api.index.elasticsearch.aggregration.AggregationResponse;
import com.pb.spectrum.component.api.index.elasticsearch.document.CreateRequest;
import com.pb.spectrum.component.api.index.elasticsearch.index.IndexSettings;
import com.pb.spectrum.component.api.persistence.index.aggregration.AggregationQuery;
import com.pb.spectrum.component.api.persistence.index.aggregration.Aggregations;
import com.pb.spectrum.component.api.persistence.index.aggregration.Sort;
import com.pb.spectrum.component.api.persistence.index.aggregration.SubAggregations;
import com.pb.spectrum.component.api.persistence.index.aggregration.Terms;
import com.pb.spectrum.component.api.persistence.index.aggregration.TopHits;
import com.pb.spectrum.component.api.persistence.index.aggregration.TopVariationHits;
import com.pb.spectrum.component.api.persistence.index.aggregration.Variations;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceType;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyColumnInfo;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyInfo;
import com.pb.spectrum.smartdq.matching.sample.query.BoolQuery;
import com.pb.spectrum.smartdq.matching.sample.query.FieldName;
import com.pb.spectrum.smartdq.matching.sample.query.FuzzyQuery;
import com.pb.spectrum.smartdq.matching.sample.query.Must;
import com.pb.spectrum.smartdq.matching.sample.query.SearchRequest;
import com.pb.spectrum.smartdq.matching.source.DataFetcher;
import com.pb.spectrum.smartdq.matching.source.dataprovider.BatchConnectionDataFetcher;
import com.pb.spectrum.smartdq.matching.source.dataprovider.BatchDataFetcher;
import com.pb.spectrum.smartdq.matching.store.DataStoreConverter;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.store.DataStoreIndexConfig;
import com.pb.spectrum.smartdq.matching.store.SampleDataStore;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.ResponseException;

public class Sampling {

    private Log log = LogFactory.getLog(getClass());

    /**
     * Upper bound, inclusive, of the record counts that get the 3% sample limit in
     * init(SourceConfiguration, long).
     */
    private static final int SAMPLING_SIZE_THRESHOLD1 = 50000;

    /**
     * Upper bound, inclusive, of the record counts that get the 2% limit; larger sets get 1.5%.
     */
    private static final int SAMPLING_SIZE_THRESHOLD2 = 90000;

    /**
     * Below this many indexed records, performSampling skips the search passes and returns every
     * record in the index.
     */
    private static final int SAMPLING_THRESHOLD = 30000;

    private static final int CATEGORICAL_THRESHOLD = 10;

    private static final int MAX_CATEGORICAL_THRESHOLD = 100;

    /**
     * Used as the operation name when createAverageCountIndex builds its index name.
     */
    public static final String AVERAGE_COUNT = "average_count";

    /**
     * Total sample size at which the search passes stop; set for each run by
     * init(SourceConfiguration, long).
     */
    private double MAX_SAMPLES_SIZE_MATCH;

    /**
     * Greatest number of ids one populateSampleIdsMatch pass may add before it stops, so a single
     * field set cannot fill the whole sample.
     */
    private int MAX_QUERIES_SIZE_MATCH;

    /**
     * Chosen record ids in insertion order, which is also the order of the returned records.
     * Because this is a list, each contains check scans it.
     */
    private List<Long> sampleIds;

    /**
     * Record id to summed aggregation count, in descending count order. It only holds ids counted
     * more than once, and getSampleIdAsc removes ids once they join the sample.
     */
    private Map<Long, Integer> frequencyMap;

    /**
     * Working index for the current operation, shared by every helper that builds a request.
     */
    private String indexName;

    private SampleDataStore sampleDataStore;

    private Client client;

    private RestClientFactory restClientFactory;

    private DataSourceReaderFactory dataSourceReaderFactory;

    private DataSourceFactory dataSourceFactory;

    /**
     * Drops null properties when search requests are serialized, so unset query parts are left out
     * of the JSON body.
     */
    private ObjectMapper objectMapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private static final String SAMPLING_EXCEPTION_THRESHOLD_PROP = "sampling.exception.records.threshold.percentage";

    /**
     * Static, so the value read once is kept for all instances; zero means it has not been read
     * yet.
     */
    private static int samplingExceptionThresholdPercent = 0;

    /**
     * Reads the percentage from the smartdq properties file under the server modules directory. If
     * reading or parsing fails for any reason, it falls back to 10.
     */
    private void init() {
        if (samplingExceptionThresholdPercent == 0) {
            String path = System.getProperty("g1.server.modules.dir");
            File propertyFile = new File(path, "smartdq/smartdqprop.properties");
            try {
                Configuration config = new PropertiesConfiguration(propertyFile);
                samplingExceptionThresholdPercent = config.getInt(SAMPLING_EXCEPTION_THRESHOLD_PROP);
            } catch (Exception ignore) {
                // Assigning the default exception threshold percentage in case of any exception in reading it from the configuration property file
                samplingExceptionThresholdPercent = 10;
            }
        }
    }

    public void setSampleDataStore(SampleDataStore sampleDataStore) {
        this.sampleDataStore = sampleDataStore;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public void setRestClientFactory(RestClientFactory restClientFactory) {
        this.restClientFactory = restClientFactory;
    }

    public void setDataSourceReaderFactory(DataSourceReaderFactory dataSourceReaderFactory) {
        this.dataSourceReaderFactory = dataSourceReaderFactory;
    }

    public void setDataSourceFactory(DataSourceFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public List<DataMap> performSampling(SourceConfiguration dataSourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, SmartDQTaskListener smartDQTaskListener, Set<String> fieldsPriority, String projectName)
            throws IOException, DataSourceException, RestClientException, ProductEventException, DataStoreException, SmartDQTaskAbruptException {

        // Resets the per-run state, because the helpers add to these collections instead of
        // replacing them.
        sampleIds = new ArrayList<>();
        frequencyMap = new HashMap<>();

        indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.SAMPLING.name());

        // Drops any index left from an earlier run so that old documents do not count toward this
        // run's totals or searches.
        if (client.indexExists(indexName)) {
            client.deleteIndex(indexName);
        }

        createIndex(matchingColumnDetailsList, dataSourceConfiguration, smartDQTaskListener);

        long totalRecords = client.getIndexDocCount(indexName);

        List<DataMap> dataMaps;
        // Example: 25,000 indexed records returns all of them, while 30,000 or more goes through
        // the search passes.
        if (totalRecords < SAMPLING_THRESHOLD) {
            dataMaps = sampleDataStore.getSampleDataByIndex(indexName);
        } else {
            init(dataSourceConfiguration, totalRecords);
            // Only records counted at least twice are kept. An empty map means no value repeats,
            // which ends the run with an exception.
            frequencyMap = populateRecordFrequencyMap(fieldsPriority);
            if (!frequencyMap.isEmpty()) {
                smartDQTaskListener.taskStatus(TaskStatus.InProgress, String.format("Sampling task in progress - %s completed", "20%"));
                // The map is sorted by descending count, so the first entry holds the highest
                // count, which bounds how many fields are combined.
                Map.Entry<Long, Integer> entry = frequencyMap.entrySet().iterator().next();
                Integer value = entry.getValue();

                // Searches first with the widest combinations of top-priority fields, from the
                // highest count down to two fields. With a count of 3 and fields A, B, C, D, it
                // searches {A,B,C} and then {A,B}.
                for (int i = value; 1 < i; i--) {
                    Set<String> fieldList = fieldsPriority.stream().limit(i).collect(Collectors.toCollection(LinkedHashSet::new));
                    populateSampleIdsMatch(matchingColumnDetailsList, dataSourceConfiguration, fieldList, smartDQTaskListener, totalRecords);
                }
                smartDQTaskListener.taskStatus(TaskStatus.InProgress, String.format("Sampling task in progress - %s completed", "30%"));
                int percentageCompleted = 30;
                for (String field : fieldsPriority) {
                    populateSampleIdsMatch(matchingColumnDetailsList, dataSourceConfiguration, Collections.singleton(field), smartDQTaskListener, totalRecords);
                    // Integer division: with a highest count of 4, each single-field pass adds 15
                    // to the reported progress.
                    percentageCompleted = percentageCompleted + (60 / value);
                    smartDQTaskListener.taskStatus(TaskStatus.InProgress,
                            String.format("Sampling task in progress - %s completed", percentageCompleted + "%"));
                }
                dataMaps = populateSampleDataMap(matchingColumnDetailsList, dataSourceConfiguration);
            } else {
                throw new RuntimeException("No variations found for sampling in given dataset");
            }
        }
        // The working index is removed before the sample is stored; only the DataMaps are passed
        // on.
        client.deleteIndex(indexName);
        smartDQTaskListener.taskStatus(TaskStatus.InProgress, String.format("Sampling task in progress - %s completed", "90%"));
        sampleDataStore.storeSampleData(projectName, dataMaps);
        return dataMaps;
    }

    public List<DataMap> getSampleData(String projectName) {
        // Reads from the index named for the SAMPLE operation, not the temporary SAMPLING index
        // used while sampling.
        String indexName = DataStoreIndexConfig.getIndexName(projectName, DataStoreIndexConfig.IndexOperation.SAMPLE.name());
        return sampleDataStore.getSampleDataByIndex(indexName);
    }

    /**
     * Sets the size limits from the record count. The 3% and 2% cases use whole-number arithmetic:
     * 40,001 records gives 120,003 / 100 = 1200; 60,000 gives 1200; 100,000 gives 1500.0. The
     * query limit divides that by the number of configured source fields, so 1200 with 6 fields
     * gives 200.
     */
    private void init(SourceConfiguration dataSourceConfiguration, long totalRecords) {

        if (totalRecords <= SAMPLING_SIZE_THRESHOLD1) {
            MAX_SAMPLES_SIZE_MATCH = (totalRecords * 3) / 100;
        } else if ((totalRecords > SAMPLING_SIZE_THRESHOLD1) && (totalRecords <= SAMPLING_SIZE_THRESHOLD2)) {
            MAX_SAMPLES_SIZE_MATCH = (totalRecords * 2) / 100;
        } else {
            MAX_SAMPLES_SIZE_MATCH = (totalRecords * 1.5) / 100;
        }

        MAX_QUERIES_SIZE_MATCH = (int) (MAX_SAMPLES_SIZE_MATCH / dataSourceConfiguration.createDataSourceConfiguration().getFields().size());
    }

    private void createIndex(List<MatchingColumnDetails> matchingColumnDetailsList, SourceConfiguration dataSourceConfiguration,
            SmartDQTaskListener smartDQTaskListener) throws IOException, DataSourceException, SmartDQTaskAbruptException {
        // Creates the index with an empty field map, so field mappings are left to the index
        // service.
        IndexSettings indexSettings = new IndexSettings(DataStoreIndexConfig.getNumberOfShards(), DataStoreIndexConfig.getNumberOfReplicas());
        client.createIndex(indexName, indexSettings, new HashMap<>());
        DataFetcher dataFetcher = getDataFetcher(matchingColumnDetailsList, dataSourceConfiguration);
        // Primary keys start at 1 and go up by the number of converted rows per batch, so they
        // stay consecutive across batches. The later passes rely on this when they count records
        // from 1 in source order.
        int seqNum = 1;
        while (dataFetcher.hasNext()) {
            // Cancellation is checked once per batch; a batch already fetched is still indexed on
            // the next turn only if the task has not been cancelled.
            if (smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
            }
            List<DataMap> dataMap = dataFetcher.getData(dataSourceConfiguration, matchingColumnDetailsList);
            if (dataMap.size() > 0) {
                List<Map<String, Object>> dataForIndex = DataStoreConverter.convertDataMapForIndex(dataMap, seqNum);
                seqNum += dataForIndex.size();
                CreateRequest createRequest = new CreateRequest(indexName, indexName + "_type", dataForIndex, "primary_key",
                        "OVERWRITE");

                client.bulk(createRequest);
            }
        }

        dataFetcher.close();
        // The refresh makes the new documents visible to the document count and aggregations that
        // follow.
        client.refreshIndex(indexName);
    }

    /**
     * Runs one aggregation per priority field and adds up the counts that each returns for a
     * record id. An id seen in two fields with counts 1 and 2 ends with 3.
     */
    private Map<Long, Integer> populateRecordFrequencyMap(Set<String> fieldsPriority) {
        Map<Long, Integer> countMap = new HashMap<>();
        for (String field : fieldsPriority) {
            AggregationRequest aggregationRequest = getAggregationRequest(field);
            AggregationResponse aggregationResponse = client.aggregate(aggregationRequest);
            Map<Long, Integer> result = aggregationResponse.getResult();
            for (Long key : result.keySet()) {
                if (countMap.containsKey(key)) {
                    Integer count = countMap.get(key) + result.get(key);
                    countMap.put(key, count);
                } else {
                    countMap.put(key, result.get(key));
                }
            }
        }
        // Rebuilds the map in descending count order; LinkedHashMap keeps that order for the
        // caller, and the merge function never fires because keys are already unique.
        Map<Long, Integer> frequencyMap = countMap
                .entrySet()
                .stream()
                .sorted(Map.Entry.<Long, Integer> comparingByValue().reversed())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
        // Drops ids counted only once, so only records with repeated values seed searches.
        frequencyMap.keySet().removeIf(key -> frequencyMap.get(key) <= 1);

        return frequencyMap;
    }

    private AggregationRequest getAggregationRequest(String field) {
        // Aggregates on the keyword subfield of the field, so values are grouped by exact text.
        Terms term = new Terms(field + ".keyword", 10000, 2);

        Map<String, Sort> sort = new HashMap<>();
        sort.put("primary_key", new Sort(Sort.SortOrder.asc));

        // Each group returns up to 10 hits, ordered by ascending primary key.
        TopHits topHits = new TopHits(10, Collections.singletonList(sort));
        TopVariationHits topVariant = new TopVariationHits(topHits);
        SubAggregations subAggregations = new SubAggregations(topVariant);

        Variations variations = new Variations(term, subAggregations);
        Aggregations aggregations = new Aggregations(variations);
        AggregationQuery aggregationQuery = new AggregationQuery(aggregations);
        return new AggregationRequest(indexName, aggregationQuery);
    }

    /**
     * Rereads the whole source and keeps seqNum in step with the primary keys given in
     * createIndex. It searches only for records still in frequencyMap, and stops early once a size
     * limit is reached.
     */
    private void populateSampleIdsMatch(List<MatchingColumnDetails> matchingColumnDetailsList, SourceConfiguration dataSourceConfiguration,
            Set<String> indexes, SmartDQTaskListener smartDQTaskListener, long totalRecords)
            throws DataSourceException, IOException, RestClientException, SmartDQTaskAbruptException {
        int currentSampleNum = sampleIds.size();
        DataFetcher dataFetcher = getDataFetcher(matchingColumnDetailsList, dataSourceConfiguration);
        long seqNum = 1;
        boolean sampleCollected = false;
        int exceptionCounter = 0;

        while (dataFetcher.hasNext()) {
            List<DataMap> dataMap = dataFetcher.getData(dataSourceConfiguration, matchingColumnDetailsList);
            for (DataMap data : dataMap) {
                if (smartDQTaskListener.isCancelled()) {
                    throw new SmartDQTaskAbruptException("Clustering variation task cancelled");
                }
                if (frequencyMap.containsKey(seqNum)) {
                    // A record is skipped when more fields are searched than its count. For
                    // example, a count of 2 with 3 fields skips it.
                    if (indexes.size() > frequencyMap.get(seqNum)) {
                        seqNum++;
                        continue;
                    }
                    try {
                        // The same query is sent twice, sorted by descending and then ascending
                        // score and key, to collect hits from both ends of the ranking. Only the
                        // ascending call removes the ids it adds from frequencyMap.
                        getSampleIdDesc(seqNum, getSearchRequest(indexes, data), new Sort(Sort.SortOrder.desc), indexName);
                        getSampleIdAsc(seqNum, getSearchRequest(indexes, data), new Sort(Sort.SortOrder.asc), indexName);
                    } catch (ResponseException e) {
                        // Only this search failure is tolerated and counted; any other response
                        // error ends sampling at once.
                        if (e.getMessage().contains("too_complex_to_determinize_exception")) {
                            exceptionCounter++;
                            log.error("Too completex to determinize exception from elastic: count - " + exceptionCounter);
                            e.printStackTrace();
                            // The division is done first on whole numbers: 45,000 records at a
                            // percentage p allows 450 × p failures before the run ends.
                            if (exceptionCounter > (totalRecords / 100) * samplingExceptionThresholdPercent) {
                                log.error("Total number of records failed while fuzzy search: " + exceptionCounter);
                                throw new RuntimeException("Number of exceptions while sampling exceeded the threshold limit", e);
                            }
                        } else {
                            throw new RuntimeException("Exception caught while fetching sample records", e);
                        }
                    }
                }
                seqNum++;
                // Checked after every record that is not skipped. With limits of 1200 and 200, the
                // pass stops once the sample holds 1200 ids or this pass has added 201.
                if (sampleIds.size() >= MAX_SAMPLES_SIZE_MATCH || (sampleIds.size() - currentSampleNum) > MAX_QUERIES_SIZE_MATCH) {
                    sampleCollected = true;
                    break;
                }
            }
            if (sampleCollected) {
                break;
            }
        }

        dataFetcher.close();
    }

    /**
     * Builds one must clause per field from the record's value as text, so every searched field
     * needs a non-null value in the record.
     */
    private FuzzyQuery getSearchRequest(Set<String> fields, DataMap data) {
        BoolQuery boolQuery = new BoolQuery();
        List<Must> mustList = fields.stream().map(field -> new Must(field, new FieldName(data.get(field).toString()))).collect(Collectors.toList());
        mustList.forEach(boolQuery::must);
        return new FuzzyQuery(boolQuery);
    }

    /**
     * Adds each hit that is not the seed record and not already sampled, removing it from
     * frequencyMap so later passes do not use it as a seed. The seed itself joins the sample only
     * if at least one new hit was found.
     */
    private void getSampleIdAsc(long recordId, FuzzyQuery query, Sort sortType, String indexName) throws IOException, RestClientException {
        Map<String, Sort> sort = new HashMap<>();
        sort.put("_score", sortType);
        sort.put("primary_key", sortType);

        JsonNode hitsNode = getResponse(query, sort, indexName);

        if (hitsNode != NullNode.getInstance()) {
            ArrayNode hitsList = (ArrayNode) hitsNode.get("hits");
            boolean candidateFound = false;
            Long candidateId;
            for (JsonNode hitNode : hitsList) {
                candidateId = hitNode.get("_id").asLong();
                // recordId is a primitive long, so this compares values after unboxing
                // candidateId, not object identity.
                if (recordId != candidateId && !sampleIds.contains(candidateId)) {
                    sampleIds.add(candidateId);
                    frequencyMap.remove(candidateId);
                    candidateFound = true;
                }
            }

            if (candidateFound && !sampleIds.contains(recordId)) {
                sampleIds.add(recordId);
                frequencyMap.remove(recordId);
            }
        }
    }

    /**
     * Same selection as getSampleIdAsc, except the added ids stay in frequencyMap and can still
     * seed later searches.
     */
    private void getSampleIdDesc(long recordId, FuzzyQuery query, Sort sortType, String indexName) throws IOException, RestClientException {
        Map<String, Sort> sort = new HashMap<>();
        sort.put("_score", sortType);
        sort.put("primary_key", sortType);

        JsonNode hitsNode = getResponse(query, sort, indexName);

        if (hitsNode != NullNode.getInstance()) {
            ArrayNode hitsList = (ArrayNode) hitsNode.get("hits");
            boolean candidateFound = false;
            Long candidateId;
            for (JsonNode hitNode : hitsList) {
                candidateId = hitNode.get("_id").asLong();
                if (recordId != candidateId && !sampleIds.contains(candidateId)) {
                    sampleIds.add(candidateId);
                    candidateFound = true;
                }
            }

            if (candidateFound && !sampleIds.contains(recordId)) {
                sampleIds.add(recordId);
            }
        }
    }

    /**
     * Sends the query as a JSON body in a GET to the index's _search endpoint through the
     * low-level REST client. It returns the outer hits object, whose inner hits array the callers
     * read.
     */
    private JsonNode getResponse(FuzzyQuery query, Map<String, Sort> sort, String indexName) throws IOException, RestClientException {
        SearchRequest searchRequest = new SearchRequest(query, Collections.singletonList(sort));
        String endPoint = "/" + indexName + "/_search";
        String requestBody = objectMapper.writeValueAsString(searchRequest);
        HttpEntity httpEntity = new StringEntity(requestBody, ContentType.APPLICATION_JSON);

        Response response = restClientFactory.getClient().performRequest("GET", endPoint, Collections.emptyMap(), httpEntity);
        InputStream inputStream = response.getEntity().getContent();
        JsonNode jsonNode = new ObjectMapper().readValue(inputStream, JsonNode.class);
        return jsonNode.get("hits");
    }

    /**
     * Rereads the source, numbering records from 1 to match the primary keys, and keeps the
     * records whose number was sampled. The list is returned in sampleIds order, not source order.
     */
    private List<DataMap> populateSampleDataMap(List<MatchingColumnDetails> matchingColumnDetailsList, SourceConfiguration dataSourceConfiguration)
            throws IOException, DataSourceException {
        Map<Long, DataMap> sampleRecordMap = new HashMap<>();
        DataFetcher dataFetcher = getDataFetcher(matchingColumnDetailsList, dataSourceConfiguration);
        long recordId = 0;
        while (dataFetcher.hasNext()) {
            List<DataMap> dataMap = dataFetcher.getData(dataSourceConfiguration, matchingColumnDetailsList);
            if (dataMap.size() > 0) {
                for (DataMap data : dataMap) {
                    recordId++;
                    if (sampleIds.contains(recordId)) {
                        sampleRecordMap.put(recordId, data);
                    }
                }
            }
        }
        dataFetcher.close();
        return sampleIds.stream().map(sampleRecordMap::get).collect(Collectors.toList());
    }

    /**
     * Indexes every record under one keyword field per match key, then sets each key's average
     * candidate count to the total record count divided by the number of distinct values of that
     * key. For example, 10,000 records and 2,500 distinct values give 4.0.
     */
    public void createAverageCountIndex(SourceConfiguration dataSourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList, SmartDQTaskListener smartDQTaskListener, String projectName, List<MatchKeyInfo> matchKeyInfos) throws DataSourceException, RecordParseException {
        // Replicas are set to 0 for this index; the third setting is passed through as given.
        IndexSettings indexSettings = new IndexSettings(DataStoreIndexConfig.getNumberOfShards(), 0, "-1");
        // Overwrites the shared indexName, so a later sampling run sets its own name again.
        indexName = DataStoreIndexConfig.getIndexName(projectName, AVERAGE_COUNT);
        Map<String, Map<String, Object>> indexFieldsPropertiesMap = new HashMap<>();
        for (MatchKeyInfo matchKeyInfo : matchKeyInfos) {
            List<MatchKeyColumnInfo> matchKeyColumns = matchKeyInfo.getMatchKeyColumnInfoList();
            String matchKeyName = "";
            for (MatchKeyColumnInfo matchKeyColumnInfo : matchKeyColumns) {
                String columnName = matchKeyColumnInfo.getColumnName();
                Map<String, String> algoMetadata = matchKeyColumnInfo.getAlgorithmMetadata();
                String startIndex = algoMetadata.get("startIndex");
                String endIndex = algoMetadata.get("endIndex");
                String algoName = matchKeyColumnInfo.getAlgorithmName();
                // Each column adds column_algorithm_start_end and a dash; a missing start or end
                // index shows up as the text null. For example, Name with algorithm X, 0 and 3,
                // then City with Y, 1 and 2, gives Name_X_0_3-City_Y_1_2.
                matchKeyName = matchKeyName + columnName + "_" + algoName + "_" + startIndex + "_" + endIndex + "-";
            }
            // Strips the trailing dash. This needs at least one column, since an empty name would
            // make the substring end index -1 and throw.
            matchKeyName = matchKeyName.substring(0, matchKeyName.length() - 1);
            // The composed name is stored on the match key so the cardinality lookup below uses
            // the same field.
            matchKeyInfo.setMatchKeyColumnName(matchKeyName);
            indexFieldsPropertiesMap.put(matchKeyName, new HashMap<>());
            indexFieldsPropertiesMap.get(matchKeyName).put("isIndexed", true);
            indexFieldsPropertiesMap.get(matchKeyName).put("type", "keyword");
        }

        indexFieldsPropertiesMap.put("primaryKey", new HashMap<>());
        indexFieldsPropertiesMap.get("primaryKey").put("type", "keyword");

        if (client.indexExists(indexName)) {
            client.deleteIndex(indexName);
        }
        client.createIndex(indexName, indexSettings, indexFieldsPropertiesMap);
        DataFetcher dataFetcher = getDataFetcher(matchingColumnDetailsList, dataSourceConfiguration);
        int seqNum = 1;
        while (dataFetcher.hasNext()) {
            List<DataMap> dataMap = dataFetcher.getData(dataSourceConfiguration, matchingColumnDetailsList);
            if (dataMap.size() > 0) {
                // Rows are converted with the match keys, so each document carries the composed
                // key fields under the names set above.
                List<Map<String, Object>> dataForIndex = DataStoreConverter.convertDataMapForMatchKeyIndex(dataMap, seqNum, matchKeyInfos);
                seqNum += dataForIndex.size();
                CreateRequest createRequest = new CreateRequest(indexName, indexName + "_type", dataForIndex, "primary_key",
                        "OVERWRITE");

                client.bulk(createRequest);
            }
        }
        dataFetcher.close();
        // The refresh makes the documents visible before they are counted and before cardinality
        // is measured.
        client.refreshIndex(indexName);
        long totalRecords = client.getIndexDocCount(indexName);
        for (MatchKeyInfo matchKeyInfo : matchKeyInfos) {
            Integer cardinality = client.calculateCardinality(indexName, matchKeyInfo.getMatchKeyColumnName());
            // Float division, so a cardinality of zero gives infinity, or NaN when there are also
            // no records, instead of throwing.
            float averageCandidateCount = (float) totalRecords / (float) cardinality;
            matchKeyInfo.getMatchKeyStats().setAverageCandidateCount(averageCandidateCount);
        }
    }

    /**
     * File sources use the reader-based fetcher and all others use the connection fetcher. Every
     * call returns a new fetcher that reads from the start, and the caller must close it.
     */
    private DataFetcher getDataFetcher(List<MatchingColumnDetails> matchingColumnDetailsList, SourceConfiguration dataSourceConfiguration) throws DataSourceException {
        DataFetcher dataFetcher = null;
        if (dataSourceConfiguration.getSourceType().equals(SourceType.file)) {
            dataFetcher = new BatchDataFetcher(dataSourceConfiguration, dataSourceReaderFactory);
        } else {
            dataFetcher = new BatchConnectionDataFetcher(dataSourceConfiguration, dataSourceFactory, matchingColumnDetailsList);
        }
        return dataFetcher;
    }

}
