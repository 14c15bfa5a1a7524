package com.pb.spectrum.iosdk.datasource;

import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import com.g1.dcg.stage.DataMap;

/**
 * Stand-in for the host's file reader: reads a delimited file with commons-csv, one record per
 * read, as a DataMap of the configured fields (by header name, or by position without a header).
 */
public class DataSourceReader {
	private final DataSourceReaderConfiguration configuration;
	private CSVParser parser;
	private Iterator<CSVRecord> records;
	private int rowsRead;

	DataSourceReader(DataSourceReaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public void init() throws DataSourceException {
		CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(configuration.getDelimiter()).build();
		if (configuration.isHeader()) {
			format = format.builder().setHeader().setSkipHeaderRecord(true).build();
		}
		try {
			parser = format.parse(new FileReader(configuration.getFile()));
		} catch (IOException e) {
			throw new DataSourceException(e);
		}
		records = parser.iterator();
	}

	/**
	 * Returns the next record, or null at the end of the file or of the row limit.
	 */
	public DataMap read() throws RecordParseException {
		int maxRows = configuration.getMaxRows();
		try {
			if ((maxRows > 0 && rowsRead >= maxRows) || !records.hasNext()) {
				return null;
			}
			CSVRecord record = records.next();
			rowsRead++;
			DataMap dataMap = new DataMap();
			List<Field> fields = configuration.getFields();
			for (int i = 0; i < fields.size(); i++) {
				String name = fields.get(i).getName();
				dataMap.put(name, configuration.isHeader() ? record.get(name) : record.get(i));
			}
			return dataMap;
		} catch (RuntimeException e) {
			throw new RecordParseException(e);
		}
	}

	public void close() throws DataSourceException {
		try {
			if (parser != null) {
				parser.close();
			}
		} catch (IOException e) {
			throw new DataSourceException(e);
		}
	}
}
