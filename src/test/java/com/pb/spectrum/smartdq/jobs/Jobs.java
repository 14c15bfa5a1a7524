/*
 * Shared helpers for the job tests in this package: looking up providers from TestHost, writing
 * CSV sources and project JSON files under DIR, and waiting for tasks. Each job call returns a
 * task id at once. completes and await poll getTaskStatus every 200 ms for up to 240 s, so a test
 * must wait through them before reading a job's results.
 */
package com.pb.spectrum.smartdq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;
import com.pb.spectrum.smartdq.matching.runtime.api.OfflineProcessProvider;

/**
 * Test helper for the jobs: the providers of the started module, project files, and waiting for
 * tasks.
 */
final class Jobs {
	/**
	 * One Jackson mapper, used to write project files and to unquote task ids.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * A header plus 24 rows: 8 cities, with 3 spellings of one person in each. Rows come in threes
	 * by city, and MatchingJobsTest relies on that when it pairs row i with row i + 3.
	 */
	static final String PEOPLE = "NAME,CITY\n" + String.join("\n",
			"John Smith,Boston", "Jon Smith,Boston", "John Smyth,Bostn", "Mary Jones,Denver", "Mary Jnes,Denver",
			"Marie Jones,Denver", "Peter Parker,Austin", "Peter Parkr,Austin", "Pete Parker,Austin", "Linda Brown,Seattle",
			"Linda Browne,Seattle", "Lynda Brown,Seattle", "Carlos Diaz,Miami", "Carlos Dias,Miami", "Karlos Diaz,Miami",
			"Susan Clark,Chicago", "Susan Clarke,Chicago", "Suzan Clark,Chicago", "Robert King,Phoenix", "Robert Kng,Phoenix",
			"Bob King,Phoenix", "Alice Wong,Portland", "Alice Wang,Portland", "Alise Wong,Portland") + "\n";

	private Jobs() {
	}

	static OfflineProcessProvider offline() {
		// Looked up again on every call, so each call gets whatever bean the host holds at that
		// moment.
		return TestHost.bean("SmartDQ.OfflineProcessProvider", OfflineProcessProvider.class);
	}

	static ProjectConfigProvider config() {
		return TestHost.bean("SmartDQ.ProjectConfigProvider", ProjectConfigProvider.class);
	}

	static FileSourceConfiguration fileSource(String name, String content) throws Exception {
		File file = TestHost.file(name, content);
		FileSourceConfiguration source = new FileSourceConfiguration();
		source.setFilePath(file.getPath());
		source.setFileName(file.getName());
		// Field names come from the header, the text before the first newline split on commas.
		// Content with no newline makes indexOf return -1, and substring throws.
		source.setFields(List.of(content.substring(0, content.indexOf('\n')).split(",")));
		return source;
	}

	/**
	 * Writes the project file, as a person or the host's UI does.
	 */
	static void project(SmartDQProjectEntity project) throws Exception {
		// The file name is the project name plus ".json". Writing again replaces the project, as
		// ExceptionJobsTest does after editing the entity.
		MAPPER.writeValue(new File(TestHost.DIR, "smartdq/projects/" + project.getProjectName() + ".json"), project);
	}

	static SmartDQProjectEntity project(String name, ProjectType projectType, SourceConfiguration source, List<MatchingColumnDetails> columns) throws Exception {
		// Returns the entity so a caller can change it and write it again with project(project).
		SmartDQProjectEntity project = new SmartDQProjectEntity();
		project.setProjectName(name);
		project.setProjectType(projectType);
		project.setSourceConfiguration(source);
		project.setMatchingColumnDetails(columns);
		project(project);
		return project;
	}

	static void completes(String taskId) throws Exception {
		SmartDQTaskStatusEvent status = await(taskId);
		// The task's own message becomes the assertion message, so an Error status shows why the
		// job failed.
		assertEquals(status.getMessage(), TaskStatus.Completed, status.getTaskStatus());
	}

	static SmartDQTaskStatusEvent await(String taskId) throws Exception {
		// The deadline is 240_000 ms, or four minutes from the first poll.
		long end = System.currentTimeMillis() + 240_000;
		while (System.currentTimeMillis() < end) {
			SmartDQTaskStatusEvent status = offline().getTaskStatus(taskId);
			TaskStatus taskStatus = status.getTaskStatus();
			// Any state other than these three counts as still running, and polling goes on.
			if (taskStatus == TaskStatus.Completed || taskStatus == TaskStatus.Error || taskStatus == TaskStatus.Cancelled) {
				return status;
			}
			Thread.sleep(200);
		}
		// fail throws AssertionError, so null is never returned.
		fail("Task " + taskId + " did not end");
		return null;
	}
}
