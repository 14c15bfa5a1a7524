package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.g1.component.consolidation.expressionevaluator.BatchExpression;

public class ScoreBatchExpression implements Comparable<ScoreBatchExpression> {
	public double totalScore;
	public BatchExpression condition;

	/**
	 * Scores are scaled by 1000 and truncated, so 2.0004 and 2.0 compare equal (0.4 becomes 0).
	 */
	@Override
	public int compareTo(ScoreBatchExpression scoreBatchExp) {
		// Ascending order of score, compared at a precision of 0.001
		return (int) (this.totalScore * 1000.0 - scoreBatchExp.totalScore * 1000.0);
	}
}
