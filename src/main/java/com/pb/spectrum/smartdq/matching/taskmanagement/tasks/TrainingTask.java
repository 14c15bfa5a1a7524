/*
 * Carries the tagged data pairs and trainer config for a training job under a project name. All
 * three values are fixed by the constructor because no setters exist, and getTaskName always
 * returns "Training".
 */
package com.pb.spectrum.smartdq.matching.taskmanagement.tasks;

import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

public class TrainingTask implements SmartDQTask
{
	private List< TaggedDataPair > taggedDataPairList;
	private MatchRuleTrainerConfig matchRuleTrainerConfig;
    private String projectName;
	
	private static final String TRAINING_TASK_NAME="Training";
	/**
	 * Arguments are stored without null checks, and the list is kept by reference rather than
	 * copied, so later changes to it show through getTaggedDataPairList.
	 */
	public TrainingTask(String projectName,List< TaggedDataPair > taggedDataPairList,MatchRuleTrainerConfig matchRuleTrainerConfig)
	{
		this.matchRuleTrainerConfig=matchRuleTrainerConfig;
		this.taggedDataPairList=taggedDataPairList;
        this.projectName = projectName;
	}
	public List<TaggedDataPair> getTaggedDataPairList() {
		return taggedDataPairList;
	}
	public MatchRuleTrainerConfig getMatchRuleTrainerConfig() {
		return matchRuleTrainerConfig;
	}
	@Override
	public String getTaskName() {
		return TRAINING_TASK_NAME;
	}

    @Override
    public String getProjectName() {
        return projectName;
    }
}
