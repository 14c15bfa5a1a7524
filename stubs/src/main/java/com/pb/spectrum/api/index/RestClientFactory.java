package com.pb.spectrum.api.index;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;

/**
 * Stand-in for the host's search client factory: one low-level RestClient for the Elasticsearch
 * URL in the setting smartdq.elasticsearch.url (default http://127.0.0.1:9200).
 */
public class RestClientFactory {
	private static RestClient client;

	public static synchronized RestClient client() {
		if (client == null) {
			client = RestClient.builder(HttpHost.create(System.getProperty("smartdq.elasticsearch.url", "http://127.0.0.1:9200"))).build();
		}
		return client;
	}

	public RestClient getClient() throws RestClientException {
		return client();
	}
}
