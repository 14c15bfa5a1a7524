package com.pb.spectrum.smartdq.consolidation.ruleExtraction;

import com.g1.component.consolidation.IfExpression;

/**
 * Pairs an IF expression with its score so a list of them can be sorted by score.
 */
public class ScoreIfExpression implements Comparable<ScoreIfExpression> {
	public double totalScore;
	public IfExpression ifExpression;

	public ScoreIfExpression(double totalScore, IfExpression ifExpression) {
		super();
		this.totalScore = totalScore;
		this.ifExpression = ifExpression;
	}

	/**
	 * Each score is truncated to a multiple of 0.001, e.g. 1.2345 and 1.2341 both give 1234 and
	 * compare equal.
	 */
	@Override
	public int compareTo(ScoreIfExpression scoreIfExp) {
		// Ascending order of score, compared at a precision of 0.001
		return Long.compare((long) (this.totalScore * 1000.0), (long) (scoreIfExp.totalScore * 1000.0));
	}

}
