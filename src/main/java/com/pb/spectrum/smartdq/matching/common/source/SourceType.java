/*
 * The constant names are the same as the "sourceType" names used to select the JSON subtype.
 */
package com.pb.spectrum.smartdq.matching.common.source;

public enum SourceType {
	file, connection
}
