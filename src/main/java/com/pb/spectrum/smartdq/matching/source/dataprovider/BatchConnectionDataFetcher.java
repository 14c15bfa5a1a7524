/*
 * Streams rows of a database table in batches of up to 30,000 for matching. The constructor opens
 * the connection and runs the query once, keeping the connection, statement and result set in
 * fields. Each getData call advances that same cursor, and hasNext turns false once a call reaches
 * its end. close releases all three and belongs after the last batch.
 */
package com.pb.spectrum.smartdq.matching.source.dataprovider;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.source.DataFetcher;
import com.pb.spectrum.smartdq.matching.source.QueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatchConnectionDataFetcher implements DataFetcher {

	/**
	 * Serves as both the JDBC fetch size and the most rows one getData call returns.
	 */
	private static final int BATCH_SIZE = 30000;
	private ResultSet result;
	private Statement st;
	private Connection connection;
	@Override
	public boolean hasNext() {
		return hasNext;
	}
	/**
	 * Starts true and only getData clears it, so even an empty table reports true before the first
	 * call.
	 */
	private boolean hasNext = true;
	
	public BatchConnectionDataFetcher(SourceConfiguration sourceConfiguration, DataSourceFactory dataSourceFactory, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException {
		// The cast requires a connection-type configuration; any other kind throws
		// ClassCastException.
		ConnectionSourceConfiguration connectionSourceConfiguration = (ConnectionSourceConfiguration) sourceConfiguration;
		String connectionName = connectionSourceConfiguration.getConnectionName();
		String tableName = connectionSourceConfiguration.getTableName();
		try {
			connection = dataSourceFactory.createDataSource(connectionName, null).getConnection();
			List<String> fieldList = getMatchingFields(sourceConfiguration.createDataSourceConfiguration().getFields(), matchingColumnDetailsList);
			// A missing SCHEMA entry gives null and so a query without a schema.
			Map<String,String> tableProperties = (Map<String, String>) connectionSourceConfiguration.getProperties().get("tableProperties");
			String query = QueryUtil.buildQuery(fieldList, tableName, tableProperties.get("SCHEMA"), connection.getMetaData().getIdentifierQuoteString());
			st = connection.createStatement();
			st.setFetchSize(BATCH_SIZE);
			result  = st.executeQuery(query);
		} catch (SQLException e) {
			throw new DataSourceException(e);
		}
	}

	@Override
	public List<DataMap> getData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException
	{
		List<DataMap> data = new ArrayList<DataMap>();
		// Names are read back from the result set, so these arguments must select the same columns
		// as the constructor's, or getString fails.
		List<String> fieldList = getMatchingFields(sourceConfiguration.createDataSourceConfiguration().getFields(), matchingColumnDetailsList);
		try
		{
			DataMapFactory dataMapFactory = new DefaultDataMapFactory();
			for(int i = 0; i < BATCH_SIZE; i++){
				DataMap modifiedDataMap = dataMapFactory.create();
				// A partial batch clears hasNext. With 60,000 rows the calls return 30,000, then
				// 30,000, then an empty list that finally clears it.
				if(result.next()){
					for(String fieldName : fieldList)
					{
						Object value = result.getString(fieldName);
						if(value != null) {
							modifiedDataMap.put(fieldName, value);
						} else {
							// SQL NULL becomes an empty string, so every map has every selected
							// field.
							modifiedDataMap.put(fieldName,"");
						}
					}
					data.add(modifiedDataMap);
				} else {
					hasNext = false;
					break;
				}
			}
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
		return data;
	}

	@Override
	public void close() throws DataSourceException{
		try
		{
			result.close();
			st.close();
			connection.close();
		}
		catch (SQLException e)
		{
			throw new DataSourceException(e);
		}
	}

	/**
	 * Keeps source fields whose names exactly equal a matching column name, in source field order;
	 * matching columns absent from the source are dropped.
	 */
	private List<String> getMatchingFields(List<Field> fieldList, List<MatchingColumnDetails> matchingColumnDetailsList){
		List<String> columnNameList = new ArrayList<String>();
		List<String> finalFieldList = new ArrayList<String>();
		for(MatchingColumnDetails matchingColumnDetails : matchingColumnDetailsList) {
			columnNameList.add(matchingColumnDetails.getColumnConfiguration().getName());
		}
		for(Field field : fieldList){
			if(columnNameList.contains(field.getName())) {
				finalFieldList.add(field.getName());
			}
		}
		return finalFieldList;
	}

}
