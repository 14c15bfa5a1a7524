/*
 * Constant names are what the properties lists spell out and what valueOf parses. Each feature
 * string becomes the suffix in generated column names.
 */
package com.pb.spectrum.smartdq.consolidation.common;

public enum ConsolidationFeatureTypes {
    LENGTH("Length"),
    FREQUENCY("Frequency"),
    HOT_ENCODING("HotEncoding"),
    ABSOLUTE("Absolute"),
    RANK("Rank"),
    LENGTH_ABSOLUTE("Length_Absolute_Analysis"),
    FREQUENCY_ABSOLUTE("Frequency_Absolute_Analysis"),
    RANK_ABSOLUTE("Rank_Absolute_Analysis");

    private ConsolidationFeatureTypes(String feature) {
        this.feature = feature;
    }
    
    private String feature;

    public String getFeature() {
        return feature;
    }
}
