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
	 * Truncation makes scores closer than 0.001 equal, e.g. 1.2345 vs 1.2341 gives 0.4, which
	 * becomes 0.
	 */
	@Override
	public int compareTo(ScoreIfExpression scoreIfExp) {
		// Ascending order of score, compared at a precision of 0.001
		return (int) (this.totalScore * 1000.0 - scoreIfExp.totalScore * 1000.0);
	}

}
