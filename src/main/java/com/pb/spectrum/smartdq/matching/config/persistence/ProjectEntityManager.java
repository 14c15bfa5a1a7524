/*
 * Stores project entities and the consolidation settings as pretty-printed JSON files under one
 * configuration folder, converting each with a single Jackson ObjectMapper. Every method that
 * touches a file is synchronized on the instance. ProjectConfigProviderImpl locks the same
 * instance around its load, change and save, so all file access through one manager runs one call
 * at a time. Failures surface as ProjectConfigurationException, except the consolidation write,
 * which throws UncheckedIOException.
 */
package com.pb.spectrum.smartdq.matching.config.persistence;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.smartdq.consolidation.common.SmartDQConsolidationConfiguration;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

/**
 * Keeps each project as one JSON file, projects/NAME.json, and the consolidation settings as
 * consolidation.json, in the folder smartdq.config.dir (default ${g1.server.modules.dir}/smartdq).
 * A project exists when its file exists.
 */
public class ProjectEntityManager {
	private static final String PROJECTS = "projects";
	private static final String CONSOLIDATION_CONFIGURATION = "consolidation.json";
	private final ObjectMapper objectMapper = new ObjectMapper();
	private File directory = new File(System.getProperty("smartdq.config.dir", System.getProperty("g1.server.modules.dir") + "/smartdq"));

	/**
	 * Affects every later call, because each path is built from this field at call time.
	 */
	public void setDirectory(String directory) {
		this.directory = new File(directory);
	}

	public synchronized SmartDQProjectEntity getSDQProjectEntity(String projectName) throws ProjectConfigurationException {
		File projectFile = getProjectFile(projectName);
		// isFile is false both for a missing path and for a folder named NAME.json, and either
		// case reports the project as nonexistent.
		if (!projectFile.isFile()) {
			throw new ProjectConfigurationException(String.format("Project %s does not exist", projectName));
		}
		try {
			return objectMapper.readValue(projectFile, SmartDQProjectEntity.class);
		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	public synchronized void saveSDQProjectEntity(SmartDQProjectEntity smartDQProjectEntity) throws ProjectConfigurationException {
		try {
			// The file name comes from the entity's own project name, so saving an entity under a
			// new name writes a new file. No folder is created here, so if the projects folder is
			// missing, the failed write surfaces as ProjectConfigurationException.
			objectMapper.writerWithDefaultPrettyPrinter().writeValue(getProjectFile(smartDQProjectEntity.getProjectName()), smartDQProjectEntity);
		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	public synchronized List<SmartDQProjectEntity> listSDQProjectEntities() throws ProjectConfigurationException {
		List<SmartDQProjectEntity> smartDQProjectEntities = new ArrayList<>();
		File[] projectFiles = new File(directory, PROJECTS).listFiles((folder, name) -> name.endsWith(".json"));
		// listFiles returns null when the projects folder is missing or cannot be read, which
		// gives an empty list rather than an error.
		if (projectFiles != null) {
			for (File projectFile : projectFiles) {
				String fileName = projectFile.getName();
				// Strips the extension, so "sales.json" gives "sales", and loads through
				// getSDQProjectEntity; that nested synchronized call reuses the lock this thread
				// already holds.
				smartDQProjectEntities.add(getSDQProjectEntity(fileName.substring(0, fileName.length() - ".json".length())));
			}
		}
		return smartDQProjectEntities;
	}

	/**
	 * Returns null while no settings were stored.
	 */
	public synchronized SmartDQConsolidationConfiguration getConsolidationConfig() throws ProjectConfigurationException {
		File configurationFile = new File(directory, CONSOLIDATION_CONFIGURATION);
		if (!configurationFile.isFile()) {
			return null;
		}
		try {
			return objectMapper.readValue(configurationFile, SmartDQConsolidationConfiguration.class);
		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	public synchronized void setConsolidationConfiguration(SmartDQConsolidationConfiguration consolidationConfiguration) {
		try {
			// Creates the folder and any missing parents, so the first save works even when
			// nothing has created the folder yet.
			directory.mkdirs();
			objectMapper.writerWithDefaultPrettyPrinter().writeValue(new File(directory, CONSOLIDATION_CONFIGURATION), consolidationConfiguration);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private File getProjectFile(String projectName) {
		return new File(new File(directory, PROJECTS), projectName + ".json");
	}
}
