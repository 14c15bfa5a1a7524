/*
 * Accepts SmartDQ task objects, gives each a random id and its own listener, reports Submitted and
 * queues it on a thread pool, where the inner Task runnable picks a pipeline by the task's runtime
 * type. Each pipeline reads data through the data provider, sampler or stores, calls the
 * extractors and model generators with the listener so progress and cancellation pass through it,
 * and saves results to stores and the project configuration. Project state moves to a complete,
 * cancelled or error value depending on how the pipeline ends. All collaborators arrive through
 * setters and are used without null checks, so each one a pipeline touches has to be set before
 * that task runs.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.api.security.SecuredRunnable;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationRuleModelGenerator;
import com.pb.spectrum.smartdq.consolidation.ruleExtraction.BobRuleExtractionException;
import com.pb.spectrum.smartdq.consolidation.ruleExtraction.BobRuleExtractor;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationVariationStore;
import com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks.ConsolidationTrainingTask;
import com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks.ConsolidationVariationTask;
import com.pb.spectrum.smartdq.consolidation.variations.ConsolidationVariationExtractor;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.clustering.ClusterExtractor;
import com.pb.spectrum.smartdq.matching.clustering.ClusterVariationAlgorithmConfiguration;
import com.pb.spectrum.smartdq.matching.common.ClusteredCorpus;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.SmartDQConfigPersistenceResponse;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.training.ClusterConfiguration;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyInfo;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyModelGenerator;
import com.pb.spectrum.smartdq.matching.matchrule.MatchRuleModelGenerator;
import com.pb.spectrum.smartdq.matching.matchrule.matchruleOptimization.MatchRuleBranchComparison;
import com.pb.spectrum.smartdq.matching.profilingintegration.ProfilingInsightsExtractionManager;
import com.pb.spectrum.smartdq.matching.ruleExtraction.RuleExtractor;
import com.pb.spectrum.smartdq.matching.sample.Sampler;
import com.pb.spectrum.smartdq.matching.source.dataprovider.DataProvider;
import com.pb.spectrum.smartdq.matching.store.ClusterStore;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.store.MatchRuleStore;
import com.pb.spectrum.smartdq.matching.store.TaggedDataStore;
import com.pb.spectrum.smartdq.matching.store.VariationDataStore;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ClusteringTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ClusteringVariationTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.ProfilingInsightsTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.TrainingTask;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.VariationTask;
import com.pb.spectrum.smartdq.matching.variationsfinder.VariationExtractor;
import com.pb.spectrum.smartdq.matching.variationsfinder.VariationFinderResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance holds the collaborators and the executor; every Task it creates is an inner-class
 * instance that reads these fields from whichever pool thread runs it, so all running tasks share
 * the same stores, extractors and provider objects.
 */
public class SmartDQTaskRunner {
    private Log log = LogFactory.getLog(this.getClass());
    /**
     * A cached pool runs each submission on an idle pooled thread or a new one, so there is no cap
     * on how many tasks run at once and a task never waits for an earlier one to finish.
     */
    private ExecutorService taskExecutorService = Executors.newCachedThreadPool();
    private DataProvider dataProvider;
    private ProductEventManager productEventManager;
    private ClusterStore clusterStore;
    private TaggedDataStore taggedDataStore;
    private VariationDataStore variationDataStore;
    private ConsolidationVariationStore consolidationVariationStore;
    private ConsolidationVariationExtractor consolidationVariationExtractor;
    private ClusterExtractor clusterExtractor;
    private VariationExtractor variationExtractor;
    private Sampler sampler;
    private MatchRuleModelGenerator matchRuleModelGenerator;
    private ConsolidationRuleModelGenerator consolidationRuleModelGenerator;
    private BobRuleExtractor bobRuleExtractor;
    private RuleExtractor ruleExtractor;
    private MatchRuleStore matchRuleStore;
    private ProjectConfigProvider projectConfigProvider;
    private ProfilingInsightsExtractionManager profilingInsightsExtractionManager;
    /**
     * Handed to every SmartDQTaskListenerImpl built in submitTask together with the product event
     * manager, so all tasks report through the same cancellation listener and event manager.
     */
    private SmartDQTaskCancellationListener smartDQTaskCancellationListener;
    private MatchKeyModelGenerator matchKeyModelGenerator;

    /**
     * Progress texts sent with the taskStatus calls below; each marks the stage a pipeline has
     * reached when the listener receives it.
     */
    private static final String TASK_SUBMITTED = "Task Submitted";
    private static final String READING_DATA = "Reading Data";
    private static final String READING_COMPLETE = "Reading Data Completed";
    private static final String CLUSTERING_STARTED = "Grouping task started";
    private static final String CLUSTERING_COMPLETED = "Grouping task completed";
    private static final String CLUSTERING_VARIATION_COMPLETED = "Grouping and Variation task completed";
    private static final String VARIATION_STARTED = "Variation task started";
    private static final String VARIATION_COMPLETE = "Variation task completed";
    private static final String TAGGED_DATA_STORE = "Storing tagged data";
    private static final String TRAINING_MATCH_RULE = "Training task started";
    private static final String TRAINING_MATCH_RULE_COMPLETE = "Training task completed";
    private static final String EXTRACTING_MATCH_RULE = "Generating match rule from model";
    private static final String EXTRACTING_MATCH_RULE_COMPLETED = "Generating match rule from model completed";
    private static final String CONSOLIDATION_VARIATION_STARTED = "Consolidation Variation task started";
    private static final String CONSOLIDATION_VARIATION_COMPLETED = "Consolidation Variation task completed";
    private static final String CONSOLIDATION_TAGGED_DATA_STORE = "Storing Consolidation tagged data";
    private static final String TRAINING_CONSOLIDATION_RULE = "Consolidation Training task started";
    private static final String TRAINING_CONSOLIDATION_RULE_COMPLETE = "Consolidation Training task completed";
    private static final String EXTRACTING_CONSOLIDATION_RULE = "Generating Consolidation rule from model";
    private static final String EXTRACTING_CONSOLIDATION_RULE_COMPLETED = "Generating Consolidation rule from model completed";
    private static final String PROFILING_STARTED = "Detecting semantic type";
    private static final String PROFILING_COMPLETED = "Detecting semantic type completed";
    private static final String SAMPLING_STARTED = "Sampling task started";
    private static final String SAMPLING_COMPLETE = "Sampling task completed";
    /**
     * Upper bound on how many sorted VariationFinderResponse results getVariationsUnion merges;
     * with the seven thresholds used by the clustering variation task, only three of them are
     * merged.
     */
    public static final int NUM_TOP_VAR_BUCKETS = 3;


    /**
     * The setters below only store the reference; none checks for null, and nothing stops a setter
     * from being called while tasks are already running.
     */
    public void setProjectConfigProvider(ProjectConfigProvider projectConfigProvider) {
        this.projectConfigProvider = projectConfigProvider;
    }


    public void setMatchRuleStore(MatchRuleStore matchRuleStore) {
        this.matchRuleStore = matchRuleStore;
    }

    public void setTaggedDataStore(TaggedDataStore taggedDataStore) {
        this.taggedDataStore = taggedDataStore;
    }

    public void setVariationDataStore(VariationDataStore variationDataStore) {
        this.variationDataStore = variationDataStore;
    }

    public void setConsolidationVariationStore(ConsolidationVariationStore consolidationVariationStore) {
        this.consolidationVariationStore = consolidationVariationStore;
    }


    public void setConsolidationVariationExtractor(ConsolidationVariationExtractor consolidationVariationExtractor) {
        this.consolidationVariationExtractor = consolidationVariationExtractor;
    }

    public void setVariationExtractor(VariationExtractor variationExtractor) {
        this.variationExtractor = variationExtractor;
    }

    public void setSampler(Sampler sampler) { this.sampler = sampler; }

    public void setClusterExtractor(ClusterExtractor clusterExtractor) {
        this.clusterExtractor = clusterExtractor;
    }

    public void setClusterStore(ClusterStore clusterStore) {
        this.clusterStore = clusterStore;
    }

    public void setProductEventManager(ProductEventManager productEventManager) {
        this.productEventManager = productEventManager;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setMatchRuleModelGenerator(MatchRuleModelGenerator matchRuleModelGenerator) {
        this.matchRuleModelGenerator = matchRuleModelGenerator;
    }

    public void setConsolidationRuleModelGenerator(ConsolidationRuleModelGenerator consolidationRuleModelGenerator) {
        this.consolidationRuleModelGenerator = consolidationRuleModelGenerator;
    }

    public void setBobRuleExtractor(BobRuleExtractor bobRuleExtractor) {
        this.bobRuleExtractor = bobRuleExtractor;
    }

    public void setRuleExtractor(RuleExtractor ruleExtractor) {
        this.ruleExtractor = ruleExtractor;
    }

    public void setMatchKeyModelGenerator(MatchKeyModelGenerator matchKeyModelGenerator) {this.matchKeyModelGenerator = matchKeyModelGenerator;}

    public void setProfilingInsightsExtractionManager(ProfilingInsightsExtractionManager profilingInsightsExtractionManager) {
        this.profilingInsightsExtractionManager = profilingInsightsExtractionManager;
    }

    public void setSmartDQTaskCancellationListener(SmartDQTaskCancellationListener smartDQTaskCancellationListener) {
        this.smartDQTaskCancellationListener = smartDQTaskCancellationListener;
    }

    /**
     * Validates the task type, wraps the task in a Task runnable with a new id, and hands it to
     * submitTask, which reports Submitted and queues it; unknown types, and a null task, since
     * null fails every instanceof, throw TrainingException.
     */
    public String submitSmartDQTask(SmartDQTask smartDQTask) throws ProductEventException, TrainingException {
        // A fresh random UUID per call, so submitting the same task object twice gives two ids,
        // two listeners and two queued runs.
        String taskId = UUID.randomUUID().toString();

        Task task = new Task();
        task.setSmartDQTask(smartDQTask);
        task.setTaskId(taskId);

        // Every accepted type takes the same path; the chain exists only to reject types that the
        // dispatcher in run has no branch for.
        if (smartDQTask instanceof ClusteringTask) {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof VariationTask) {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof TrainingTask) {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof ProfilingInsightsTask) {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof ClusteringVariationTask) {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof ConsolidationVariationTask)  {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else if (smartDQTask instanceof ConsolidationTrainingTask)  {
            submitTask(smartDQTask.getProjectName(), taskId, task);
        } else {
            // Rejected before any listener is created, so no Submitted status is sent and no id is
            // returned to the caller.
            throw new TrainingException("Not a valid task");
        }

        // Returned as soon as the task is queued; the work runs later on a pool thread, so callers
        // follow progress through the listener and the project state, not through this return.
        return taskId;
    }

    /**
     * Builds the task's listener from the project name, task id and task name, attaches it to the
     * runnable, reports Submitted, then queues the runnable on the shared executor.
     */
    private void submitTask(String projectName, String taskId, Task task) throws ProductEventException {
        SmartDQTaskListenerImpl smartDQTaskListenerImpl = new SmartDQTaskListenerImpl(projectName, taskId, task.smartDQTask.getTaskName(), productEventManager,
                smartDQTaskCancellationListener);
        task.setSmartDQTaskListener(smartDQTaskListenerImpl);
        // Submitted is reported on the caller's thread before queueing, so it precedes any status
        // sent from run; if this call throws ProductEventException the task is never queued and
        // the exception reaches the caller.
        task.smartDQTaskListener.taskStatus(TaskStatus.Submitted, TASK_SUBMITTED);
        // submit wraps the runnable in a Future that is not kept here, so anything run lets escape
        // is held in that Future and never logged.
        taskExecutorService.submit(task);
    }


    /**
     * Runnable for one submitted task: the task, its id and its listener are set by
     * submitSmartDQTask and submitTask before the executor receives it, and run only reads them
     * afterwards.
     */
    @SecuredRunnable
    private class Task implements Runnable {
        SmartDQTask smartDQTask;
        String taskId;
        SmartDQTaskListener smartDQTaskListener;


        void setSmartDQTask(SmartDQTask smartDQTask) {
            this.smartDQTask = smartDQTask;
        }

        void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        void setSmartDQTaskListener(SmartDQTaskListener smartDQTaskListener) {
            this.smartDQTaskListener = smartDQTaskListener;
        }


        /**
         * Reads the source named in the task, clusters it with the task's own cluster
         * configuration, stores clusters and their stats, and moves the project through
         * Clustering_In_Progress to ClusterComplete, or to the cancelled or error state.
         */
        private void startClusteringTask() throws ProductEventException
        {
            ClusteringTask clusteringTask = (ClusteringTask)smartDQTask;
            try {
                // The in-progress state is set first and its response is not checked; since it is
                // inside the try, a failure while reading data still ends in Cluster_Error through
                // the catch.
                projectConfigProvider.updateProjectState(clusteringTask.getProjectName(), ProjectState.Clustering_In_Progress);
                smartDQTaskListener.taskStatus( TaskStatus.InProgress, READING_DATA);

                // The column details decide which fields are read from the task's source
                // configuration; the same list later gives the column names used as cluster keys.
                List<DataMap> dataMapList = dataProvider.getData(clusteringTask.getSourceConfiguration(), clusteringTask.getMatchingColumnDetailsList());
                smartDQTaskListener.taskStatus( TaskStatus.InProgress, READING_COMPLETE);

                List<MatchingColumnDetails> matchingColumnDetailsList = clusteringTask.getMatchingColumnDetailsList();
                smartDQTaskListener.taskStatus( TaskStatus.InProgress, CLUSTERING_STARTED);
                // The listener is passed in so the extractor can report progress and can throw
                // SmartDQTaskAbruptException, which the first catch turns into a cancellation.
                ClusteredCorpus clusteredCorpus = clusterExtractor.createClusters(dataMapList,
                                                                 getMatchingColumnsList(matchingColumnDetailsList),
                                                                 clusteringTask.getClusterConfiguration(),
                                                                 smartDQTaskListener);
                // The stats call takes only the project name and runs after the clusters for that
                // project are stored.
                clusterStore.storeClusters(clusteringTask.getProjectName(), clusteredCorpus);
                clusterStore.storeClusterStats(clusteringTask.getProjectName());
                // ClusterComplete is set only after both store calls return; the listener hears
                // Completed last.
                projectConfigProvider.updateProjectState(clusteringTask.getProjectName(), ProjectState.ClusterComplete);
                smartDQTaskListener.taskStatus(TaskStatus.Completed, CLUSTERING_COMPLETED);
            }
            catch (SmartDQTaskAbruptException e) {
                // Cancellation is reported as Cancelled, not Error, because this catch comes
                // before the Throwable one.
                smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
                SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(clusteringTask.getProjectName(), ProjectState.Clustering_Cancelled);
                // The persistence detail text is used as a format pattern with the project name as
                // its argument; the info line is written only when the state update did not
                // succeed.
                if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
                {
                    log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), clusteringTask.getProjectName()));
                    log.info("Clustering task cancelled");
                }
            }
            catch (Throwable e) {
                // Parse failures get a fixed log text instead of the exception message; the
                // listener still receives e.getMessage(), which can be null.
                if(e instanceof RecordParseException)
                {
                    log.error("RecordParseException : Unable to parse the input file records");
                }
                else
                {
                    log.error(e.getMessage());
                }
                smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

                // Every other failure, checked, unchecked or an Error, ends here with
                // Cluster_Error.
                SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse =  projectConfigProvider.updateProjectState(clusteringTask.getProjectName(), ProjectState.Cluster_Error);
                if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
                {
                    log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), clusteringTask.getProjectName()));
                }
            }
        }

        /**
         * Builds variation pairs from the clustered corpus carried in the task, using the task's
         * columns and trainer config, stores them and moves the project from Variation_In_Progress
         * to VariationComplete, or to the cancelled or error state.
         */
        void startVariationTask() throws ProductEventException
        {
            VariationTask variationTask = (VariationTask)smartDQTask;
            try
            {
                projectConfigProvider.updateProjectState(variationTask.getProjectName(), ProjectState.Variation_In_Progress);
                smartDQTaskListener.taskStatus(TaskStatus.Started, VARIATION_STARTED);
                // No data is read here; the variations come from the clustered corpus already held
                // by the task object.
                VariationFinderResponse variationFinderResponse = variationExtractor.createVariations(variationTask.getClusteredCorpus().getData(),
                        getMatchingColumnsList(variationTask.getMatchingColumnDetailsList()),
                        smartDQTaskListener,
                        variationTask.getMatchRuleTrainerConfig());
                List<TaggedDataPair> taggedDataPairList = variationFinderResponse.getVariationsList();
                // Only the variation list from the response is stored; anything else the response
                // holds is dropped.
                variationDataStore.storeVariationData(variationTask.getProjectName(), taggedDataPairList);
                projectConfigProvider.updateProjectState(variationTask.getProjectName(), ProjectState.VariationComplete);
                smartDQTaskListener.taskStatus(TaskStatus.Completed, VARIATION_COMPLETE);
            }
            catch (SmartDQTaskAbruptException e) {
                smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
                SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(variationTask.getProjectName(), ProjectState.Variation_Cancelled);
                if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
                {
                    log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), variationTask.getProjectName()));
                    log.info("Variation task cancelled");
                }
            }
            catch (Throwable e)
            {
                log.error(e.getMessage());
                smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

                // Any failure other than cancellation sets Variation_Error after the message has
                // been logged and sent to the listener.
                SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse =  projectConfigProvider.updateProjectState(variationTask.getProjectName(), ProjectState.Variation_Error);
                if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
                {
                    log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), variationTask.getProjectName()));
                }
            }
        }

      /**
       * One clustering-plus-variation pass: clusters the given records at one threshold, then
       * finds variations in those clusters; exceptions from either step propagate to the caller.
       */
      VariationFinderResponse runClusteringVariationSingleThreshold(List<DataMap> dataMapList, List<String> matchingColumnDetailsList, double thresholdValue,
        SmartDQTaskListener smartDQTaskListener,  VariationExtractor variationExtractor, ClusterExtractor clusterExtractor, MatchRuleTrainerConfig matchRuleTrainerConfig)
        throws ProductEventException, TrainingException, SmartDQTaskAbruptException, IOException {
        VariationFinderResponse variationFinderResponse = null;

        // Clustering
        ClusterConfiguration clusterConfiguration = new ClusterConfiguration();
        // Only the threshold is set; every other ClusterConfiguration setting keeps the value of a
        // new instance, unlike startClusteringTask, which uses the task's own configuration.
        clusterConfiguration.setThresholdValue(thresholdValue);

        // Timing lines are written only when the static enableLogging flag is on; a new formatter
        // is built for each line.
        if(ClusterVariationAlgorithmConfiguration.enableLogging)
            log.info("clusterExtractor start time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

        ClusteredCorpus clusteredCorpus = clusterExtractor.createClusters(dataMapList, matchingColumnDetailsList, clusterConfiguration, smartDQTaskListener);

        if(ClusterVariationAlgorithmConfiguration.enableLogging)
            log.info("clusterExtractor end time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

        //Variation
        if(ClusterVariationAlgorithmConfiguration.enableLogging)
            log.info("variationExtractor start time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

        // Variations are taken from the clusters just built, so each threshold's response reflects
        // its own clustering of the same records.
        variationFinderResponse = variationExtractor.createVariations(clusteredCorpus.getData(), matchingColumnDetailsList, smartDQTaskListener, matchRuleTrainerConfig);

        if(ClusterVariationAlgorithmConfiguration.enableLogging)
            log.info("variationExtractor end time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

        return variationFinderResponse;
    }

    /**
     * Runs consolidation variation generation on the task's source and columns, then saves those
     * columns to the project and sets Consolidation_VariationComplete; no in-progress state is set
     * at the start.
     */
    private void startConsolidationVariationTask() throws ProductEventException{
        ConsolidationVariationTask consolidationVariationTask = (ConsolidationVariationTask) smartDQTask;
        long startTime, endTime;
        try {
            startTime = System.currentTimeMillis();
            List<MatchingColumnDetails> consolidationColumnDetailsList = consolidationVariationTask.getConsolidationColumnDetailsList();
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, CONSOLIDATION_VARIATION_STARTED);
            // The generator receives the source configuration, columns, listener and project name
            // and returns nothing here; this method only sequences it with the configuration
            // updates.
            consolidationVariationExtractor.generateConsolidationVariations(consolidationVariationTask.getSourceConfiguration(),
                    consolidationColumnDetailsList, smartDQTaskListener, consolidationVariationTask.getProjectName());
            // Columns are added only after generation returns, so a cancelled or failed run never
            // reaches this configuration change.
            projectConfigProvider.addColumnsConfiguration(consolidationVariationTask.getProjectName(), consolidationColumnDetailsList);
            projectConfigProvider.updateProjectState(consolidationVariationTask.getProjectName(), ProjectState.Consolidation_VariationComplete);
            smartDQTaskListener.taskStatus(TaskStatus.Completed, CONSOLIDATION_VARIATION_COMPLETED);
            endTime = System.currentTimeMillis();
            // Integer division gives whole seconds, truncated: a run of 2999 ms logs 2.
            log.debug("Time taken for Consolidation Variation task - " + (endTime - startTime) / 1000);
        }
        catch (SmartDQTaskAbruptException e) {
            smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(consolidationVariationTask.getProjectName(),
                    ProjectState.Consolidation_Variation_Cancelled);
            // On cancellation a failed state update is logged at info level, while the error path
            // logs it at error level.
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), consolidationVariationTask.getProjectName()));
            }
        } catch (Throwable e) {
            // Logs the message with the stack trace, then reports Error and sets
            // Consolidation_Variation_Error.
            log.error("Exception in generating Consolidation Variations - " + e.getMessage(), e);
            smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse =  projectConfigProvider.updateProjectState(consolidationVariationTask.getProjectName(),
                    ProjectState.Consolidation_Variation_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), consolidationVariationTask.getProjectName()));
            }
        }

    }

    /**
     * Gets records by sampling or a full read, runs clustering and variation at seven thresholds,
     * merges the sorted results with getVariationsUnion and stores the merged pairs, ending in
     * Cluster_VariationComplete, Cluster_Variation_Cancelled or Cluster_Variation_Error.
     */
    private void startClusteringVariationTask() throws ProductEventException{
        ClusteringVariationTask clusteringVariationTask = (ClusteringVariationTask) smartDQTask;
        try {
            List<MatchingColumnDetails> matchingColumnDetailsList = clusteringVariationTask.getMatchingColumnDetailsList();

                // Null or empty data is not processed; it goes to the else branch below and ends
                // as an error.
                List<DataMap> dataMapList = getData(clusteringVariationTask);
                if (dataMapList != null && (dataMapList.size() != 0)) {
                    smartDQTaskListener.taskStatus(TaskStatus.InProgress, CLUSTERING_STARTED);

                    // Seven cluster threshold values, each giving one full
                    // clustering-plus-variation pass over the same records; their order here does
                    // not decide the merge, since the results are sorted afterwards.
                    List<Double> thresholdList = new ArrayList<Double>();
                    thresholdList.add(0.05);
                    thresholdList.add(0.1);
                    thresholdList.add(0.2);
                    thresholdList.add(0.3);
                    thresholdList.add(0.4);
                    thresholdList.add(0.6);
                    thresholdList.add(0.8);

                    List<VariationFinderResponse> variationFinderResponseConfigList;
                    // Column names in the order of the details, used as the keys for every
                    // threshold pass.
                    List<String> keyList = getMatchingColumnsList(matchingColumnDetailsList);

                    variationFinderResponseConfigList = runClusteringVariationParallel(
                            clusteringVariationTask, thresholdList, dataMapList, keyList,
                            smartDQTaskListener);

                    // Sorting uses VariationFinderResponse's own ordering; getVariationsUnion
                    // reads from the end of this list and uses the first element for its final
                    // bar, so that ordering decides which results count.
                    Collections.sort(variationFinderResponseConfigList);
                    List<TaggedDataPair> taggedDataPairList = getVariationsUnion(variationFinderResponseConfigList);

                    // Only the merged and renumbered pairs are stored, not the per-threshold
                    // results.
                    variationDataStore.storeVariationData(clusteringVariationTask.getProjectName(),
                            taggedDataPairList);
                    projectConfigProvider.updateProjectState(
                            clusteringVariationTask.getProjectName(),
                            ProjectState.Cluster_VariationComplete);
                    smartDQTaskListener.taskStatus(TaskStatus.Completed,
                            CLUSTERING_VARIATION_COMPLETED);
                } else {
                    // Thrown inside the try, so the Throwable handler catches it, sends this
                    // message to the listener and sets Cluster_Variation_Error.
                    throw new RuntimeException("No data collected from sampling for clustering variation");
                }
        }
        catch (SmartDQTaskAbruptException e) {
            smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(clusteringVariationTask.getProjectName(), ProjectState.Cluster_Variation_Cancelled);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), clusteringVariationTask.getProjectName()));
            }
        }
        catch (Throwable e) {
            // Parse errors add a fixed log line; every failure here also has its stack trace
            // printed to standard error.
            if(e instanceof RecordParseException)
            {
                log.error("RecordParseException : Unable to parse the input file records");
            }
            e.printStackTrace();
            smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse =  projectConfigProvider.updateProjectState(clusteringVariationTask.getProjectName(), ProjectState.Cluster_Variation_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), clusteringVariationTask.getProjectName()));
            }
        }
    }

    /**
     * Returns the records for the clustering variation task, either as a sample or as a full read,
     * reporting sampling progress to the listener.
     */
    private List<DataMap> getData(ClusteringVariationTask clusteringVariationTask)
            throws ProjectConfigurationException, DataSourceException,
            ProductEventException, IOException, DataStoreException,
            SmartDQTaskAbruptException, RestClientException {
        List<DataMap> dataMapList;
        // With sampling on, the task's own source configuration is sampled; with it off, the
        // source configuration saved for the project is read through the data provider instead.
        if(clusteringVariationTask.isEnableSampling()) {
            // Column names in detail order become the field priority passed to the sampler.
            Set<String> fieldPriority = populateFieldPriority(clusteringVariationTask.getMatchingColumnDetailsList());
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, SAMPLING_STARTED);
            if(ClusterVariationAlgorithmConfiguration.enableLogging)
                log.info("Sampling start time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));

            dataMapList = sampler.performSampling(clusteringVariationTask.getSourceConfiguration(),
                    clusteringVariationTask.getMatchingColumnDetailsList(), smartDQTaskListener,
                    fieldPriority, clusteringVariationTask.getProjectName());

            if(ClusterVariationAlgorithmConfiguration.enableLogging)
                log.info("Sampling end time: " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, SAMPLING_COMPLETE);
        } else {
            SourceConfiguration sourceConfiguration = projectConfigProvider.getSourceConfiguration(clusteringVariationTask.getProjectName());
            dataMapList = dataProvider.getData(sourceConfiguration, clusteringVariationTask.getMatchingColumnDetailsList());
        }
        return dataMapList;
    }

    /**
     * LinkedHashSet keeps first-seen order and drops repeated names: columns Name, City, Name give
     * {Name, City}; a detail with a null column configuration throws a NullPointerException.
     */
    private Set<String> populateFieldPriority(List<MatchingColumnDetails> matchingColumnDetailsList) {
        return matchingColumnDetailsList.stream()
                .map(matchingColumnDetails -> matchingColumnDetails.getColumnConfiguration().getName())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Runs the thresholds one after another on the current thread, collecting one response per
     * threshold in list order; an exception from any pass stops the loop and propagates, so no
     * partial list is returned.
     */
    private List<VariationFinderResponse> runClusteringVariationParallel(
            ClusteringVariationTask clusteringVariationTask, List<Double> thresholdList, List<DataMap> dataMapList,
            List<String> keyList, SmartDQTaskListener smartDQTaskListener)
            throws SmartDQTaskAbruptException, TrainingException,
            ProductEventException, IOException {
        MatchRuleTrainerConfig matchRuleTrainerConfig = clusteringVariationTask.getMatchRuleTrainerConfig();

        List<VariationFinderResponse> variationFinderResponseList = new ArrayList<VariationFinderResponse>();
        for (Double threshold : thresholdList) {
            VariationFinderResponse variationFinderResponse = runClusteringVariationSingleThreshold(dataMapList, keyList, threshold,
                    smartDQTaskListener, variationExtractor, clusterExtractor, matchRuleTrainerConfig);
            variationFinderResponseList.add(variationFinderResponse);
        }
        return variationFinderResponseList;
    }

    /**
     * Adds the system non-match pairs to the user's tagged pairs, stores them, trains a match rule
     * model, extracts and optimizes the rule, trains match keys, saves key and rule, then records
     * candidate counts for the keys; no in-progress project state is set on the way.
     */
    void startTrainingTask() throws ProductEventException
    {
        TrainingTask trainingTask = (TrainingTask)smartDQTask;
        try
        {
            smartDQTaskListener.taskStatus(TaskStatus.Started, TAGGED_DATA_STORE);
            List<TaggedDataPair> systemNonMatchTaggedDataPairList = variationDataStore.getSystemNonMatchVariationData(trainingTask.getProjectName());
            List<TaggedDataPair> taggedDataPairList = trainingTask.getTaggedDataPairList();
            // Appends to the list held by the task, so that same list object is stored, trained
            // on, and used for rule optimization and match key training.
            taggedDataPairList.addAll(systemNonMatchTaggedDataPairList);
            // Stored before training starts, so the combined pairs are saved even if training
            // later fails.
            variationDataStore.storeVariationData(trainingTask.getProjectName(), taggedDataPairList);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, TRAINING_MATCH_RULE);
            // The model comes back as a string that the rule extractor parses together with the
            // project name and the same trainer config.
            String matchRuleModelAsString = matchRuleModelGenerator.trainModel(taggedDataPairList, trainingTask.getMatchRuleTrainerConfig(), smartDQTaskListener);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, TRAINING_MATCH_RULE_COMPLETE);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, EXTRACTING_MATCH_RULE);
            String matchRule = ruleExtractor.extractMatchRules(matchRuleModelAsString, trainingTask.getProjectName(), trainingTask.getMatchRuleTrainerConfig());
            MatchRuleBranchComparison matchRuleBranchComparison = new MatchRuleBranchComparison();
            // The extracted rule is tested against the same tagged pairs and replaced by the
            // optimized rule returned here.
            matchRule = matchRuleBranchComparison.getOptimizedMatchRule(matchRule, taggedDataPairList, smartDQTaskListener);

            // An empty optimized rule becomes an unchecked exception, so the Throwable handler
            // sets Training_Error and neither key nor rule is written to the project
            // configuration.
            if(matchRule.length() == 0)
            {
                throw new RuntimeException("");
            }

            // Match keys are trained on the project's stored sample; when that sample is empty,
            // the whole source saved for the project is read instead.
            List<MatchingColumnDetails> matchingColumnDetailsList = projectConfigProvider.getMatchingColumnDetails(trainingTask.getProjectName());
            List<DataMap> dataMapList = sampler.getSampleData(trainingTask.getProjectName());
            if(dataMapList.size() == 0) {
                SourceConfiguration sourceConfiguration = projectConfigProvider.getSourceConfiguration(trainingTask.getProjectName());
                dataMapList = dataProvider.getData(sourceConfiguration, matchingColumnDetailsList);
            }

            List<String> keyList = getMatchingColumnsList(matchingColumnDetailsList);
            List<MatchKeyInfo> matchKeyInfos = matchKeyModelGenerator.trainModel(dataMapList, keyList, taggedDataPairList, trainingTask.getMatchRuleTrainerConfig());
            ObjectMapper objectMapper = new ObjectMapper();
            // Match key infos are serialized to JSON with a fresh ObjectMapper and saved together
            // with the rule in one call.
            String matchKey = objectMapper.writeValueAsString(matchKeyInfos);
            projectConfigProvider.addMatchKeyAndRule(smartDQTask.getProjectName(), matchKey, matchRule);
            // Completed is reported before the average count step below, so a failure there still
            // reaches the catch and sends Error and Training_Error after the completion message.
            smartDQTaskListener.taskStatus(TaskStatus.Completed, EXTRACTING_MATCH_RULE_COMPLETED);

            // Build the average count index, then store the match keys again with their candidate counts
            SourceConfiguration sourceConfiguration = projectConfigProvider.getSourceConfiguration(trainingTask.getProjectName());
            // Receives the same matchKeyInfos list that is serialized again right after, so
            // whatever it records on those objects is what the second write carries.
            sampler.createAverageCountIndex(sourceConfiguration, matchingColumnDetailsList, smartDQTaskListener, trainingTask.getProjectName(), matchKeyInfos);
            matchKey = objectMapper.writeValueAsString(matchKeyInfos);
            projectConfigProvider.setMatchKeysCandidateCount(trainingTask.getProjectName(), matchKey, false);
        }
        catch (SmartDQTaskAbruptException e) {
            smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(trainingTask.getProjectName(), ProjectState.Training_Cancelled);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), trainingTask.getProjectName()));
            }
        }
        catch (Throwable e)
        {
            log.error(e.getMessage());
            smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(trainingTask.getProjectName(), ProjectState.Training_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), trainingTask.getProjectName()));
                log.info("Variation task cancelled");
            }
        }

    }

    /**
     * Merges the task's best-of-breed records into the stored consolidation groups, stores them,
     * trains consolidation rule models, stores the tagged features, extracts a rule and saves it
     * to the project; no project state is set on success.
     */
    void startConsolidationTrainingTask() throws ProductEventException{
        ConsolidationTrainingTask trainingTask = (ConsolidationTrainingTask) smartDQTask;
        long startTime, endTime;
        try {
            startTime = System.currentTimeMillis();
            smartDQTaskListener.taskStatus(TaskStatus.Started, CONSOLIDATION_TAGGED_DATA_STORE);
            List<ConsolidationGroup> consolidationGroups = trainingTask.getConsolidationGroups();
            // Map from collection number to the best-of-breed record of each group the task
            // carries; it is null when the task has no groups, and that null is handed to
            // ConsolidationUtil as is.
            Map<String, DataMap> collectionNumberBestOfBreedMap = getCollectionNumberBestOfBreedMap(consolidationGroups);
            List<ConsolidationGroup> consolidationGroupsIndex = consolidationVariationStore.getConsolidationVariations(trainingTask.getProjectName());
            // Records from the task's groups are added into the groups read from the store, and it
            // is this stored list that is written back and used for training.
            ConsolidationUtil.addRecordsToConsolidationGroups(collectionNumberBestOfBreedMap, consolidationGroupsIndex);
            // Cancellation is checked between stages here as well, so a cancel noticed between
            // calls ends as Consolidation_Training_Cancelled before the next store write.
            if(smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Training task cancelled");
            }
            consolidationVariationStore.storeVariationData(trainingTask.getProjectName(), consolidationGroupsIndex);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, TRAINING_CONSOLIDATION_RULE);
            Map<String, ConsolidationFeatureGroup> consolidationFeatureGroups = consolidationVariationStore.getConsolidationFeatures(trainingTask.getProjectName());
            // Two empty lists passed to trainModel and then stored, so whatever trainModel adds to
            // them is exactly what storeTaggedFeatureData saves.
            List<Map<String, Object>> taggedFeatures = new ArrayList<>();
            List<String> taggedFeatureHeaders = new ArrayList<>();
            List<MatchingColumnDetails> consolidationColumnDetails = trainingTask.getConsolidationColumnDetailsList();
            // Column configuration per consolidation column, shared by model training and rule
            // extraction.
            Map<String, ColumnConfiguration> columnSemantics = ConsolidationUtil.getColumnSemanticTypes(consolidationColumnDetails);
            Map<String, String> consolidationRuleModelMap = consolidationRuleModelGenerator.
                    trainModel(consolidationGroupsIndex, consolidationFeatureGroups, trainingTask.getConsolidationRuleTrainerConfig(),
                            smartDQTaskListener, taggedFeatures, taggedFeatureHeaders, columnSemantics);
            if(smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Training task cancelled");
            }
            consolidationVariationStore.storeTaggedFeatureData(trainingTask.getProjectName(), taggedFeatures, taggedFeatureHeaders);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, TRAINING_CONSOLIDATION_RULE_COMPLETE);
            smartDQTaskListener.taskStatus(TaskStatus.InProgress, EXTRACTING_CONSOLIDATION_RULE);
            if(smartDQTaskListener.isCancelled()) {
                throw new SmartDQTaskAbruptException("Training task cancelled");
            }
            String consolidationRuleJson = bobRuleExtractor.extractConsolidationRules(consolidationRuleModelMap, columnSemantics, smartDQTaskListener, trainingTask.getProjectName());
            // A null rule skips saving, yet the task still reports Completed.
            if(consolidationRuleJson != null){
                projectConfigProvider.addConsolidationRule(trainingTask.getProjectName(), consolidationRuleJson);
            }
            smartDQTaskListener.taskStatus(TaskStatus.Completed, EXTRACTING_CONSOLIDATION_RULE_COMPLETED);
            endTime = System.currentTimeMillis();
            log.debug("Time taken for Consolidation training task - " + (endTime - startTime) / 1000);
        }
        catch (SmartDQTaskAbruptException e) {
            smartDQTaskListener.taskStatus(TaskStatus.Cancelled, e.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(trainingTask.getProjectName(), ProjectState.Consolidation_Training_Cancelled);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), trainingTask.getProjectName()));
            }
        }
        catch(BobRuleExtractionException be){
            // Rule extraction failures report Error and set Consolidation_Training_Error without
            // logging the exception; a failed state update is logged at info level.
            smartDQTaskListener.taskStatus(TaskStatus.Error, be.getMessage());
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(trainingTask.getProjectName(), ProjectState.Consolidation_Training_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), trainingTask.getProjectName()));
            }
        }
        catch (Throwable e)
        {
            // Stack trace goes to standard error and the message to the log before Error is
            // reported.
            e.printStackTrace();
            log.error(e.getMessage());
            smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(trainingTask.getProjectName(), ProjectState.Consolidation_Training_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), trainingTask.getProjectName()));
            }
        }
    }

    /**
     * Merges up to three results read from the end of the sorted list: the last result adds its
     * pairs up to its per-category cap, each earlier one adds only categories not yet seen,
     * duplicates are removed, late categories with too few pairs are dropped, and ids are
     * renumbered from 0. An empty input gives an empty list.
     */
    private List<TaggedDataPair> getVariationsUnion(List<VariationFinderResponse> variationFinderResponseConfigList) {
        List<TaggedDataPair> taggedDataPairList = new ArrayList<>();
        Map<String, Integer> variationsUnionCount = new LinkedHashMap<>();
        Map<String, Integer> newVariations = new LinkedHashMap<>();
        HashSet<String> ignoreSet = new LinkedHashSet<>();
        ignoreSet.add("AACA");
        ignoreSet.add("BBCA");
        ignoreSet.add("BCCA");
        ignoreSet.add("CABA");
        ignoreSet.add("CCAB");
        ignoreSet.add("CBCA");
        ignoreSet.add("ACBA");
        ignoreSet.add("CAAA");
        ignoreSet.add("ABCB");
        ignoreSet.add("ACAA");

        // min(size, NUM_TOP_VAR_BUCKETS): seven results give 3, two results give 2, and an empty
        // list gives 0, so the loop is skipped.
        int numTopVarBuckets = variationFinderResponseConfigList.size() > NUM_TOP_VAR_BUCKETS ?
                NUM_TOP_VAR_BUCKETS : variationFinderResponseConfigList.size();
        int currentRecordId = 0;
        for (int k = 0; k < numTopVarBuckets; k++) {
            // k = 0 reads the last element of the sorted list, k = 1 the one before it, k = 2 the
            // one before that.
            VariationFinderResponse currentVariationFinderResponse = variationFinderResponseConfigList.get(
                    variationFinderResponseConfigList.size() - (k + 1));
            List<TaggedDataPair> currentTaggedDataPairList = currentVariationFinderResponse.getVariationsList();
            Map<String, Integer> currentVariationsUnionCount = new LinkedHashMap<>();
            for (TaggedDataPair taggedDataPair : currentTaggedDataPairList) {
                String variationBucket = taggedDataPair.getCategory();

                // variationsUnionCount counts a category over every pair read so far, kept or not;
                // currentVariationsUnionCount counts it in this result only, so the two are equal
                // exactly when the category did not appear in an earlier result.
                if (variationsUnionCount.containsKey(variationBucket)) {
                    variationsUnionCount.put(variationBucket, variationsUnionCount.get(variationBucket) + 1);
                    if (currentVariationsUnionCount.containsKey(variationBucket)) {
                        currentVariationsUnionCount.put(variationBucket, currentVariationsUnionCount.get(variationBucket) + 1);
                    } else {
                        currentVariationsUnionCount.put(variationBucket, 1);
                    }
                } else {
                    variationsUnionCount.put(variationBucket, 1);
                    currentVariationsUnionCount.put(variationBucket, 1);
                }

                // Strict less-than keeps at most max - 1 pairs per category from one result: with
                // a max of 5 and seven pairs of one category at k = 0, the counts run 1 to 7 and
                // only the first four pairs are kept.
                if (variationsUnionCount.get(variationBucket) < currentVariationFinderResponse.getMaxVariationsSingleBucket()) {
                    // From the second result on, a category already seen in an earlier result is
                    // skipped entirely, so later results only add categories the earlier ones
                    // lacked.
                    if( (k != 0 && variationsUnionCount.get(variationBucket).equals(currentVariationsUnionCount.get(variationBucket)) ) || (k == 0) ) {
                        // Ids set here follow insertion order but are overwritten in the final
                        // loop.
                        currentRecordId++;
                        taggedDataPair.setId(currentRecordId);
                        taggedDataPairList.add(taggedDataPair);

                        // newVariations counts kept pairs per category that first appeared after
                        // the last sorted result; categories from that result never enter it.
                        if (k != 0) {
                            if (newVariations.containsKey(variationBucket)) {
                                newVariations.put(variationBucket, newVariations.get(variationBucket) + 1);
                            } else {
                                newVariations.put(variationBucket, 1);
                            }

                        }
                    }
                }
            }
        }

        // Duplicate pairs, by TaggedDataPair equality, are dropped; the list rebuilt from the set
        // does not keep insertion order.
        HashSet<TaggedDataPair> uniqueVariationsList = (HashSet<TaggedDataPair>) taggedDataPairList.stream()
                .collect(Collectors.toSet());
        taggedDataPairList = uniqueVariationsList.stream().collect(Collectors.toList());

        List<TaggedDataPair> finalTaggedDataPairList = new ArrayList<>();
        int categoryId = 0;
        for (TaggedDataPair taggedDataPair : taggedDataPairList) {
            String variationBucket = taggedDataPair.getCategory();
            if (newVariations.containsKey(variationBucket)) {
                // A late category survives only with enough kept pairs; the bar uses the first
                // element of the sorted list, not the one read first: a max of 30 gives 30 / 1.5 =
                // 20, so 12 pairs drop the category and 20 keep it. Categories from the last
                // sorted result never enter newVariations, so they pass.
                if ((newVariations.get(variationBucket)) >= variationFinderResponseConfigList.get(0).getMaxVariationsSingleBucket()/1.5) {
                    // Ids restart at 0 and count only the pairs kept in the final list.
                    taggedDataPair.setId(categoryId);
                    finalTaggedDataPairList.add(taggedDataPair);
                    categoryId += 1;
                }
            } else {
                taggedDataPair.setId(categoryId);
                finalTaggedDataPairList.add(taggedDataPair);
                categoryId += 1;
            }
        }
        return finalTaggedDataPairList;
    }

    /**
     * Returns null, not an empty map, when the groups are null or empty; a repeated collection
     * number keeps the record of the last such group.
     */
    private Map<String, DataMap> getCollectionNumberBestOfBreedMap(List<ConsolidationGroup> consolidationGroups){
        Map<String, DataMap> collectionNumberBestOfBreedMap = null;
        if(consolidationGroups != null && consolidationGroups.size() > 0) {
            collectionNumberBestOfBreedMap = new HashMap<>();
            for (ConsolidationGroup consolidationGroup : consolidationGroups) {
                collectionNumberBestOfBreedMap.put(consolidationGroup.getCollectionNumber(),
                        consolidationGroup.getBestOfBreedRecord());
            }
        }
        return collectionNumberBestOfBreedMap;
    }

    /**
     * Sets Profiling_In_Progress, asks the extraction manager for insights on the task's source,
     * and saves them with ProfilingComplete; a null result is handled as a cancellation and an
     * exception as an error.
     */
    private void startProfilingTask() throws ProductEventException {
        ProfilingInsightsTask profilingInsightsTask = (ProfilingInsightsTask) smartDQTask;
        try {
            projectConfigProvider.updateProjectState(profilingInsightsTask.getProjectName(), ProjectState.Profiling_In_Progress);
            smartDQTaskListener.taskStatus(TaskStatus.Started, PROFILING_STARTED);

          // Nested map returned by the extraction manager; the runner only checks it for null and
          // passes it on unchanged.
          Map<String, Map<String,Map<String,Map<String,Float>>>> profilingInsights = profilingInsightsExtractionManager.getProfilingInsights(profilingInsightsTask.getProjectName(),
                    profilingInsightsTask.getSourceConfiguration(), smartDQTaskListener);

          if(profilingInsights != null)
          {
            //Add profiling insights to project configuration
            projectConfigProvider.addProfilingInsights(profilingInsightsTask.getProjectName(), profilingInsights);
            // Completed is sent before ProfilingComplete is saved, and the response of that state
            // update is not checked.
            smartDQTaskListener.taskStatus(TaskStatus.Completed, PROFILING_COMPLETED);
            projectConfigProvider.updateProjectState(profilingInsightsTask.getProjectName(), ProjectState.ProfilingComplete);
          }
          else
          {
            // Cancelled is reported with an empty message, and Profiling_Cancelled is set.
            smartDQTaskListener.taskStatus(TaskStatus.Cancelled, "");
            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(profilingInsightsTask.getProjectName(), ProjectState.Profiling_Cancelled);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
              log.info(String.format(smartDQConfigPersistenceResponse.getDetail(), profilingInsightsTask.getProjectName()));
            }
          }
        }
        catch (Exception e)
        {
            // Only Exception is caught here, so an Error thrown during profiling leaves run
            // without setting Profiling_Error.
            log.error(e.getMessage());
            smartDQTaskListener.taskStatus(TaskStatus.Error, e.getMessage());

            SmartDQConfigPersistenceResponse smartDQConfigPersistenceResponse = projectConfigProvider.updateProjectState(profilingInsightsTask.getProjectName(), ProjectState.Profiling_Error);
            if(smartDQConfigPersistenceResponse != SmartDQConfigPersistenceResponse.Success)
            {
                log.error(String.format(smartDQConfigPersistenceResponse.getDetail(), profilingInsightsTask.getProjectName()));
            }
        }
    }

        /**
         * Keeps the detail order and any repeated names, unlike populateFieldPriority; an empty
         * list gives an empty list and a null list throws.
         */
        private List<String> getMatchingColumnsList(List<MatchingColumnDetails> matchingColumnDetailsList) {
            List<String> matchingColumnsList = new ArrayList<>();
            for (MatchingColumnDetails matchingColumnDetails : matchingColumnDetailsList) {
                matchingColumnsList.add(matchingColumnDetails.getColumnConfiguration().getName());
            }
            return matchingColumnsList;
        }

        @Override
        public void run() {
            try
            {
                // The first matching instanceof decides which pipeline runs; a type with no branch
                // would do nothing, though submitSmartDQTask already rejects such types.
                if (smartDQTask instanceof ClusteringTask) {
                    startClusteringTask();
                }
                else if (smartDQTask instanceof ProfilingInsightsTask) {
                    startProfilingTask();
                }
                else if (smartDQTask instanceof VariationTask) {
                    startVariationTask();
                }
                else if (smartDQTask instanceof TrainingTask) {
                    startTrainingTask();
                }
                else if(smartDQTask instanceof ClusteringVariationTask) {
                    startClusteringVariationTask();
                }
                else if(smartDQTask instanceof ConsolidationVariationTask) {
                    startConsolidationVariationTask();
                }
                else if(smartDQTask instanceof ConsolidationTrainingTask) {
                    startConsolidationTrainingTask();
                }
            }
            catch (ProductEventException e)
            {
                // Each start method catches everything from its main work itself, so a
                // ProductEventException reaching here comes from a listener call made inside one
                // of their catch blocks.
                log.error(e.getMessage());
            }
        }
    }
}
