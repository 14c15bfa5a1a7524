/*
 * Starts one HostMain in a static initializer, so every test class that uses TestHost shares one
 * running module, one temporary folder, one port and one in-memory H2 database for the whole JVM.
 * Before building the host, the initializer writes the connections file, points three system
 * properties at paths under DIR and creates the project folder. The helpers then reach the host in
 * four ways: by bean lookup (bean), by HTTP on the chosen port (post), by JDBC through the
 * "testdb" connection (sql), and through files under DIR (file). The other helpers build column
 * lists, records and listeners from flat argument lists.
 */
package com.pb.spectrum.smartdq;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataSourceFactory;
import com.pb.spectrum.platform.server.HostMain;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.common.columns.ColumnConfiguration;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

/**
 * Test helper: one host stand-in with the module, started as the main starts it, for the whole
 * test run, over a temporary folder that holds its settings files and project files, with the H2
 * connection "testdb".
 */
public final class TestHost {
	/**
	 * Root of every file the tests write. It is created once per JVM and is not deleted here.
	 */
	public static final File DIR;
	private static final HostMain HOST;
	private static final int PORT;

	static {
		try {
			DIR = Files.createTempDirectory("smartdq").toFile();
			File connections = new File(DIR, "connections.properties");
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
			// closes, so tables made by one sql call are still there for the next.
			Files.writeString(connections.toPath(), "testdb.url=jdbc:h2:mem:host;DB_CLOSE_DELAY=-1\n");
			// These are set before HostMain is constructed below, so they are already in place
			// while the host starts.
			System.setProperty("smartdq.connections.file", connections.getPath());
			System.setProperty("smartdq.exceptions.file", new File(DIR, "exceptions.json").getPath());
			System.setProperty("g1.server.modules.dir", DIR.getPath());
			// Jobs.project writes project JSON files straight into this folder and does not create
			// it, so the folder must exist first.
			new File(DIR, "smartdq/projects").mkdirs();
			// Binding port 0 lets the OS pick a free port. Try-with-resources closes the socket
			// again so HostMain can bind the same number.
			try (ServerSocket socket = new ServerSocket(0)) {
				PORT = socket.getLocalPort();
			}
			HOST = new HostMain(PORT);
		} catch (Exception e) {
			// The exception surfaces as ExceptionInInitializerError on first use of the class, and
			// the class then stays unusable for the rest of the run.
			throw new IllegalStateException(e);
		}
	}

	private TestHost() {
	}

	public static <T> T bean(String name, Class<T> type) {
		// Looks up a bean of the running host by name. Job tests get their providers, stores and
		// index client this way, already wired.
		return HOST.getBean(name, type);
	}

	public static HttpResponse<String> post(String path, String json) throws Exception {
		// Uses the loopback address and the port picked above. A new HttpClient is built on each
		// call, and a non-2xx status is returned in the response rather than thrown.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + path))
				.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	public static void sql(String... statements) throws Exception {
		// Runs every statement in order on one connection and one Statement. A failing statement
		// throws and skips the rest, and the connection is closed either way.
		try (Connection connection = new DataSourceFactory().createDataSource("testdb", null).getConnection();
				Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

	/**
	 * Columns from name and semantic type, given in turn.
	 */
	public static List<MatchingColumnDetails> columns(String... namesAndTypes) {
		// Arguments are read in pairs. For example, columns("NAME", "FirstName", "CITY", "City")
		// gives two columns: NAME of type FirstName and CITY of type City. An odd count throws
		// ArrayIndexOutOfBoundsException.
		List<MatchingColumnDetails> columns = new ArrayList<>();
		for (int i = 0; i < namesAndTypes.length; i += 2) {
			String name = namesAndTypes[i];
			String semanticType = namesAndTypes[i + 1];
			ColumnConfiguration columnConfiguration = new ColumnConfiguration();
			columnConfiguration.setName(name);
			columnConfiguration.setSemanticType(semanticType);
			MatchingColumnDetails matchingColumnDetails = new MatchingColumnDetails();
			matchingColumnDetails.setColumnConfiguration(columnConfiguration);
			columns.add(matchingColumnDetails);
		}
		return columns;
	}

	public static DataMap record(String... fieldsAndValues) {
		DataMap record = new DataMap();
		// Pairs are read the same way as in columns, so record("NAME", "Jo") puts NAME with value
		// Jo, and an odd count throws.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			record.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return record;
	}

	/**
	 * A task listener that reports nothing and is cancelled or not.
	 */
	public static SmartDQTaskListener listener(boolean cancelled) {
		// taskStatus drops every report, and isCancelled returns the captured flag on every call,
		// so a job sees the same answer throughout.
		return new SmartDQTaskListener() {
			@Override
			public void taskStatus(TaskStatus taskStatus, String comment) {
			}

			@Override
			public boolean isCancelled() {
				return cancelled;
			}
		};
	}

	public static File file(String name, String content) throws Exception {
		// The name may hold folders, such as "smartdq/projects/x.json". The parent folders are
		// made first, and an existing file is overwritten.
		File file = new File(DIR, name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}
}
