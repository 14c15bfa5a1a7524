/*
 * Picks one of four keys into the feature map properties from a column's numeric and categorical
 * flags. Each constant's type string is the exact key that gets looked up.
 */
package com.pb.spectrum.smartdq.consolidation.common;

public enum ConsolidationFeatureSemanticType {
    TEXT_CATEGORICAL("Text_Categorical"),
    TEXT_CONTINUOUS("Text_Continuous"),
    NUMERIC_CATEGORICAL("Numeric_Categorical"),
    NUMERIC_CONTINUOUS("Numeric_Continuous"),
    DEFAULT("Default");

    private ConsolidationFeatureSemanticType(String type) {
        this.type = type;
    }

    private String type;

    public String getType() {
        return type;
    }

    /**
     * The numeric flag decides first, then the categorical flag: isNumeric true with categorical
     * false gives NUMERIC_CONTINUOUS, whose key is Numeric_Continuous.
     */
    public static ConsolidationFeatureSemanticType getFeatureSemanticType(String semanticType, boolean categorical,
                                                                          boolean isNumeric) {
        if (isNumeric)
            return categorical ? NUMERIC_CATEGORICAL : NUMERIC_CONTINUOUS;
        else
            return categorical ? TEXT_CATEGORICAL : TEXT_CONTINUOUS;
    }
}
