package com.pb.spectrum.smartdq.matching.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.source.FileSourceConfiguration;

/**
 * Sampling a source above the 30,000-record threshold: the records are indexed, frequent values
 * are aggregated, and fuzzy searches pick records that have similar partners.
 */
public class SamplingTest {
	@Test
	public void aLargeSourceIsSampledByFuzzySearch() throws Exception {
		StringBuilder rows = new StringBuilder("NAME,CITY\n");
		for (int i = 0; i < 30010; i++) {
			rows.append("name").append(i % 3000).append(",city").append(i % 1000).append('\n');
		}
		FileSourceConfiguration source = new FileSourceConfiguration();
		source.setFilePath(TestHost.file("large.csv", rows.toString()).getPath());
		source.setFields(List.of("NAME", "CITY"));
		Sampler sampler = TestHost.bean("SmartDQ.Sampler", Sampler.class);

		List<DataMap> sample = sampler.performSampling(source, TestHost.columns("NAME", "FirstName", "CITY", "City"), TestHost.listener(false),
				new LinkedHashSet<>(List.of("NAME", "CITY")), "large");

		assertTrue(sample.size() > 1 && sample.size() < 30010 * 4 / 100);
		// Each record is in the sample once.
		Set<DataMap> records = Collections.newSetFromMap(new IdentityHashMap<>());
		records.addAll(sample);
		assertEquals(sample.size(), records.size());
		assertEquals(sample.size(), sampler.getSampleData("large").size());
	}
}
