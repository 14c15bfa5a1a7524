/*
 * One-hot encodes a categorical column: each configured category, plus an extra "IsEmpty"
 * category, becomes its own feature that is 1 when the value matches it and 0 otherwise.
 * setFeatureColumns must be called before load and getFeatureMap, since it supplies the categories
 * and seeds their counts at zero. load then counts only values that match a seeded category and
 * counts blanks separately, and getDeviation measures the spread of those counts.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureHandler;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ConsolidationFeatureHotEncoding.
 */
public class ConsolidationFeatureHotEncoding implements ConsolidationFeature {

	private List<String> featureColumns;
	private List<String> featureValues;
	/**
	 * Insertion-ordered counts per category; only keys seeded by setFeatureColumns are ever
	 * incremented.
	 */
	private Map<String, Double> frequencyMap = new LinkedHashMap<String, Double>();
	private List<Double> frequencyList;
	private int blankCount = 0;

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#load(java.util.List)
	 */
	public void load(List<ConsolidationSemanticType> values) {
		featureValues = new ArrayList<String>();
		for (ConsolidationSemanticType value : values) {
			// Null or blank values are counted as blanks; a value not among the seeded categories
			// is kept in featureValues but not counted.
			if (value.getValue() != null && !StringUtils.isBlank(value.getValue().toString())) {
				String stringValue = value.getValue().toString();
				// Matching here is exact, so "red" does not count toward a "Red" category, while
				// getCategoricalFeatureValue compares ignoring case.
				if (frequencyMap.containsKey(stringValue)) {
					frequencyMap.put(stringValue, frequencyMap.get(stringValue) + 1);
				}
				featureValues.add(value.getValue().toString());
			} else {
				blankCount++;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureValue(com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Object getFeatureValue(ConsolidationSemanticType value) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureName(java.lang.String, java.lang.Object)
	 */
	public String getFeatureName(String columnName, Object value) {
		if (value != null) {
			return ConsolidationFeatureHandler.getFeatureName(columnName, value.toString());
		} else {
			return ConsolidationFeatureHandler.getFeatureName(columnName, "IsEmpty");
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getDeviation()
	 */
	public double getDeviation() {
		List<Double> frequencyList = new ArrayList<Double>(frequencyMap.values());
		// The blank count stands for the IsEmpty category, which is not a key of the map. Example:
		// categories Red and Blue with loads Red, Red, blank give counts 2, 0, 1.
		frequencyList.add((double) blankCount);
		Double[] frequencies = new Double[frequencyList.size()];
		return ConsolidationUtil.calculateStandardDeviation(frequencyList.toArray(frequencies));
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureMap(java.lang.String, com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Map<String, Object> getFeatureMap(String columnName, ConsolidationSemanticType value) {
		Map<String, Object> featureMap = new HashMap<String, Object>();
		for (String featureColumn : featureColumns) {
			featureMap.put(getFeatureName(columnName, featureColumn), getCategoricalFeatureValue(featureColumn, value));
		}
		return featureMap;
	}

	/**
	 * Gets the categorical feature value.
	 *
	 * @param featureColumn the feature column
	 * @param value the value
	 * @return the categorical feature value
	 */
	private Object getCategoricalFeatureValue(String featureColumn, ConsolidationSemanticType value) {
		// Example: with value "red", the Red column gets 1 and IsEmpty gets 0; a null or blank
		// value gives 1 only to IsEmpty.
		if (value != null && value.getValue() != null && !StringUtils.isBlank(value.getValue().toString())) {
			if (featureColumn.equalsIgnoreCase(value.getValue().toString())) {
				return 1;
			} else {
				return 0;
			}
		} else {
			if (featureColumn.equalsIgnoreCase("IsEmpty"))
				return 1;
			else
				return 0;
		}
	}

	/**
	 * Sets the feature columns.
	 *
	 * @param featureColumns the new feature columns
	 */
	public void setFeatureColumns(List<String> featureColumns) {
		this.featureColumns = featureColumns;
		for (String featureColumn : featureColumns) {
			frequencyMap.put(featureColumn, 0.0);
		}
		// IsEmpty is appended to the caller's list after seeding, so that list must be modifiable
		// and IsEmpty gets no entry in frequencyMap.
		featureColumns.add("IsEmpty");
	}
}
