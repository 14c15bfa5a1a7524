package com.pb.spectrum.smartdq.consolidation.feature;

import com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType;

import java.util.List;
import java.util.Map;

/**
 * The Interface ConsolidationFeature.
 */
public interface ConsolidationFeature {
	
	/**
	 * Load.
	 *
	 * @param values the values
	 */
	public void load(List<ConsolidationSemanticType> values);
    
    /**
     * Gets the feature value.
     *
     * @param value the value
     * @return the feature value
     */
    public Object getFeatureValue(ConsolidationSemanticType value);
    
    /**
     * Gets the feature name.
     *
     * @param columnName the column name
     * @param value the value
     * @return the feature name
     */
    public String getFeatureName(String columnName, Object value);

    /**
     * Gets the deviation.
     *
     * @return the deviation
     */
    public double getDeviation();

	/**
	 * Gets the feature map.
	 *
	 * @param columnName the column name
	 * @param value the value
	 * @return the feature map
	 */
	public Map<String, Object> getFeatureMap(String columnName, ConsolidationSemanticType value);
}
