package com.g1.component.consolidation;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Stand-in for the host's consolidation action: which field of the chosen record builds which
 * field of the best-of-breed record.
 */
public class Action {
	private String buildFromField;
	private String buildToField;
	private String buildFromDataType;

	public String getBuildFromField() {
		return buildFromField;
	}

	public void setBuildFromField(String buildFromField) {
		this.buildFromField = buildFromField;
	}

	public String getBuildToField() {
		return buildToField;
	}

	public void setBuildToField(String buildToField) {
		this.buildToField = buildToField;
	}

	public String getBuildFromDataType() {
		return buildFromDataType;
	}

	public void setBuildFromDataType(String buildFromDataType) {
		this.buildFromDataType = buildFromDataType;
	}

	@Override
	public boolean equals(Object other) {
		return EqualsBuilder.reflectionEquals(this, other);
	}

	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
}
