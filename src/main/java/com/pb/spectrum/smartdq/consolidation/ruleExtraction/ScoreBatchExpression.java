package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.g1.component.consolidation.expressionevaluator.BatchExpression;

public class ScoreBatchExpression implements Comparable<ScoreBatchExpression> {
	public double totalScore;
	public BatchExpression condition;

	/**
	 * Each score is scaled by 1000 and truncated, so 2.0004 and 2.0 compare equal (both give 2000).
	 */
	@Override
	public int compareTo(ScoreBatchExpression scoreBatchExp) {
		// Ascending order of score, compared at a precision of 0.001
		return Long.compare((long) (this.totalScore * 1000.0), (long) (scoreBatchExp.totalScore * 1000.0));
	}
}
