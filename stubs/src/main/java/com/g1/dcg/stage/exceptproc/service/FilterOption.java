package com.g1.dcg.stage.exceptproc.service;

/**
 * Stand-in for the host's filter condition on one field; no operator means equal.
 */
public class FilterOption {
	public enum Operator {
		equal, notEqual, greaterEqual, lessEqual
	}

	private String fieldName;
	private Operator operator;
	private Object value;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
