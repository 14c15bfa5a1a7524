/*
 * Holds the inputs a consolidation training task needs: the project name, the trainer
 * configuration, the column details and the consolidation groups. The constructor turns each
 * incoming tagged group into a ConsolidationGroup. Each group's string-map records and its
 * best-of-breed record become DataMap objects, so readers get ready-to-use groups through the
 * getters. All state is set once in the constructor, and no setters are shown. The task name is
 * always the fixed value "Training".
 */
package com.pb.spectrum.smartdq.consolidation.taskmanagement.tasks;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroup;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationGroupTagged;
import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConsolidationTrainingTask implements SmartDQTask {

	private List<ConsolidationGroup> consolidationGroups;
	private ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig;
	private List<MatchingColumnDetails> consolidationColumnDetailsList;
	private String projectName;

	
	private static final String TRAINING_TASK_NAME = "Training";
	
	public ConsolidationTrainingTask(String projectName,List<ConsolidationGroupTagged> consolidationGroupsTagged,
			ConsolidationRuleTrainerConfig consolidationRuleTrainerConfig, List<MatchingColumnDetails> consolidationColumnDetailsList) {
		this.consolidationRuleTrainerConfig=consolidationRuleTrainerConfig;
		// Conversion happens eagerly, during construction. The tagged list must be non-null,
		// because the enhanced for loop over a null list throws a NullPointerException.
		this.consolidationGroups=getTaggedConsolidationGroups( consolidationGroupsTagged ); 
		this.projectName=projectName;
		this.consolidationColumnDetailsList=consolidationColumnDetailsList;
	}

	/**
	 * Produces one ConsolidationGroup per tagged group, in input order. An empty input gives an
	 * empty list. For example, two tagged groups holding three and one records yield two groups
	 * with three and one DataMap records.
	 */
	private List<ConsolidationGroup> getTaggedConsolidationGroups( List<ConsolidationGroupTagged> consolidationGroupsTagged)
	{
		// A single factory instance is reused to create every DataMap built in this conversion.
		DataMapFactory factory=new DefaultDataMapFactory();
		List<ConsolidationGroup> consolidationGroups=new ArrayList<ConsolidationGroup>();
		for(ConsolidationGroupTagged consolidationGroupTagged:consolidationGroupsTagged)
		{
			ConsolidationGroup consolidationGroup= new ConsolidationGroup();
			List<DataMap> recordMaps = new ArrayList<DataMap>();
			List<Map<String,String>> records=consolidationGroupTagged.getRecords();
			for(Map<String,String> record:records)
			{
				DataMap recordMap=factory.create(record);
				recordMaps.add(recordMap);
			}
			// The converted records keep the order in which getRecords returned them.
			consolidationGroup.setRecords(recordMaps);
			consolidationGroup.setCollectionNumber( consolidationGroupTagged.getCollectionNumber());
			
			// The best-of-breed record is converted separately and stored on its own field. It is
			// not added to the group's record list.
			Map<String,String> bobRecord=	consolidationGroupTagged.getBestOfBreedRecord();
			DataMap bobMap=factory.create(bobRecord);
			consolidationGroup.setBestOfBreedRecord(bobMap);
			consolidationGroups.add(consolidationGroup);
		}
		
		return consolidationGroups;
	}
	
	
	
	public List<ConsolidationGroup> getConsolidationGroups() {
		return consolidationGroups;
	}
	public ConsolidationRuleTrainerConfig getConsolidationRuleTrainerConfig() {
		return consolidationRuleTrainerConfig;
	}
	@Override
	public String getTaskName() {
		// Returns the fixed constant, so every instance reports the same task name.
		return TRAINING_TASK_NAME;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}
	public List<MatchingColumnDetails> getConsolidationColumnDetailsList() {
		return consolidationColumnDetailsList;
	}

}
