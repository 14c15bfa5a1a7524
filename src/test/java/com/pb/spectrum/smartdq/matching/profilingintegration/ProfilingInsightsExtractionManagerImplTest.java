/*
 * Checks two ways a wait for profiling insights ends. A profiling request on a table that does not
 * exist gives null insights instead of blocking. A completion event that reaches the listener
 * before its task's observer is added still releases that observer when it is added, and the
 * event's insights stay available under the task id.
 */
package com.pb.spectrum.smartdq.matching.profilingintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.junit.Test;

import com.pb.spectrum.profiling.api.ProfilingTaskEvent;
import com.pb.spectrum.smartdq.TestHost;
import com.pb.spectrum.smartdq.matching.common.source.ConnectionSourceConfiguration;

/**
 * Waiting for a profiling run that does not end, and one that ends before its observer is added.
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

	@Test
	public void aCompletionBeforeItsObserverStillReleasesIt() throws Exception {
		ProfilingInsightsEventListener listener = new ProfilingInsightsEventListener();
		ProfilingInsightsExtractionManagerImpl.ProfilingTaskObserver observer = new ProfilingInsightsExtractionManagerImpl().new ProfilingTaskObserver();
		// The observer is acquired first, as a waiting caller would do, so isAcquired below shows
		// whether it was released.
		observer.acquire();

		// The event for task 7 arrives while no observer is registered for 7.
		listener.handleEvent(new ProfilingTaskEvent(7L, Map.of()));
		listener.addObserver(7L, observer);

		// Adding the observer after its event must release it at once; otherwise a caller waiting
		// on it would never wake.
		assertFalse(observer.isAcquired());
		assertEquals(Map.of(), listener.getProfilingInsight(7L));
	}
}
