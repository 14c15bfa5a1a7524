package com.pb.spectrum.smartdq.matching.profilingintegration;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.profilingintegration.ProfilingInsightsExtractionManagerImpl.ProfilingTaskObserver;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link ProductEventListener} used by {@link ProfilingInsightsExtractionManagerImpl}
 *
 * This component listens onto the {@link ProductEventManager} for the completion of the {@link ProfilingTaskEvent}. On
 * receiving this event the profiling output is relayed to the owner
 * of the profiling task via the {@link ProfilingTaskObserver}.
 */
public class ProfilingInsightsEventListener implements ProductEventListener {

  private            ProductEventManager                             productEventManager;
  /**
   * Both maps are keyed by the data analysis run id that the submission returned. Entries in
   * profilingInsights are never removed here, so a result stays readable after the first read.
   */
  private            Map<Long, ProfilingTaskObserver>              observers     = new HashMap<>();
  private            Map<Long, Map<String, Map<String, Map<String, Map<String, Float>>>>> profilingInsights = new HashMap<>();

  public void setProductEventManager(ProductEventManager productEventManager) {
    this.productEventManager = productEventManager;
  }

  /**
   * setProductEventManager must run first, or registration fails on a null manager.
   */
  public void initialize() {
    productEventManager.registerListener(ProfilingTaskEvent.class, this);
  }

  /**
   * A completion that arrived before its observer has its output stored already, so the observer is
   * released at once.
   */
  public synchronized void addObserver(Long observerID, ProfilingTaskObserver observer) {
    if (profilingInsights.containsKey(observerID)) {
      observer.notifyObserver();
    } else {
      observers.put(observerID, observer);
    }
  }

  @Override
  public synchronized void handleEvent(Serializable serializable) {
    // Other event types are ignored. A completion whose run id has no registered observer yet is
    // stored for addObserver.
    if(serializable instanceof ProfilingTaskEvent) {
      ProfilingTaskEvent profilingTaskEvent = (ProfilingTaskEvent) serializable;
      ProfilingTaskObserver profilingTaskObserver = observers.get(profilingTaskEvent.getDataAnalysisRunId());
      if(profilingTaskObserver != null) {
        // The observer is removed before notifying, so a repeated event for the same id is ignored
        // and the first output stays.
        observers.remove(profilingTaskEvent.getDataAnalysisRunId());
        Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsight = profilingTaskEvent.getDataAnalysis();
        // The output is stored before notifying, so the waiting owner can read it as soon as it
        // wakes.
        profilingInsights.put(profilingTaskEvent.getDataAnalysisRunId(), profilingInsight);
        profilingTaskObserver.notifyObserver();
      } else {
        profilingInsights.putIfAbsent(profilingTaskEvent.getDataAnalysisRunId(), profilingTaskEvent.getDataAnalysis());
      }
    }
  }

  /**
   * Throws TrainingException when no output was stored for the id, for example when the completion
   * event never arrived.
   */
  public synchronized Map<String, Map<String, Map<String, Map<String, Float>>>> getProfilingInsight(long requestId)
      throws TrainingException {
    Map<String, Map<String, Map<String, Map<String, Float>>>> profilingInsight =  profilingInsights.get(requestId);
    if(profilingInsight == null) {
      throw new TrainingException(String.format("No results for the task id %s exists", requestId));
    }
    return profilingInsight;
  }

}
