/*
 * Carries a task's id, name, status and message as a serializable bean with plain accessors.
 */
package com.pb.spectrum.smartdq.matching.common;

import java.io.Serializable;

/**
 * The latest status of a task, dispatched by its listener and kept by task id.
 */
public class SmartDQTaskStatusEvent implements Serializable {
	/**
	 * A fixed serial version keeps serialized events readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	private String taskId;
	private String taskName;
	/**
	 * Null until set.
	 */
	private TaskStatus taskStatus;
	/**
	 * Free text, with no format imposed here.
	 */
	private String message;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public TaskStatus getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(TaskStatus taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
