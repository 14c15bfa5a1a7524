package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.g1.component.consolidation.ConsolidationRules;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.util.Map;

/**
 * The Interface BobRuleExtractor.
 */
public interface BobRuleExtractor {

  /**
   * Extract consolidation rules.
   *
   * @param consolidationRuleModelMap
   * @param columnSemantics
   * @param smartDQTaskListener
   * @param projectId
   * @return
   * @throws BobRuleExtractionException the Smart DQ exception
   */
  public String extractConsolidationRules(Map<String, String> consolidationRuleModelMap,
                                          Map<String, ColumnConfiguration> columnSemantics,
                                          SmartDQTaskListener smartDQTaskListener,
                                          String projectId)
      throws BobRuleExtractionException, SmartDQTaskAbruptException;

  /**
   * Extract Bob rules.
   *
   * @param modelViz
   * @param modelName
   * @param bobRuleTrainerConfig
   * @return
   * @throws BobRuleExtractionException
   */
  public String extractBobRules(String modelViz, String modelName,
                                BobRuleTrainerConfig bobRuleTrainerConfig)
      throws BobRuleExtractionException;


  /**
   * Extract consolidation rule.
   *
   * @param modelViz
   * @param modelName
   * @param bobRuleTrainerConfig
   * @return
   * @throws BobRuleExtractionException
   */
  public ConsolidationRules extractConsolidationRule(String modelViz, String modelName,
                                                     BobRuleTrainerConfig bobRuleTrainerConfig)
      throws BobRuleExtractionException;

}
