package com.g1.dcg.stage.exceptproc.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's exception query: every query field and filter option must hold; size
 * caps the records returned.
 */
public class QuerySettings {
	private List<FilterOption> queryFields = new ArrayList<>();
	private List<FilterOption> filterOptions = new ArrayList<>();
	private Long size;

	public List<FilterOption> getQueryFields() {
		return queryFields;
	}

	public void setQueryFields(List<FilterOption> queryFields) {
		this.queryFields = queryFields;
	}

	public List<FilterOption> getFilterOptions() {
		return filterOptions;
	}

	public void setFilterOptions(List<FilterOption> filterOptions) {
		this.filterOptions = filterOptions;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}
}
