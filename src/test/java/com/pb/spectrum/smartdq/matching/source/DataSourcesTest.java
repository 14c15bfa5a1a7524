/*
 * Reads records through DataProviderImpl from a CSV file and from an H2 in-memory table reached by
 * connection name, and previews that table through SmartDQConnectionManagerImpl. createTable runs
 * once for the class: it writes a properties file mapping testdb to the H2 URL, points the shared
 * factory at it and fills PEOPLE with 62 rows. Each test then wires a fresh provider or manager to
 * that same factory. Records keep only the columns named in the column list, and empty or NULL
 * values read as empty strings.
 */
package com.pb.spectrum.smartdq.matching.source;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;
import com.pb.spectrum.smartdq.matching.source.connection.SmartDQConnectionManagerImpl;
import com.pb.spectrum.smartdq.matching.source.connection.config.ConnectionPreviewConfig;
import com.pb.spectrum.smartdq.matching.source.dataprovider.DataProviderImpl;

/**
 * Reading sources through the host stand-ins: a CSV file and an H2 table behind a named connection.
 */
public class DataSourcesTest {
	/**
	 * Static, so the connections file set in createTable stays with the factory that every test's
	 * provider and manager use.
	 */
	static DataSourceFactory dataSourceFactory = new DataSourceFactory();

	@BeforeClass
	public static void createTable() throws Exception {
		File connections = File.createTempFile("connections", ".properties");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database open after this setup connection closes,
		// so the table survives for the tests.
		Files.writeString(connections.toPath(), "testdb.url=jdbc:h2:mem:sources;DB_CLOSE_DELAY=-1\n");
		dataSourceFactory.setConnectionsFile(connections.getPath());
		try (Connection connection = dataSourceFactory.createDataSource("testdb", null).getConnection();
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE TABLE PEOPLE (NAME VARCHAR(40), CITY VARCHAR(40), AGE INT)");
			// Bob's city is NULL, which the reads below must turn into an empty string. With the
			// 60 rows from the loop, the table holds 62.
			statement.execute("INSERT INTO PEOPLE VALUES ('Ann', 'Boston', 31), ('Bob', NULL, 40)");
			for (int i = 0; i < 60; i++) {
				statement.execute("INSERT INTO PEOPLE VALUES ('P" + i + "', 'Town', " + i + ")");
			}
		}
	}

	DataProviderImpl dataProvider() {
		DataProviderImpl dataProvider = new DataProviderImpl();
		dataProvider.setDataSourceFactory(dataSourceFactory);
		dataProvider.setDataSourceReaderFactory(new DataSourceReaderFactory());
		return dataProvider;
	}

	@Test
	public void readsTheMatchingColumnsOfAFileWithEmptyValuesAsEmptyStrings() throws Exception {
		File file = File.createTempFile("people", ".csv");
		Files.writeString(file.toPath(), "NAME,CITY,AGE\nAnn,Boston,31\nBob,,40\n");
		FileSourceConfiguration source = new FileSourceConfiguration();
		source.setFilePath(file.getPath());
		source.setFields(Arrays.asList("NAME", "CITY", "AGE"));

		// The column list names NAME and CITY with the semantic types FirstName and City. AGE is a
		// source field not in that list, so it is missing from every record.
		List<DataMap> records = dataProvider().getData(source, TestHost.columns("NAME", "FirstName", "CITY", "City"));

		assertEquals(2, records.size());
		assertEquals("{NAME=Ann, CITY=Boston}", records.get(0).toString());
		assertEquals("{NAME=Bob, CITY=}", records.get(1).toString());
	}

	@Test
	public void readsATableOfANamedConnectionWithNullsAsEmptyStrings() throws Exception {
		ConnectionSourceConfiguration source = new ConnectionSourceConfiguration();
		source.setConnectionName("testdb");
		source.setTableName("PEOPLE");
		source.setFields(Arrays.asList("NAME", "CITY", "AGE"));

		// The columns are listed with CITY first, yet records keep the source fields' order, NAME
		// then CITY. Record 1 is Bob, the second row inserted.
		List<DataMap> records = dataProvider().getData(source, TestHost.columns("CITY", "City", "NAME", "FirstName"));

		assertEquals(62, records.size());
		assertEquals("{NAME=Bob, CITY=}", records.get(1).toString());
	}

	SmartDQConnectionManagerImpl connectionManager() {
		SmartDQConnectionManagerImpl connectionManager = new SmartDQConnectionManagerImpl();
		connectionManager.setDataSourceFactory(dataSourceFactory);
		return connectionManager;
	}

	static ConnectionPreviewConfig preview(String table) {
		ConnectionPreviewConfig previewConfig = new ConnectionPreviewConfig();
		previewConfig.setConnectionName("testdb");
		previewConfig.setTableName(table);
		previewConfig.setColumns(Arrays.asList("NAME", "CITY"));
		return previewConfig;
	}

	@Test
	public void previewsTheHeaderAndAtMostFiftyRows() throws Exception {
		// Row 0 is the header of the requested columns. The 62-row table yields 51 rows: the
		// header plus 50 records. Bob's NULL city again reads as empty.
		List<List<String>> rows = connectionManager().getPreviewRecords(preview("PEOPLE"));

		assertEquals(51, rows.size());
		assertEquals(Arrays.asList("NAME", "CITY"), rows.get(0));
		assertEquals(Arrays.asList("Bob", ""), rows.get(2));
	}

	/**
	 * A table that does not exist makes the preview throw SQLException rather than return an empty
	 * list.
	 */
	@Test(expected = SQLException.class)
	public void previewOfAnUnknownTableFails() throws Exception {
		connectionManager().getPreviewRecords(preview("MISSING"));
	}
}
