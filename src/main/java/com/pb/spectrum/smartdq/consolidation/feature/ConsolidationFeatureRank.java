/*
 * Scores each numeric value by where it sits in a column's range: 1 at the maximum, 0 at the
 * minimum and 0.5 in between. load reads every entry as a number, widens the shared min and max
 * through evaluateValue, then scores each non-blank entry into featureList for getDeviation.
 * evaluateValues lets callers widen the same bounds from plain numbers. getFeatureMap adds the raw
 * number beside the score.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureHandler;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureTypes;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeNumeric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ConsolidationFeatureRank.
 */
public class ConsolidationFeatureRank implements ConsolidationFeature {

	/**
	 * Null means "not set", and load does not reset these, so repeated loads only widen the range.
	 */
	private Double maxValue;
	private Double minValue; 
	private List<Double> rankList;
	private List<Double> featureList;

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#load(java.util.List)
	 */
	public void load(List<ConsolidationSemanticType> values) {
		featureList = new ArrayList<Double>();
		rankList = new ArrayList<Double>();
		for (ConsolidationSemanticType value : values) {
			// Every entry, even a null or non-numeric one, reaches the bounds here as 0.0, so a
			// column of 5, 10 and a null value has a minimum of 0.
			Double doubleValue = getValue(value);
			rankList.add(doubleValue);
			evaluateValue(doubleValue);
		}

		for (ConsolidationSemanticType value : values) {
			// Only non-blank entries are scored, so the deviation leaves out entries that still
			// shaped the bounds.
			if (value != null && value.getValue() != null && StringUtils.isNotBlank(value.getValue().toString())) {
				featureList.add(Double.valueOf(String.valueOf(getFeatureValue(value))));
			}
		}
	}
	
	/**
	 * Evaluate value.
	 *
	 * @param doubleValue the double value
	 */
	private void evaluateValue(Double doubleValue) {
		// An unset bound takes the first value seen.
		if (maxValue == null) {
			maxValue = doubleValue;
		}
		if (minValue == null) {
			minValue = doubleValue;
		}
		if (doubleValue > maxValue) {
			maxValue = doubleValue;
		}
		if (doubleValue < minValue) {
			minValue = doubleValue;
		}
	}

	/**
	 * Evaluate values.
	 *
	 * @param values the values
	 */
	public void evaluateValues(List<Double> values) {
		for (double value : values) {
			evaluateValue(value);
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureValue(com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Object getFeatureValue(ConsolidationSemanticType value) {
		// A null entry or null value scores -1; any other entry, numeric or not, is scored through
		// getValue, so a non-numeric one is treated as 0.0.
		if (value != null && value.getValue() != null) {
			Double doubleValue = getValue(value);
			return evaluateFeature(doubleValue);
		} else {
			return -1;
		}
	}

	/**
	 * Evaluate feature.
	 *
	 * @param doubleValue the double value
	 * @return the object
	 */
	public Object evaluateFeature(Double doubleValue) {
		// equals compares exact values and the maximum is checked first, so with only 7.0 loaded,
		// 7.0 scores 1. With bounds 0 and 10, 5.0 scores 0.5, and so does a value outside the
		// range.
		if (doubleValue.equals(maxValue)) {
			return 1;
		} else if (doubleValue.equals(minValue)) {
			return 0;
		} else {
			return 0.5;
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureName(java.lang.String, java.lang.Object)
	 */
	public String getFeatureName(String columnName, Object value) {
		return ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.RANK.getFeature());
	}
	
	/**
	 * Gets the value.
	 *
	 * @param value the value
	 * @return the value
	 */
	private Double getValue(ConsolidationSemanticType<Double> value) {
    	// Non-numeric input prints a message and yields 0.0; a numeric one holding null also
    	// yields 0.0, so this never returns null.
    	Double outValue = 0.0;
    	if (value instanceof ConsolidationSemanticTypeNumeric) {
    		ConsolidationSemanticTypeNumeric doubleValue = (ConsolidationSemanticTypeNumeric)value;
    		outValue = doubleValue.getValue();
    	} else {
    		System.out.println("Rank Feature applicable only for Numeric types.");
    	}
    	return outValue == null ? 0.0 : outValue.doubleValue();	
    }

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getDeviation()
	 */
	public double getDeviation() {
		Double[] features = new Double[featureList.size()];
		return ConsolidationUtil.calculateStandardDeviation(featureList.toArray(features));
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureMap(java.lang.String, com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Map<String, Object> getFeatureMap(String columnName, ConsolidationSemanticType value) {
		Map<String, Object> featureMap = new HashMap<String, Object>();
		featureMap.put(getFeatureName(columnName, value.getValue()), getFeatureValue(value));
		// add absolute value
		featureMap.put(ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.RANK_ABSOLUTE.getFeature()), getValue(value));
		return featureMap;
	}
}
