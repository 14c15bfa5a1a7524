package com.pb.spectrum.smartdq.consolidation.types;

import java.util.Objects;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * A numeric value: a number, or text that reads as one, as a Double; anything else holds null.
 * Values compare by content.
 */
public class ConsolidationSemanticTypeNumeric implements ConsolidationSemanticType<Double> {
	private Double value;

	public ConsolidationSemanticTypeNumeric(Object value) {
		if (value instanceof Number) {
			this.value = ((Number) value).doubleValue();
		} else if (value != null && NumberUtils.isCreatable(value.toString().trim())) {
			this.value = NumberUtils.createDouble(value.toString().trim());
		}
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ConsolidationSemanticTypeNumeric && Objects.equals(value, ((ConsolidationSemanticTypeNumeric) other).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}
}
