package com.pb.spectrum.smartdq.matching.matchkey;

/**
 * Figures of a match key over the source: the average number of records that share a key value.
 */
public class MatchKeyStats {
	private float averageCandidateCount;

	public float getAverageCandidateCount() {
		return averageCandidateCount;
	}

	public void setAverageCandidateCount(float averageCandidateCount) {
		this.averageCandidateCount = averageCandidateCount;
	}
}
