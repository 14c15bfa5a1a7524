/*
 * Creates a CUSTOMERS table once through TestHost and then posts preview requests over HTTP. One
 * request goes to the preview resource directly and the same request, wrapped in a JSON array,
 * goes to the remote path of SmartDQConnectionManager; both bodies must match.
 */
package com.pb.spectrum.smartdq;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J15 and the start: the connection preview over HTTP, directly and through /remote.
 */
public class HostStartTest {
	@BeforeClass
	public static void createTable() throws Exception {
		// Bob's CITY is NULL, so the preview also shows how a null cell comes back.
		TestHost.sql("CREATE TABLE CUSTOMERS (NAME VARCHAR(40), CITY VARCHAR(40))",
				"INSERT INTO CUSTOMERS VALUES ('Ann', 'Boston'), ('Bob', NULL)");
	}

	@Test
	public void previewsATableThroughTheResourceAndTheRemoteManager() throws Exception {
		String preview = "{\"connectionName\":\"testdb\",\"tableName\":\"CUSTOMERS\",\"columns\":[\"NAME\",\"CITY\"]}";

		HttpResponse<String> resource = TestHost.post("/smartdq/connection/preview", preview);
		HttpResponse<String> remote = TestHost.post("/remote/SmartDQConnectionManager/getPreviewRecords", "[" + preview + "]");

		assertEquals(200, resource.statusCode());
		// A header row of the requested columns comes first, then one row per record, with the
		// NULL city given as an empty string.
		assertEquals("[[\"NAME\",\"CITY\"],[\"Ann\",\"Boston\"],[\"Bob\",\"\"]]", resource.body());
		assertEquals(resource.body(), remote.body());
	}

	@Test
	public void previewOfAMissingTableAnswersTheResourceError() throws Exception {
		HttpResponse<String> response = TestHost.post("/smartdq/connection/preview",
				"{\"connectionName\":\"testdb\",\"tableName\":\"MISSING\",\"columns\":[\"NAME\"]}");

		// Only the 500 status is checked, not the body.
		assertEquals(500, response.statusCode());
	}
}
