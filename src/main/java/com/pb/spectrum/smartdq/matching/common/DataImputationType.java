package com.pb.spectrum.smartdq.matching.common;

/**
 * How a missing value of a column counts when two records are compared.
 */
public enum DataImputationType {
	NullAsMatch, NullAsNonMatch
}
