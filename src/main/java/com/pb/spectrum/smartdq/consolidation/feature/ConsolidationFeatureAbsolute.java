/*
 * Turns a numeric column value into a feature equal to the number itself, and measures how spread
 * out a column's values are. load keeps the numeric values of the non-blank entries, getDeviation
 * passes them to the shared standard-deviation helper, and getFeatureMap returns a single entry
 * named by the column and the absolute feature type. load must run before getDeviation, since the
 * list is created there.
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
 * The Class ConsolidationFeatureAbsolute.
 */
public class ConsolidationFeatureAbsolute implements ConsolidationFeature {

    private List<Double> valuesList;

    /* (non-Javadoc)
     * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#load(java.util.List)
     */
    public void load(List<ConsolidationSemanticType> values) {
        // The list is rebuilt on every load, so a second call replaces the earlier values rather
        // than adding to them.
        valuesList = new ArrayList<Double>();
        for (ConsolidationSemanticType value : values) {
        	// Null entries, null values and values whose text is blank are left out, so they do
        	// not enter the deviation as 0.0.
        	if (value != null && value.getValue() != null && StringUtils.isNotBlank(value.getValue().toString())) {
        		valuesList.add(getValue(value));
        	}
        }
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureValue(com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
     */
    public Object getFeatureValue(ConsolidationSemanticType value) {
        return getValue(value);
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureName(java.lang.String, java.lang.Object)
     */
    public String getFeatureName(String columnName, Object value) {
        return ConsolidationFeatureHandler.getFeatureName(columnName, ConsolidationFeatureTypes.ABSOLUTE.getFeature());
    }
    
    /**
     * Gets the value.
     *
     * @param value the value
     * @return the value
     */
    private Double getValue(ConsolidationSemanticType<Double> value) {
    	// Any value that is not numeric, or a numeric one holding null, comes out as 0.0; for
    	// example a text value prints a message and yields 0.0.
    	Double outValue = 0.0;
    	if (value instanceof ConsolidationSemanticTypeNumeric) {
    		ConsolidationSemanticTypeNumeric doubleValue = (ConsolidationSemanticTypeNumeric)value;
    		outValue = doubleValue.getValue();
    	} else {
    		System.out.println("Absolute Feature applicable only for Numeric types.");
    	}
    	return outValue == null ? 0.0 : outValue.doubleValue();
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getDeviation()
     */
    public double getDeviation() {
        Double[] values = new Double[valuesList.size()];
        return ConsolidationUtil.calculateStandardDeviation(valuesList.toArray(values));
    }

    /* (non-Javadoc)
     * @see com.pb.spectrum.smartdq.consolidation.feature.ConsolidationFeature#getFeatureMap(java.lang.String, com.pb.spectrum.smartdq.consolidation.types.ConsolidationSemanticType)
     */
    public Map<String, Object> getFeatureMap(String columnName, ConsolidationSemanticType value) {
    	Map<String, Object> featureMap = new HashMap<String, Object>();
    	// The key does not depend on the value, so every call yields the same single key for a
    	// given column.
    	featureMap.put(getFeatureName(columnName, value.getValue()), getFeatureValue(value));
		return featureMap;     
    }
}
