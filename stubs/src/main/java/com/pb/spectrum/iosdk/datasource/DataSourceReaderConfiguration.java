package com.pb.spectrum.iosdk.datasource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's reader settings: the file, its delimiter, whether its first line is a
 * header, the fields to read and a row limit (0 for none).
 */
public class DataSourceReaderConfiguration {
	private String file;
	private char delimiter = ',';
	private boolean header = true;
	private List<Field> fields = new ArrayList<>();
	private int maxRows;

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
}
