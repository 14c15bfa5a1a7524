package com.pb.spectrum.smartdq.matching.profilingintegration;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;

/**
 * Waiting for a profiling run that does not end.
 */
public class ProfilingInsightsExtractionManagerImplTest {
	@Test
	public void aCancelledTaskEndsTheWaitWithoutInsights() throws Exception {
		ConnectionSourceConfiguration missingTable = new ConnectionSourceConfiguration();
		missingTable.setConnectionName("testdb");
		missingTable.setTableName("NO_SUCH_TABLE");

		assertNull(TestHost.bean("SmartDQ.ProfilingInsightsExtractionManager", ProfilingInsightsExtractionManager.class)
				.getProfilingInsights("profiling", missingTable, TestHost.listener(true)));
	}
}
