/*
 * Scores each value of a column by how often it occurs compared with the column's most frequent
 * value. load counts the non-blank values in an insertion-ordered map keyed by the value objects,
 * tracks the highest count, and collects all counts for getDeviation. getFeatureValue and
 * getFeatureMap then read that shared state, so load must run first. The map and the highest count
 * are not cleared between loads, so counts from several loads add up.
 */
package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureHandler;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationFeatureTypes;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationUtil;
import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class ConsolidationFeatureFrequency.
 */
public class ConsolidationFeatureFrequency implements ConsolidationFeature {

	private int maxFrequency = 0;
	/**
	 * Keys are the value objects, so whether two entries count as the same depends on the equals
	 * and hashCode of their type.
	 */
	private Map<ConsolidationSemanticType, Integer> frequencyMap = new LinkedHashMap<ConsolidationSemanticType, Integer>();
	private List<Double> frequencyList;
	@SuppressWarnings("unused")
	private int blankCount = 0;
	/**
	 * Set during load to the earliest-inserted value whose count equals the highest count.
	 */
	private ConsolidationSemanticType firstMostCommonValue = null;

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#load(java.util.List)
	 */
	public void load(List<ConsolidationSemanticType> values) {
		boolean firstMaxFrequency = false;
		for (ConsolidationSemanticType value : values) {

			if (value != null && value.getValue() != null && !StringUtils.isBlank(value.getValue().toString())) {

				// Example: A, A, B gives A=2, B=1 and a highest count of 2; the first sighting of
				// any value lifts a zero maximum to 1.
				if (frequencyMap.containsKey(value)) {
					int frequency = frequencyMap.get(value);
					frequencyMap.put(value, ++frequency);
					if (maxFrequency < frequency) {
						maxFrequency = frequency;
					}
				} else {
					frequencyMap.put(value, 1);
					if (maxFrequency == 0) {
						maxFrequency = 1;
					}
				}
			} else {
				blankCount++;
			}
		}
		// Rebuilt on each load from the whole map, one count per distinct value, in insertion
		// order.
		frequencyList = new ArrayList<Double>();
		for (Map.Entry<ConsolidationSemanticType, Integer> entry : frequencyMap.entrySet()) {
			int frequency = entry.getValue();
			frequencyList.add((double)frequency);
			// Logic to get the first most common if there no max
			if (frequency == maxFrequency && !firstMaxFrequency) {
				firstMostCommonValue = entry.getKey();
				firstMaxFrequency = true;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureValue(com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Object getFeatureValue(ConsolidationSemanticType value) {

		if (value != null && value.getValue() != null) {
			// When no value repeats, every value scores 0. With A, A, B loaded: A scores 1, B
			// scores 0, an unseen C scores -1, and a null scores -1.
			if (maxFrequency <= 1) {
				return 0;
			}
			if(frequencyMap.containsKey(value)){
				int frequency = frequencyMap.get(value);
				if (frequency == maxFrequency) {
					return 1;
				} else {
					return 0;
				}
			} else{
				return -1;
			}
		} else {
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureName(java.lang.String, java.lang.Object)
	 */
	public String getFeatureName(String columnName, Object value) {
		return ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.FREQUENCY.getFeature());
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getDeviation()
	 */
	public double getDeviation() {
		Double[] frequencies = new Double[frequencyList.size()];
		return ConsolidationUtil.calculateStandardDeviation(frequencyList.toArray(frequencies));
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureMap(java.lang.String, com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
	 */
	public Map<String, Object> getFeatureMap(String columnName, ConsolidationSemanticType value) {
		Map<String, Object> featureMap = new HashMap<String, Object>();
		featureMap.put(getFeatureName(columnName, value.getValue()), getFeatureValue(value));
		// add frequency counts
		Integer freqVal = frequencyMap.get(value);
		// An unseen value reports an absolute count of 0 rather than null.
		if(freqVal==null){
			freqVal=0;
		}
		featureMap.put(ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.FREQUENCY_ABSOLUTE.getFeature()), freqVal);
		return featureMap;
	}

	/**
	 * Gets the frequency list.
	 *
	 * @return the frequency list
	 */
	public List<Double> getFrequencyList() {
		return frequencyList;
	}

	/**
	 * Sets the frequency list.
	 *
	 * @param frequencyList the new frequency list
	 */
	public void setFrequencyList(List<Double> frequencyList) {
		this.frequencyList = frequencyList;
	}
}
