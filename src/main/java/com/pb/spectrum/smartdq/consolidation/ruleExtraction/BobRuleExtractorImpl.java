/*
 * Turns graph text, parsed by GraphParser into nodes and edges, into consolidation rules.
 * extractConsolidationRule sorts the edge keys with RuleComparator, builds a RuleTree rooted at
 * node "0", and lets the injected RuleBuilder produce scored IF expressions; these are then sorted
 * by score and deduplicated into a ConsolidationRules. extractConsolidationRules runs this for
 * each target column with one shared BobRuleTrainerConfig, merges every IF expression into a
 * BestOfBreedEntity and returns it as JSON. extractBobRules does the same for a single model.
 * ruleBuilder and objectMapper must be set through their setters before any extraction call.
 */
package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.component.consolidation.ConsolidationRules;
import com.g1.component.consolidation.IfExpression;
import com.g1.component.datasight.BestOfBreed.rulesRepository.BestOfBreedEntity;
import com.paypal.digraph.parser.GraphEdge;
import com.paypal.digraph.parser.GraphNode;
import com.paypal.digraph.parser.GraphParser;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleComparator;
import com.pb.spectrum.smartdq.common.ruleExtraction.RuleTree;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class BobRuleExtractorImpl.
 */
public class BobRuleExtractorImpl implements BobRuleExtractor {

  /**
   * Constants
   */
  private static final Log LOG = LogFactory.getLog(BobRuleExtractorImpl.class);
  /**
   * Key of the parsed graph node used as the tree root; if the graph has no node with this id, the
   * root starts with a null node.
   */
  private static final String ROOT_KEY = "0";
  /**
   * Injected dependencies
   */
  protected RuleBuilder ruleBuilder;
  /**
   * Used for the returned JSON, for debug logging and for reading JSON; convertJsonToObject
   * changes its settings, and that change stays for every later use.
   */
  protected ObjectMapper objectMapper;

  /**
   * @param ruleBuilder the ruleBuilder to set
   */
  public void setRuleBuilder(RuleBuilder ruleBuilder) {
    this.ruleBuilder = ruleBuilder;
  }

  /**
   * @param objectMapper the objectMapper to set
   */
  public void setObjectMapper(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  /**
   * Returns the merged rules of all target columns as one JSON entity, or throws when no column
   * yields an IF expression, e.g. when every model text is empty.
   */
  @Override
  public String extractConsolidationRules(Map<String, String> consolidationRuleModelMap,
                                          Map<String, ColumnConfiguration> columnSemantics, SmartDQTaskListener smartDQTaskListener, String projectId)
      throws BobRuleExtractionException, SmartDQTaskAbruptException {
    // Holds one entry per target column; an entry is null when that column's model text is empty,
    // and getConsolidationRules skips such entries.
    List<ConsolidationRules> consolidationRuleList = new ArrayList<ConsolidationRules>();

    // One config object is passed to every column's extraction; below, only targetColumnName is
    // reassigned for each column.
    BobRuleTrainerConfig bobRuleTrainerConfig = new BobRuleTrainerConfig();
    bobRuleTrainerConfig.setProjectId(projectId);
    // Records, for each input column name, whether it is numeric, so the rule builder sees the
    // data types of all columns.
    for (Map.Entry<String, ColumnConfiguration> columnSemantic : columnSemantics.entrySet()) {
      // Cancellation raises SmartDQTaskAbruptException rather than BobRuleExtractionException, so
      // callers can tell it apart from an extraction error.
      if (smartDQTaskListener.isCancelled()) {
        throw new SmartDQTaskAbruptException("Training task cancelled");
      }
      String columnName = columnSemantic.getKey();
      ColumnConfiguration columnConfig = columnSemantic.getValue();
      boolean isNumeric = columnConfig.isNumeric();
      bobRuleTrainerConfig.inputFieldsDataType.put(columnName, isNumeric);
    }

    for (Map.Entry<String, String> entry : consolidationRuleModelMap.entrySet()) {
      if (smartDQTaskListener.isCancelled()) {
        throw new SmartDQTaskAbruptException("Training task cancelled");
      }

      LOG.info("Extracting BobRule for target column: " + entry.getKey());
      bobRuleTrainerConfig.targetColumnName = entry.getKey();
      // The rule name is the column key plus "Rule", e.g. "city" gives "cityRule".
      consolidationRuleList.add(extractConsolidationRule(entry.getValue(), entry.getKey() + "Rule", bobRuleTrainerConfig));
    }

    //Prepare bob entity object and return JSON string
    BestOfBreedEntity bestOfBreedEntity = getBobRuleEntityObject(consolidationRuleList, "");
    // getBobRuleEntityObject always builds an entity, so in practice this test fails only when the
    // merged rules hold no IF expression.
    if (bestOfBreedEntity != null && bestOfBreedEntity.getBestOfBreedRules() != null && bestOfBreedEntity.getBestOfBreedRules().getIfExpression() != null && !bestOfBreedEntity.getBestOfBreedRules().getIfExpression().isEmpty()) {
      //Convert bob entity object to JSON string
      String bobRuleJson = convertObjectToJsonString(bestOfBreedEntity);
      return bobRuleJson;
    } else {
      throw new BobRuleExtractionException("Failed to extract Consolidation Rule");
    }
  }

  /**
   * Unlike extractConsolidationRules, empty model text is not an error here: the null rule is
   * skipped and the JSON of an entity with no IF expressions is returned. Any exception is wrapped
   * with its cause.
   */
  @Override
  public String extractBobRules(String modelViz, String ruleName, BobRuleTrainerConfig bobRuleTrainerConfig)
      throws BobRuleExtractionException {

    try {
      List<ConsolidationRules> consolidationRuleList = new ArrayList<ConsolidationRules>();
      //Extract Bob rules
      ConsolidationRules consolidationRule = extractConsolidationRule(modelViz, ruleName, bobRuleTrainerConfig);
      consolidationRuleList.add(consolidationRule);

      //Prepare bob entity object and return JSON string
      BestOfBreedEntity bestOfBreedEntity = getBobRuleEntityObject(consolidationRuleList, "");

      //Convert bob entity object to JSON string
      String bobRulesJson = objectMapper.writeValueAsString(bestOfBreedEntity);
      LOG.debug("Extracted rules from given content");

      //Print bob rules to logger
      LOG.debug("Extracted rules from given content:\n");
      // The full JSON is written only at debug level.
      LOG.debug(bobRulesJson);
      LOG.debug("\n");
      return bobRulesJson;
    } catch (Exception e) {
      throw new BobRuleExtractionException(e);
    }
  }

  /**
   * Returns null for null or empty text without parsing. Errors from parsing and tree building
   * happen before the try block, so they are not wrapped in BobRuleExtractionException.
   */
  @Override
  public ConsolidationRules extractConsolidationRule(String modelViz, String ruleName, BobRuleTrainerConfig bobRuleTrainerConfig)
          throws BobRuleExtractionException {
    ConsolidationRules consolidationRules = null;
    LOG.debug("Extracting rules from given content");
    if (modelViz == null || modelViz.isEmpty()) {
      LOG.debug("Input is empty string. Please check the input.");
      return consolidationRules;
    }

    // getBytes uses the platform default charset.
    GraphParser parser = createGraphParser(modelViz);
    Map<String, GraphNode> nodes = parser.getNodes();
    Map<String, GraphEdge> edges = parser.getEdges();

    // Add edges to list
    Set<String> allEdges = edges.keySet();
    // The key set is copied into a list because a set cannot be sorted in place.
    List<String> allEdgesList = new ArrayList<String>(allEdges);

    // Sort edges
    Collections.sort(allEdgesList, RuleComparator.edgesComparator);

    RuleTree root = initializeTreeNode(nodes);

    // Attaches the remaining nodes below the root by following the edges in their sorted order.
    root = RuleTree.populateTree(nodes, edges, allEdgesList, root);

    try {
      // The walk starts at depth 0 with an empty path; buildBobRule fills ifExpressionList with
      // scored expressions.
      List<List<Object>> path = new ArrayList<List<Object>>();
      List<ScoreIfExpression> ifExpressionList = new ArrayList<ScoreIfExpression>();

      //reset indexes in rule builder
      ruleBuilder.setIndex();

      // Build the scored IF expressions from the rule tree
      ruleBuilder.buildBobRule(root, path, 0, ifExpressionList, bobRuleTrainerConfig);
      // Collect the IF expressions into a ConsolidationRules object
      consolidationRules = getConsolidationRule(ifExpressionList);

      // Convert ConsolidationRules object to JSON string for logging
      String rulesJson = objectMapper.writeValueAsString(consolidationRules);
      LOG.debug("Extracted rules from given content");

      LOG.debug("Extracted rules from given content:\n");
      LOG.debug(rulesJson);
      LOG.debug("\n");
      return consolidationRules;
    } catch (Exception e) {
      // The stack trace is printed, and the exception is rethrown with its cause kept.
      e.printStackTrace();
      throw new BobRuleExtractionException(e);
    }
  }

  /**
   * @param nodesList
   * @param ruleName
   * @return
   * @throws BobRuleExtractionException
   */
  private BestOfBreedEntity getBobRuleEntityObject(final List<ConsolidationRules> nodesList, final String ruleName)
      throws BobRuleExtractionException {
    // Both callers pass an empty name. Template rules are null, so Jackson writes the literal null
    // as their JSON.
    BestOfBreedEntity bestOfBreedEntity = new BestOfBreedEntity();
    bestOfBreedEntity.setName(ruleName);

    final ConsolidationRules bestOfBreedRules = getConsolidationRules(nodesList);

    bestOfBreedEntity.setTemplateRules(null);
    bestOfBreedEntity.setBestOfBreedRules(bestOfBreedRules);
    bestOfBreedEntity.setTemplateRulesAsJson(convertObjectToJsonString(bestOfBreedEntity
        .getTemplateRules()));
    bestOfBreedEntity.setBestOfBreedRulesAsJson(convertObjectToJsonString(bestOfBreedEntity
        .getBestOfBreedRules()));
    bestOfBreedEntity.setCreatedBy("admin");

    // Creation and last-edit times are the same millisecond timestamp.
    long creationTime = new Date().getTime();
    bestOfBreedEntity.setCreatedOn(creationTime);
    bestOfBreedEntity.setLastEdited(creationTime);
    return bestOfBreedEntity;
  }

  /**
   * @param nodesList
   * @return
   */
  private ConsolidationRules getConsolidationRules(List<ConsolidationRules> nodesList) {

    // Appends IF expressions in list order, so the first column's rules come first; unlike
    // getConsolidationRule, it keeps duplicates that appear in different models.
    ConsolidationRules bestOfBreedRules = new ConsolidationRules();
    for (ConsolidationRules consolidationRule : nodesList) {
      // Empty models yield no rules
      if (consolidationRule == null) {
        continue;
      }
      List<IfExpression> ifExpressionList = consolidationRule.getIfExpression();
      for (IfExpression ifExpression : ifExpressionList) {
        bestOfBreedRules.addIfExpression(ifExpression);
      }
    }
    return bestOfBreedRules;
  }

  //Build consolidation rules from the scored IF expressions, skipping duplicates
  private ConsolidationRules getConsolidationRule(List<ScoreIfExpression> scoreIfExpressionList) {
    // Collections.sort is stable and sorts the caller's list in place, so expressions whose scores
    // match to 0.001 keep their build order. Example: A at 0.5, B at 0.2, A at 0.5 sorts to B, A,
    // A, and the result is B then A; each duplicate keeps its lowest-scored place.
    ConsolidationRules consolidationRules = new ConsolidationRules();

    //Sort based on ascending order of score
    Collections.sort(scoreIfExpressionList);

    //Add each distinct IF expression once
    for (ScoreIfExpression scoreIfExpression : scoreIfExpressionList) {
      // contains relies on IfExpression equality and scans the whole list, so the cost grows with
      // the square of the number of expressions.
      if (!consolidationRules.getIfExpression().contains(scoreIfExpression.ifExpression)) {
        consolidationRules.addIfExpression(scoreIfExpression.ifExpression);
      }
    }

    return consolidationRules;
  }

  /**
   * Convert shared component json object to json string.
   *
   * @param object
   * @return json string
   * @throws BobRuleExtractionException
   */
  public <T> String convertObjectToJsonString(T object) throws BobRuleExtractionException {

    // create a StringWriter for writing the Json object to string
    StringWriter strWr = new StringWriter();

    try {
      // Only the IOException message is passed on; the cause is not attached.
      objectMapper.writeValue(strWr, object);
    } catch (IOException e) {
      e.printStackTrace();
      throw new BobRuleExtractionException(e.getMessage());
    }

    return strWr.toString();

  }

  /**
   * Convert json string to an object of the given class.
   *
   * @param jsonString
   * @param targetClass
   * @return the object, or null if the json string is null
   * @throws JsonProcessingException
   */
  public <T> T convertJsonToObject(String jsonString, Class<T> targetClass)
          throws JsonProcessingException {

    // Null input returns null without touching the mapper. Enabling the feature lets a lone JSON
    // value be read where an array or collection is expected.
    if (null != jsonString) {
      objectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
      return objectMapper.readValue(jsonString, targetClass);
    }
    return null;
  }

  /**
   * Initialize tree node.
   *
   * @param nodes the nodes
   * @return the rule tree
   */
  private RuleTree initializeTreeNode(Map<String, GraphNode> nodes) {
    // Only the root is set here; its children stay null until populateTree fills them.
    RuleTree root = new RuleTree();
    root.node = nodes.get(ROOT_KEY);
    root.left = null;
    root.right = null;
    return root;
  }

  /**
   * Creates the graph parser.
   */
  private GraphParser createGraphParser(String data) {
    // getBytes uses the platform default charset.
    InputStream stream = new ByteArrayInputStream(data.getBytes());
    GraphParser parser = new GraphParser(stream);
    return parser;
  }
}
