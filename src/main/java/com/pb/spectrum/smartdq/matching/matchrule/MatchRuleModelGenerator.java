/*
 * Turns the tagged pairs into a feature matrix and passes it to ConsolidationDecisionTreeTrainer.
 * The columns are the keys of the configuration's imputation-type map, and each column is scored
 * with every algorithm in AlgorithmList after imputedValues replaces missing values with the
 * configured dummies. Only pairs tagged Match (label 1) or NonMatch (label 0) become rows.
 * Cancellation is checked before each pair, and progress is reported through the listener.
 */
package com.pb.spectrum.smartdq.matching.matchrule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.g1.cdq.common.algorithm.MatchAlgorithm;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.consolidation.rule.ConsolidationDecisionTreeTrainer;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.TasksConstants;
import com.pb.spectrum.smartdq.matching.common.AlgorithmList;
import com.pb.spectrum.smartdq.matching.common.DataImputationType;
import com.pb.spectrum.smartdq.matching.common.Prediction;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

/**
 * Trains a decision tree that tells Match from NonMatch pairs by the algorithm scores of their
 * columns, and returns it as Graphviz DOT text. A feature is named COLUMN_ALGORITHM.
 */
public class MatchRuleModelGenerator {
	public String trainModel(List<TaggedDataPair> taggedDataPairList, MatchRuleTrainerConfig matchRuleTrainerConfig, SmartDQTaskListener smartDQTaskListener)
			throws SmartDQTaskAbruptException, ProductEventException, UnsupportedEncodingException {
		List<String> columns = new ArrayList<>(matchRuleTrainerConfig.getDataImputationType().keySet());
		List<String> featureHeaders = new ArrayList<>();
		for (String column : columns) {
			// The header order here walks the map's keys, and the row fill below walks its values.
			// Feature k of a row therefore lines up with header k only while the map iterates keys
			// and values in the same order. For example, 2 columns and 3 algorithms give 6
			// headers, with all 3 of the first column before those of the second.
			for (String algorithmName : AlgorithmList.algoNameToAlgoInstanceMap.keySet()) {
				featureHeaders.add(column + "_" + algorithmName);
			}
		}
		List<double[]> features = new ArrayList<>();
		List<Integer> labels = new ArrayList<>();
		int pairsDone = 0;
		for (TaggedDataPair taggedDataPair : taggedDataPairList) {
			if (smartDQTaskListener.isCancelled()) {
				throw new SmartDQTaskAbruptException(TasksConstants.TRAINING_TASK_CANCELLED);
			}
			// The count is taken before the skip, so undecided pairs still advance progress, and
			// the percentage is the position in the whole list.
			pairsDone++;
			Prediction prediction = taggedDataPair.getFinalPrediction();
			if (prediction != Prediction.Match && prediction != Prediction.NonMatch) {
				continue;
			}
			double[] row = new double[featureHeaders.size()];
			int feature = 0;
			for (String column : columns) {
				String[] values = imputedValues(taggedDataPair, column, matchRuleTrainerConfig);
				for (MatchAlgorithm algorithm : AlgorithmList.algoNameToAlgoInstanceMap.values()) {
					row[feature++] = algorithm.compare(values[0], values[1]);
				}
			}
			features.add(row);
			labels.add(prediction == Prediction.Match ? 1 : 0);
			// Progress is reported only when the 100th, 200th and so on pair is itself a Match or
			// NonMatch, because undecided pairs leave the loop earlier. With 250 pairs, pair 100
			// reports 100*100/250 = 40% and pair 200 reports 80%, using integer division.
			if (pairsDone % 100 == 0) {
				smartDQTaskListener.taskStatus(TaskStatus.InProgress,
						String.format(TasksConstants.TRAINING_PROGRESS, (100 * pairsDone / taggedDataPairList.size()) + "%"));
			}
		}
		return new ConsolidationDecisionTreeTrainer().trainModel(features.toArray(new double[0][]),
				labels.stream().mapToInt(Integer::intValue).toArray(), featureHeaders);
	}

	/**
	 * A missing value on either side makes both sides the column's dummy values: the match value
	 * for NullAsMatch, two different non-match values otherwise.
	 */
	private String[] imputedValues(TaggedDataPair taggedDataPair, String column, MatchRuleTrainerConfig matchRuleTrainerConfig) {
		// String.valueOf turns an absent column into "null", which is in NULL_VALUES, so an absent
		// key counts as a missing value.
		String first = String.valueOf(taggedDataPair.getTaggedData1().get(column));
		String second = String.valueOf(taggedDataPair.getTaggedData2().get(column));
		List<String> nullValues = Arrays.asList(ModelTrainerConstants.NULL_VALUES);
		if (nullValues.contains(first) || nullValues.contains(second)) {
			Map<String, DataImputationType> dataImputationTypes = matchRuleTrainerConfig.getDataImputationType();
			if (dataImputationTypes.get(column) == DataImputationType.NullAsMatch) {
				String dummy = matchRuleTrainerConfig.getDummyDataMatchImputation().get(column);
				return new String[] { dummy, dummy };
			}
			return new String[] { matchRuleTrainerConfig.getDummyDataNonMatchImputation1().get(column),
					matchRuleTrainerConfig.getDummyDataNonMatchImputation2().get(column) };
		}
		return new String[] { first, second };
	}
}
