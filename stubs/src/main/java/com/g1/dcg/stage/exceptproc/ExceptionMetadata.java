package com.g1.dcg.stage.exceptproc;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Stand-in for the host's exception record metadata: the match job that raised it, its group
 * column and flag, its record type, approval and last change (epoch milliseconds).
 */
public class ExceptionMetadata {
	private String groupColumn;
	private boolean groupException;
	private String dataflowName;
	private String jobId;
	private String recordtype;
	private boolean approved;
	private long lastModified;

	public String getGroupColumn() {
		return groupColumn;
	}

	public void setGroupColumn(String groupColumn) {
		this.groupColumn = groupColumn;
	}

	public boolean isGroupException() {
		return groupException;
	}

	public void setGroupException(boolean groupException) {
		this.groupException = groupException;
	}

	public String getDataflowName() {
		return dataflowName;
	}

	public void setDataflowName(String dataflowName) {
		this.dataflowName = dataflowName;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getRecordtype() {
		return recordtype;
	}

	public void setRecordtype(String recordtype) {
		this.recordtype = recordtype;
	}

	@JsonProperty("isApproved")
	public boolean isApproved() {
		return approved;
	}

	@JsonProperty("isApproved")
	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
