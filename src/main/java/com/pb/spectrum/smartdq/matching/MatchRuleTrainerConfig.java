/*
 * Groups five column-keyed maps of training settings. Each map is a plain reference that is set
 * and read as is, with no default, so it stays null until its setter runs. Nothing here ties the
 * maps together, so which columns appear in each is up to the callers that fill them.
 */
package com.pb.spectrum.smartdq.matching;

import java.util.Map;

import com.pb.spectrum.smartdq.matching.common.DataImputationType;

/**
 * Per-column training settings, keyed by column name: how missing values count, the dummy values
 * that stand in for them, and the semantic type.
 */
public class MatchRuleTrainerConfig {
	/**
	 * Per column, whether a missing value counts as NullAsMatch or NullAsNonMatch.
	 */
	private Map<String, DataImputationType> dataImputationType;
	private Map<String, String> dummyDataMatchImputation;
	/**
	 * Kept apart from the second non-match map; both are keyed by column, like every map here.
	 */
	private Map<String, String> dummyDataNonMatchImputation1;
	private Map<String, String> dummyDataNonMatchImputation2;
	/**
	 * Semantic types are held as strings, not as an enum, so any name passes through unchecked.
	 */
	private Map<String, String> semanticTypeInformation;

	public Map<String, DataImputationType> getDataImputationType() {
		return dataImputationType;
	}

	/**
	 * Stores the caller's map itself; changes the caller makes afterwards show through the getter.
	 */
	public void setDataImputationType(Map<String, DataImputationType> dataImputationType) {
		this.dataImputationType = dataImputationType;
	}

	public Map<String, String> getDummyDataMatchImputation() {
		return dummyDataMatchImputation;
	}

	public void setDummyDataMatchImputation(Map<String, String> dummyDataMatchImputation) {
		this.dummyDataMatchImputation = dummyDataMatchImputation;
	}

	public Map<String, String> getDummyDataNonMatchImputation1() {
		return dummyDataNonMatchImputation1;
	}

	public void setDummyDataNonMatchImputation1(Map<String, String> dummyDataNonMatchImputation1) {
		this.dummyDataNonMatchImputation1 = dummyDataNonMatchImputation1;
	}

	public Map<String, String> getDummyDataNonMatchImputation2() {
		return dummyDataNonMatchImputation2;
	}

	public void setDummyDataNonMatchImputation2(Map<String, String> dummyDataNonMatchImputation2) {
		this.dummyDataNonMatchImputation2 = dummyDataNonMatchImputation2;
	}

	public Map<String, String> getSemanticTypeInformation() {
		return semanticTypeInformation;
	}

	public void setSemanticTypeInformation(Map<String, String> semanticTypeInformation) {
		this.semanticTypeInformation = semanticTypeInformation;
	}
}
