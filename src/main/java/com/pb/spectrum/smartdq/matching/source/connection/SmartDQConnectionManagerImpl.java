/*
 * Answers preview requests by opening the named connection and running the statement QueryUtil
 * builds for the requested columns. It returns a header row of column names followed by up to 50
 * data rows, with every value as a string. The result set, statement and connection close in
 * reverse order through nested try-with-resources, even when a step throws.
 */
package com.pb.spectrum.smartdq.matching.source.connection;

import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.smartdq.matching.source.QueryUtil;
import com.pb.spectrum.smartdq.matching.source.connection.config.ConnectionPreviewConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SmartDQConnectionManagerImpl implements SmartDQConnectionManager
{
	private DataSourceFactory dataSourceFactory;

	public void setDataSourceFactory(DataSourceFactory dataSourceFactory)
	{
		this.dataSourceFactory = dataSourceFactory;
	}


	@Override
	public List<List<String>> getPreviewRecords(ConnectionPreviewConfig connectionPreviewConfig) throws SQLException {
		List<List<String>> previewData = new ArrayList<List<String>>();
		List<String> columns = connectionPreviewConfig.getColumns();
		
		try(Connection connection = dataSourceFactory.createDataSource(connectionPreviewConfig.getConnectionName(), null).getConnection())
		{
			try (Statement st = connection.createStatement()) {
				// The driver is capped at 50 rows, and the loop below applies the same cap itself.
				st.setMaxRows(50);
				try (ResultSet result = st.executeQuery(QueryUtil.buildQuery(columns, connectionPreviewConfig.getTableName(), connectionPreviewConfig.getSchema(), connection.getMetaData().getIdentifierQuoteString()))) {

					// The header is the request's own columns list, so callers receive at most 51
					// rows in all.
					previewData.add(columns);
					for (int i = 0; i < 50; i++) {
						if (result.next()) {
							List<String> data = new ArrayList<String>();
							for (String column : columns) {
								String value = result.getString(column);
								// SQL NULL is returned as an empty string, so every row has one
								// entry per column.
								if (value != null)
									data.add(value);
								else
									data.add("");
							}
							previewData.add(data);
						} else {
							break;
						}
					}
				}
			}
		}
		return previewData;
	}
}
