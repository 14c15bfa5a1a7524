package com.g1.dcg.stage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Stand-in for the host's named connections. Each connection NAME is read from a properties file
 * (the setting smartdq.connections.file) as NAME.url, NAME.user and NAME.password.
 */
public class DataSourceFactory {
	private String connectionsFile = System.getProperty("smartdq.connections.file");

	public void setConnectionsFile(String connectionsFile) {
		this.connectionsFile = connectionsFile;
	}

	public DataSource createDataSource(String connectionName, Object options) {
		Properties connections = new Properties();
		try (InputStream input = new FileInputStream(connectionsFile)) {
			connections.load(input);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("Connections file not readable: " + connectionsFile, e);
		}
		String url = connections.getProperty(connectionName + ".url");
		if (url == null) {
			throw new IllegalArgumentException("Unknown connection: " + connectionName);
		}
		return new DriverManagerDataSource(url, connections.getProperty(connectionName + ".user", ""),
				connections.getProperty(connectionName + ".password", ""));
	}
}
