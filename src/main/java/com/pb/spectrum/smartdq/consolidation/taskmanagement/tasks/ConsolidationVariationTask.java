/*
 * Carries the inputs for a consolidation variation task: the project name, the source
 * configuration, the column details and the trainer configuration. Unlike the training task, it
 * holds a source configuration rather than prepared groups. Its trainer configuration can also be
 * replaced after construction through the setter. The source configuration, the column list and
 * the project name match the arguments of generateConsolidationVariations, which takes a task
 * listener besides these.
 */
package com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks;

import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTask;

import java.util.List;

public class ConsolidationVariationTask implements SmartDQTask{

	private SourceConfiguration sourceConfiguration;
	private List<MatchingColumnDetails> consolidationColumnDetailsList;
	private String projectName;
	private ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig;
	
	@Override
	public String getProjectName() {
		return projectName;
	}
	public SourceConfiguration getSourceConfiguration() {
		return sourceConfiguration;
	}
	public List<MatchingColumnDetails> getConsolidationColumnDetailsList() {
		return consolidationColumnDetailsList;
	}	
	/**
	 * This fixed name is what getTaskName reports for every variation task.
	 */
	private static final String CONSOLIDATION_VARIATION_TASK_NAME = "ConsolidationVariation";
	
	public ConsolidationVariationTask( String projectName,
			SourceConfiguration sourceConfiguration,
			List<MatchingColumnDetails> consolidationColumnDetailsList,
			ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig 
			) {
		
		this.projectName = projectName;
		this.sourceConfiguration = sourceConfiguration;
		this.consolidationColumnDetailsList = consolidationColumnDetailsList;
		this.consolidationRuleTrainerConfig =consolidationRuleTrainerConfig;
	}

	@Override
	public String getTaskName() {
		return CONSOLIDATION_VARIATION_TASK_NAME;
	}
	public ConsolidationRuleTrainerConfig getConsolidationRuleTrainerConfig() {
		return consolidationRuleTrainerConfig;
	}
	/**
	 * The trainer configuration is the only field that can change after construction. The other
	 * fields stay as the constructor set them.
	 */
	public void setConsolidationRuleTrainerConfig(
			ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig) {
		this.consolidationRuleTrainerConfig = consolidationRuleTrainerConfig;
	}

}
