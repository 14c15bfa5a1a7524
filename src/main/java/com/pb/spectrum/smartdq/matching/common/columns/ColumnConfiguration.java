/*
 * Describes one column as a bean with plain accessors; only dataImputationType has a non-default
 * starting value, and the three flags start false.
 */
package com.pb.spectrum.smartdq.matching.common.columns;

import com.pb.spectrum.smartdq.matching.common.DataImputationType;

/**
 * A column of a project: its name and semantic type, how missing values count, and the
 * consolidation flags (numeric, categorical, merge).
 */
public class ColumnConfiguration {
	private String name;
	/**
	 * Kept as a string, not an enum, so any name is accepted.
	 */
	private String semanticType;
	/**
	 * A new column counts missing values as non-matches until set; the setter can still store
	 * null.
	 */
	private DataImputationType dataImputationType = DataImputationType.NullAsNonMatch;
	private boolean numeric;
	private boolean categorical;
	/**
	 * The flags are independent booleans; nothing here stops numeric and categorical from both
	 * being true.
	 */
	private boolean merge;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSemanticType() {
		return semanticType;
	}

	public void setSemanticType(String semanticType) {
		this.semanticType = semanticType;
	}

	public DataImputationType getDataImputationType() {
		return dataImputationType;
	}

	public void setDataImputationType(DataImputationType dataImputationType) {
		this.dataImputationType = dataImputationType;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public void setNumeric(boolean numeric) {
		this.numeric = numeric;
	}

	public boolean isCategorical() {
		return categorical;
	}

	public void setCategorical(boolean categorical) {
		this.categorical = categorical;
	}

	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}
}
