/*
 * Loads one capped set of up to 20,000 records for matching, from a file source or from a database
 * connection depending on the configuration's source type. Both paths keep only the fields named
 * by the matching columns, store nulls as empty strings, and release their reader or connection
 * before returning. Unlike the batch fetchers, each call reads from the start and keeps no state
 * between calls. Both factories must be set through the setters before use.
 */
package com.pb.spectrum.smartdq.matching.source.dataprovider;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.DataSourceReader;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderConfiguration;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceType;
import com.pb.spectrum.smartdq.matching.source.QueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataProviderImpl implements DataProvider
{
	private DataSourceReaderFactory dataSourceReaderFactory;
	private DataSourceFactory dataSourceFactory;
	/**
	 * Row cap for both paths: max rows on the file reader's configuration, and fetch size plus
	 * loop bound for connections.
	 */
	private int LIMIT = 20000;

	public void setDataSourceReaderFactory(DataSourceReaderFactory dataSourceReaderFactory)
	{
		this.dataSourceReaderFactory = dataSourceReaderFactory;
	}

	public void setDataSourceFactory(DataSourceFactory dataSourceFactory)
	{
		this.dataSourceFactory = dataSourceFactory;
	}

	@Override
	public List<DataMap> getData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException, RecordParseException {
		// Every source type other than file takes the connection path, whose cast then requires a
		// ConnectionSourceConfiguration.
		if(sourceConfiguration.getSourceType().equals(SourceType.file)) {
			return fileData(sourceConfiguration,matchingColumnDetailsList);
		}else {
			return connectionData(sourceConfiguration,matchingColumnDetailsList);
		}
	}

	/**
	 * For source fields [id, name, city] and matching columns [city, name] the result is [name,
	 * city], following source order. Source names are compared with equals, case included.
	 */
	private List<String> getMatchingFields(List<Field> fieldList, List<MatchingColumnDetails> matchingColumnDetailsList){
		List<String> columnNameList = new ArrayList<String>();
		List<String> finalFieldList = new ArrayList<String>();
		for(MatchingColumnDetails matchingColumnDetails : matchingColumnDetailsList) {
			columnNameList.add(matchingColumnDetails.getColumnConfiguration().getName());
		}
		for(Field field : fieldList){
			if(columnNameList != null && columnNameList.contains(field.getName())) {
				finalFieldList.add(field.getName());
			}
		}
		return finalFieldList;
	}

	private List<DataMap> fileData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException, RecordParseException
	{
		List<DataMap> data = new ArrayList<DataMap>();
		List<String> fieldList = getMatchingFields(sourceConfiguration.createDataSourceConfiguration().getFields(), matchingColumnDetailsList);
		// This second configuration, not the one used only for field names, is the one capped and
		// handed to the reader.
		DataSourceReaderConfiguration dataSourceReaderConfiguration = sourceConfiguration.createDataSourceConfiguration();
		dataSourceReaderConfiguration.setMaxRows(LIMIT);
		DataSourceReader dataSourceReader = null;
		try {
			dataSourceReader = dataSourceReaderFactory.create(dataSourceReaderConfiguration, null);
			dataSourceReader.init();
			DataMapFactory dataMapFactory = new DefaultDataMapFactory();
			// The loop ends only when read returns null; the row limit comes from setMaxRows on
			// the reader configuration.
			while (true){
				DataMap dataMap = dataSourceReader.read();
				DataMap modifiedDataMap = dataMapFactory.create();
				if(dataMap == null) {
					break;
				} else {
					for(String fieldName : fieldList) {
						Object value = dataMap.get(fieldName);
						if(value != null) {
							modifiedDataMap.put(fieldName, value);
						} else {
							modifiedDataMap.put(fieldName,"");
						}
					}
					data.add(modifiedDataMap);
				}
			}
		}
		finally {
			// The reader is closed even when init or read throws; the null check covers a failure
			// inside create.
			if (dataSourceReader != null) {
				dataSourceReader.close();
			}
		}
		return data;
	}

	/**
	 * Opens the named connection, selects the matching columns through QueryUtil, and copies at
	 * most LIMIT rows as strings.
	 */
	private List<DataMap> connectionData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException{
		List<DataMap> data = new ArrayList<DataMap>();
		Connection connection = null;
		Statement st = null;
		ResultSet result = null;
		ConnectionSourceConfiguration connectionSourceConfiguration = (ConnectionSourceConfiguration) sourceConfiguration;
		String connectionName = connectionSourceConfiguration.getConnectionName();
		String tableName = connectionSourceConfiguration.getTableName();
		try
		{
			connection = dataSourceFactory.createDataSource(connectionName, null).getConnection();
			List<String> fieldList = getMatchingFields(sourceConfiguration.createDataSourceConfiguration().getFields(), matchingColumnDetailsList);
			// The SCHEMA entry of tableProperties, when present, adds a schema qualifier to the
			// query; when it is missing the query names only table and columns.
			Map<String,String> tableProperties = (Map<String, String>) connectionSourceConfiguration.getProperties().get("tableProperties");
			String query = QueryUtil.buildQuery(fieldList, tableName, tableProperties.get("SCHEMA"), connection.getMetaData().getIdentifierQuoteString());
			st = connection.createStatement();
			st.setFetchSize(LIMIT);
			result  = st.executeQuery(query);
			DataMapFactory dataMapFactory = new DefaultDataMapFactory();
			// Stops at LIMIT rows or at the end of the result set, whichever comes first; a table
			// of 25,000 rows yields 20,000 maps.
			for(int i = 0; i < LIMIT; i++){
				DataMap modifiedDataMap = dataMapFactory.create();
				if(result.next()){
					for(String fieldName : fieldList)
					{
						Object value = result.getString(fieldName);
						if(value != null) {
							modifiedDataMap.put(fieldName, value);
						} else {
							modifiedDataMap.put(fieldName,"");
						}
					}
					data.add(modifiedDataMap);
				} else {
					break;
				}
			}
		}
		catch (SQLException e){
			throw new DataSourceException(e);
		}finally
		{
			try
			{
				// Closes in reverse order of opening, skipping any resource that was never opened
				// because setup failed early.
				if (result != null)
					result.close();
				if (st != null)
					st.close();
				if (connection != null)
					connection.close();
			}
			catch (SQLException e)
			{
				// Close failures are wrapped in DataSourceException, the same way query failures
				// are.
				throw new DataSourceException(e);
			}
		}
		return data;
	}
}
