package com.pb.spectrum.smartdq.matching.common;

/**
 * The states a task reports through its listener.
 */
public enum TaskStatus {
	Submitted, Started, InProgress, Completed, Cancelled, Error
}
