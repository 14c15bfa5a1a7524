package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import java.io.Serializable;

/**
 * Asks that a project's tasks be cancelled, or, with removed set, reports that a task has seen the
 * cancellation.
 */
public class SmartDQTaskCancellationEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String projectName;
	private boolean removed;
	private boolean cancelled;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
