/*
 * Tells matching projects from consolidation projects; SmartDQProjectEntity stores one.
 */
package com.pb.spectrum.smartdq.matching.common;

public enum ProjectType {
	Matching, Consolidation
}
