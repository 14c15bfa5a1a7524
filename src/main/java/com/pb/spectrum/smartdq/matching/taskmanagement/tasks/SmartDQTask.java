package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

/**
 * A job the task runner runs for a project.
 */
public interface SmartDQTask {
	String getTaskName();

	String getProjectName();
}
