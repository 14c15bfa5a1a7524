/*
 * Scores each text value by its trimmed length relative to the shortest and longest lengths seen
 * in a column. load measures every entry, records the bounds through evaluateValues, then scores
 * each non-blank entry into featureList, which getDeviation passes to the standard-deviation
 * helper. The bounds live in fields that load does not reset, so repeated loads keep the widest
 * maximum. getFeatureMap adds the raw trimmed length next to the score.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureHandler;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureTypes;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticTypeText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ConsolidationFeatureLength.
 */
public class ConsolidationFeatureLength implements ConsolidationFeature {

	/**
	 * Both start at 0; a maximum still at 0 after loading means no non-blank text was seen.
	 */
	private int maxLength;
	private int minLength;
	private List<Double> lengthList;
	private List<Double> featureList;

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#load(java.util.List)
	 */
	public void load(List<ConsolidationSemanticType> values) {
		featureList = new ArrayList<Double>();
		List<Integer> lengths = new ArrayList<Integer>();
		for (ConsolidationSemanticType value : values) {
			int length = getLength(value);
			lengths.add(length);
		}
		// Bounds must be set before the second pass, because getFeatureValue scores against them.
		evaluateValues(lengths);

		for (ConsolidationSemanticType value : values) {
			// Blank entries give lengths for the bounds but no score here, so they do not feed the
			// deviation.
			if (value != null && value.getValue() != null && StringUtils.isNotBlank(value.getValue().toString())) {
				featureList.add(Double.valueOf(String.valueOf(getFeatureValue(value))));
			}
		}
	}

	/**
	 * Evaluate values.
	 *
	 * @param lengths the lengths
	 */
	public void evaluateValues(List<Integer> lengths) {
		lengthList = new ArrayList<Double>();
		for (int length : lengths) {
			lengthList.add((double) length);
			// A 0 minimum counts as unset and is replaced by the next length; a blank length of 0
			// never lowers it.
			if (minLength == 0) {
				minLength = length;
			} else if (length > 0 && length < minLength) {
				minLength = length;
			}
			if (length > maxLength) {
				maxLength = length;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureValue(com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Object getFeatureValue(ConsolidationSemanticType value) {
		// With no non-blank text loaded, every value scores -1.
		if (maxLength == 0) {
			return -1;
		}
		int length = getLength(value);
		return getValue(length);
	}

	/**
	 * Gets the value.
	 *
	 * @param length the length
	 * @return the value
	 */
	public Object getValue(int length) {
		// Checked in this order: with lengths 3, 5 and 8, a length of 8 or more scores 1, blank
		// scores -1, 3 scores 0 and 5 scores 0.5; when all lengths are equal every non-blank value
		// scores 1.
		if (length >= maxLength) {
			return 1;
		} else if (length == 0) {
			return -1;
		} else if (length == minLength) {
			return 0;
		} else {
			return 0.5;
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureName(java.lang.String, java.lang.Object)
	 */
	public String getFeatureName(String columnName, Object value) {
		return ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.LENGTH.getFeature());
	}

	/**
	 * Gets the length.
	 *
	 * @param value the value
	 * @return the length
	 */
	private int getLength(ConsolidationSemanticType<String> value) {
		int length = 0;

		// Non-text values and blank text give length 0, and non-text also prints a message.
		if (value instanceof ConsolidationSemanticTypeText) {
			ConsolidationSemanticTypeText textValue = (ConsolidationSemanticTypeText) value;
			String stringValue = textValue.getValue();
			if (StringUtils.isNotBlank(stringValue)) {
				// Surrounding whitespace does not count, so "  ab " has length 2.
				length = stringValue.trim().length();
			}
		} else {
			System.out.println("Length Feature applicable only for Text types.");
		}
		return length;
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
		// The raw length goes under its own key, so callers get both the relative score and the
		// length.
		featureMap.put(ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.LENGTH_ABSOLUTE.getFeature()), getLength(value));
		return featureMap;
	}

	/**
	 * Gets the length list.
	 *
	 * @return the length list
	 */
	public List<Double> getLengthList() {
		return lengthList;
	}

	/**
	 * Sets the length list.
	 *
	 * @param lengthList the new length list
	 */
	public void setLengthList(List<Double> lengthList) {
		this.lengthList = lengthList;
	}
}
