/*
 * Checks project configuration kept in project files under smartdq/projects, through beans fetched
 * by name from the test host. A project state and a match rule written through the providers are
 * read back together with the project type. Writing or reading a match rule for a project with no
 * file throws DataStoreException.
 */
package com.pb.spectrum.smartdq.matching.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.ProjectState;
import com.pb.spectrum.smartdq.matching.common.ProjectType;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;
import com.pb.spectrum.smartdq.matching.config.api.ProjectConfigProvider;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.store.MatchRuleStore;

/**
 * Project configuration in project files, read and written through the module's providers.
 */
public class ProjectConfigurationTest {
	/**
	 * Both providers come from the test host by bean name, so the test runs against the module's
	 * wired implementations rather than new instances.
	 */
	ProjectConfigProvider provider = TestHost.bean("SmartDQ.ProjectConfigProvider", ProjectConfigProvider.class);
	MatchRuleStore matchRuleStore = TestHost.bean("SmartDQ.MatchRuleStore", MatchRuleStore.class);

	@Test
	public void writesAreReadBackFromTheProjectFile() throws Exception {
		// Seeds the project with only a name and a type; it has no state or match rule until the
		// two writes below.
		TestHost.file("smartdq/projects/config.json", "{\"projectName\":\"config\",\"projectType\":\"Matching\"}");

		provider.updateProjectState("config", ProjectState.Training);
		matchRuleStore.storeMatchRule("config", "{\"name\":\"config\"}");

		// Reading after both writes checks that the match rule write kept the state written before
		// it and the type from the seeded file.
		SmartDQProjectEntity project = provider.getSDQProjectEntity("config");
		assertEquals(ProjectType.Matching, project.getProjectType());
		assertEquals(ProjectState.Training, project.getProjectState());
		assertEquals("{\"name\":\"config\"}", matchRuleStore.getMatchRule("config"));
	}

	@Test
	public void anUnknownProjectFailsWritesAndReads() {
		// No file exists for project ghost, so the write fails with a message naming the project.
		// The read then fails too, rather than giving null or an empty rule.
		DataStoreException failedWrite = assertThrows(DataStoreException.class, () -> matchRuleStore.storeMatchRule("ghost", "{}"));

		assertEquals("Configuration of project ghost could not be saved", failedWrite.getMessage());
		assertThrows(DataStoreException.class, () -> matchRuleStore.getMatchRule("ghost"));
	}
}
