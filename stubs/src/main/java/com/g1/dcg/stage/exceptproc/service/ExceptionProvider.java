package com.g1.dcg.stage.exceptproc.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the host's exception service: the exception records are a JSON array in the file
 * named by the setting smartdq.exceptions.file, read on each call. A filter field is looked up in
 * the record's data, then in its metadata.
 */
public class ExceptionProvider {
	private final ObjectMapper mapper = new ObjectMapper();
	private String exceptionsFile = System.getProperty("smartdq.exceptions.file");

	public void setExceptionsFile(String exceptionsFile) {
		this.exceptionsFile = exceptionsFile;
	}

	/**
	 * Records matching any of the queries, each query capped at its size.
	 */
	public List<ExceptionRecord> listExceptionsBulk(List<QuerySettings> querySettingsList, boolean userSpecific) throws ExceptionManagerException {
		List<ExceptionRecord> records = readRecords();
		List<ExceptionRecord> result = new ArrayList<>();
		for (QuerySettings querySettings : querySettingsList) {
			long size = querySettings.getSize() == null ? Long.MAX_VALUE : querySettings.getSize();
			records.stream().filter(record -> matches(record, querySettings) && !result.contains(record)).limit(size).forEach(result::add);
		}
		return result;
	}

	/**
	 * Counts the records matching any of the queries by their value of the given field.
	 */
	public Map<Object, Long> listFieldBasedExceptionsCount(List<QuerySettings> querySettingsList, boolean userSpecific, String fieldName) throws ExceptionManagerException {
		return listExceptionsBulk(querySettingsList, userSpecific).stream()
				.collect(Collectors.groupingBy(record -> String.valueOf(valueOf(record, fieldName)), LinkedHashMap::new, Collectors.counting()));
	}

	private List<ExceptionRecord> readRecords() throws ExceptionManagerException {
		try {
			return mapper.readValue(new File(exceptionsFile), new TypeReference<List<ExceptionRecord>>() {});
		} catch (IOException | NullPointerException e) {
			throw new ExceptionManagerException("Exception records not readable: " + exceptionsFile);
		}
	}

	private Object valueOf(ExceptionRecord record, String fieldName) {
		if (record.getData().containsKey(fieldName)) {
			return record.getData().get(fieldName);
		}
		return mapper.convertValue(record.getMetadata(), Map.class).get(fieldName);
	}

	private boolean matches(ExceptionRecord record, QuerySettings querySettings) {
		List<FilterOption> filters = new ArrayList<>(querySettings.getQueryFields());
		filters.addAll(querySettings.getFilterOptions());
		for (FilterOption filter : filters) {
			String actual = Objects.toString(valueOf(record, filter.getFieldName()), null);
			String expected = Objects.toString(filter.getValue(), null);
			FilterOption.Operator operator = filter.getOperator() == null ? FilterOption.Operator.equal : filter.getOperator();
			boolean holds;
			switch (operator) {
			case notEqual:
				holds = !Objects.equals(actual, expected);
				break;
			case greaterEqual:
				holds = actual != null && Double.parseDouble(actual) >= Double.parseDouble(expected);
				break;
			case lessEqual:
				holds = actual != null && Double.parseDouble(actual) <= Double.parseDouble(expected);
				break;
			default:
				holds = Objects.equals(actual, expected);
			}
			if (!holds) {
				return false;
			}
		}
		return true;
	}
}
