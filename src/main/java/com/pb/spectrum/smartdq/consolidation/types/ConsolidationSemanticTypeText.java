/*
 * Wraps a value as text, turning null or blank input into a null value, so empty and missing
 * inputs compare equal.
 */
package com.pb.spectrum.smartdq.consolidation.types;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * A text value; blank input holds null. Values compare by content.
 */
public class ConsolidationSemanticTypeText implements ConsolidationSemanticType<String> {
	private String value;

	public ConsolidationSemanticTypeText(Object value) {
		// Uses toString of any object, so the number 5 becomes "5". Whitespace-only input counts
		// as blank, and other text is kept untrimmed.
		this.value = value == null || StringUtils.isBlank(value.toString()) ? null : value.toString();
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		// Stores the given string as is, even if blank, unlike the constructor.
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ConsolidationSemanticTypeText && Objects.equals(value, ((ConsolidationSemanticTypeText) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
