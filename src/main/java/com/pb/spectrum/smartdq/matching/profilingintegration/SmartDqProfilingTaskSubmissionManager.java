package com.pb.spectrum.smartdq.matching.profilingintegration;

import com.pb.spectrum.profiling.api.ProfilingTask;
import com.pb.spectrum.profiling.api.ProfilingTaskService;

/**
 * Hands profiling tasks to the host's profiling service.
 */
public class SmartDqProfilingTaskSubmissionManager {
  private ProfilingTaskService profilingTaskService;

  public void setProfilingTaskService(ProfilingTaskService profilingTaskService) {
    this.profilingTaskService = profilingTaskService;
  }

  /**
   * Returns the run id that the completion event will carry.
   */
  public long submitProfilingTask(ProfilingTask profilingTask) {
    return profilingTaskService.submit(profilingTask);
  }
}
