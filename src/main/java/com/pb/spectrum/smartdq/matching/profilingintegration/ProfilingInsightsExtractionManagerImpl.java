/*
 * Turns a SmartDQ source configuration into a primitive semantic profiling task, submits it, and
 * blocks the calling thread until the run finishes or is cancelled. getProfilingInsights builds
 * the task, raises the flag of a new ProfilingTaskObserver, submits the task, then registers the
 * observer with ProfilingInsightsEventListener under the returned request id. The listener lowers
 * the flag when the completion event arrives. The waiting thread polls that flag and then reads
 * the stored analysis back from the listener by the same request id.
 */
package com.pb.spectrum.smartdq.matching.profilingintegration;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.profiling.api.ConnectionSourceConfig;
import com.pb.spectrum.profiling.api.FileSourceConfig;
import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskType;
import com.pb.spectrum.profiling.api.Table;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceType;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of {@link ProfilingInsightsExtractionManager}
 * It takes in the smart dq form of the source config information and creates the profiling task.
 *
 * Before submitting the task, it creates the {@link ProfilingTaskObserver}
 * instance. This instance is used by the component to notify to the owner (this component) that profiling is complete.
 * After submitting the {@link ProfilingTask}, the implementation registers an observer of type
 * {@link ProfilingTaskObserver} onto {@link ProfilingInsightsEventListener}.
 *
 * Once the profiling is complete, the {@link ProfilingInsightsEventListener} notifies the observer and
 * the profiling output is fetched from it.
 */
public class ProfilingInsightsExtractionManagerImpl implements ProfilingInsightsExtractionManager {
  private ProfilingInsightsEventListener profilingInsightsEventListener;
  private SmartDqProfilingTaskSubmissionManager smartDqProfilingTaskSubmissionManager;


  /**
   * An observer which is responsible for notifying the owner about completion of profiling.
   * The owner component uses this notification to fetch profiling output
   */
  public class ProfilingTaskObserver {
    /**
     * Raised by the polling thread and cleared by whichever thread delivers the event, so an
     * AtomicBoolean keeps the change visible across threads; true means the caller is still
     * waiting.
     */
    AtomicBoolean acquired = new AtomicBoolean(false);

    void acquire() {
      acquired.set(true);
    }

    public void notifyObserver() {
      acquired.set(false);
    }

    boolean isAcquired() {
      return acquired.get();
    }
  }

  public void setSmartDqProfilingTaskSubmissionManager(SmartDqProfilingTaskSubmissionManager smartDqProfilingTaskSubmissionManager) {
    this.smartDqProfilingTaskSubmissionManager = smartDqProfilingTaskSubmissionManager;
  }

  public void setProfilingInsightsEventListener(ProfilingInsightsEventListener profilingInsightsEventListener) {
    this.profilingInsightsEventListener = profilingInsightsEventListener;
  }

  @Override
  public Map<String, Map<String, Map<String, Map<String, Float>>>> getProfilingInsights(String projectName, SourceConfiguration sourceConfiguration, SmartDQTaskListener smartDQTaskListener)
          throws TrainingException {
    ProfilingTask profilingTask = createProfilingTask(sourceConfiguration);
    ProfilingTaskObserver profilingTaskObserver = new ProfilingTaskObserver();
    boolean isCancelled = false;
    try {
      // The flag is raised before submission and registration, so a completion delivered at any
      // point afterwards clears it instead of being overwritten. This includes a completion the
      // listener stored before addObserver ran.
      profilingTaskObserver.acquire();
      long requestId = smartDqProfilingTaskSubmissionManager.submitProfilingTask(profilingTask);
      profilingInsightsEventListener.addObserver(requestId, profilingTaskObserver);
      // Polls every 2 seconds. The completion check comes before the cancel check, so a run that
      // finished and was cancelled in the same interval still returns its result. An interrupted
      // sleep leaves through the catch and becomes a TrainingException.
      while(true) {
        Thread.sleep(2000);
        if (!profilingTaskObserver.isAcquired()) {
          break;
        }
        if (smartDQTaskListener.isCancelled()) {
          // On cancellation the task status is reported as Cancelled and the method returns null
          // instead of insights, so callers must handle a null result.
          smartDQTaskListener.taskStatus(TaskStatus.Cancelled,"Semantic type detection cancelled");
          isCancelled = true;
          break;
        }
      }
      if (!isCancelled) {
        profilingTaskObserver.notifyObserver();
        // getProfilingInsight throws TrainingException if the listener holds nothing for
        // requestId, and the catch below wraps it in another TrainingException.
        return profilingInsightsEventListener.getProfilingInsight(requestId);
      } else {
        return null;
      }
    }catch (Exception e) {
      profilingTaskObserver.notifyObserver();
      throw new TrainingException(e);
    }
  }

  /**
   * Builds a task over a single table. Only SourceType.file is treated as a file; any other type
   * is cast to ConnectionSourceConfiguration, so the caller must pass the matching subclass. Both
   * branches request PrimitiveSemanticAnalysis.
   */
  private ProfilingTask createProfilingTask(SourceConfiguration sourceConfiguration) {
    ProfilingTask profilingTask = new ProfilingTask();
    if (sourceConfiguration.getSourceType().equals(SourceType.file)) {
      FileSourceConfiguration fileSourceConfiguration = (FileSourceConfiguration) sourceConfiguration;
      List<Table> profilingTableList = new ArrayList<>();
      Table profilingTable = new Table();
      profilingTable.setColumns(fileSourceConfiguration.getFields());
      profilingTable.setTableProperties(fileSourceConfiguration.getFileConfigurationProperties());
      profilingTableList.add(profilingTable);
      profilingTable.setName(fileSourceConfiguration.getFileName());
      FileSourceConfig fileSourceConfig = new FileSourceConfig();
      fileSourceConfig.setTables(profilingTableList);
      Map<String, Map<String, String>> fileNameToOptions = new HashMap<>();
      // The file configuration properties serve twice: as the table's properties and as the
      // options for this file. The options are keyed by the file name, which is also the table
      // name set above.
      fileNameToOptions.put(fileSourceConfiguration.getFileName(), fileSourceConfiguration.getFileConfigurationProperties());
      fileSourceConfig.setFileNameToOptions(fileNameToOptions);
      fileSourceConfig.setDataSource(fileSourceConfiguration.getFilePath());
      profilingTask.addType(ProfilingTaskType.PrimitiveSemanticAnalysis);
      profilingTask.setSourceConfig(fileSourceConfig);
    }
    else {
      ConnectionSourceConfiguration connectionSourceConfiguration = (ConnectionSourceConfiguration) sourceConfiguration;
      List<Table> profilingTableList = new ArrayList<>();
      Table profilingTable = new Table();
      profilingTable.setName(connectionSourceConfiguration.getTableName());
      profilingTable.setColumns(connectionSourceConfiguration.getFields());
      // Table properties for a connection come from the entry stored under "tableProperties" in
      // the source's properties map.
      profilingTable.setTableProperties((Map<String, String>) connectionSourceConfiguration.getProperties().get("tableProperties"));
      profilingTableList.add(profilingTable);
      ConnectionSourceConfig connectionSourceConfig = new ConnectionSourceConfig();
      connectionSourceConfig.setDataSourceInfo(new DataSourceInfo(connectionSourceConfiguration.getConnectionName(), connectionSourceConfiguration.getConnectionType()));
      connectionSourceConfig.setTables(profilingTableList);
      profilingTask.addType(ProfilingTaskType.PrimitiveSemanticAnalysis);
      profilingTask.setSourceConfig(connectionSourceConfig);
    }
    return profilingTask;
  }
}
