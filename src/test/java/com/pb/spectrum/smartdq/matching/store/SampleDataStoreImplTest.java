/*
 * Stores 12,005 one-field sample rows for project SampleTest through an Elasticsearch client and
 * reads them back from that project's sample index. It then deletes the store, after which the
 * same index reads back empty.
 */
package com.pb.spectrum.smartdq.matching.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.component.api.index.elasticsearch.Client;

/**
 * The sample store against the real Elasticsearch.
 */
public class SampleDataStoreImplTest {
	@Test
	public void storesReadsBackAndDeletesSampleRows() throws Exception {
		SampleDataStoreImpl store = new SampleDataStoreImpl();
		store.setClient(new Client());
		List<DataMap> rows = new ArrayList<>();
		// The last row written, Name 12004, must be among the rows read back, so no tail of the
		// 12,005 rows is lost.
		for (int i = 0; i < 12005; i++) {
			DataMap row = new DataMap();
			row.put("NAME", "Name " + i);
			rows.add(row);
		}
		String indexName = DataStoreIndexConfig.getIndexName("SampleTest", DataStoreIndexConfig.IndexOperation.SAMPLE.name());

		store.storeSampleData("SampleTest", rows);
		List<DataMap> stored = store.getSampleDataByIndex(indexName);

		assertEquals(12005, stored.size());
		assertTrue(stored.stream().anyMatch(row -> row.toString().equals("{NAME=Name 12004}")));
		store.deleteStore("SampleTest");
		// Reading the index after deletion gives an empty list rather than failing.
		assertTrue(store.getSampleDataByIndex(indexName).isEmpty());
	}
}
