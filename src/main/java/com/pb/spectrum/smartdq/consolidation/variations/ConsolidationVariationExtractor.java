/*
 * Defines the contract for generating consolidation variations from a configured data source, with
 * progress reported to a task listener.
 */
package com.pb.spectrum.smartdq.consolidation.variations;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.smartdq.consolidation.common.ConsolidationRuleException;
import com.pb.spectrum.smartdq.consolidation.store.ConsolidationStoreException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.util.List;

public interface ConsolidationVariationExtractor {
	/**
	 * Takes the same source configuration, column details and project name that a variation task
	 * carries, along with a listener for the running task. The checked exceptions cover I/O, data
	 * source access, REST client calls, product events, the consolidation store, rule errors and
	 * an abrupt stop of the task. Callers must handle or declare every one of them.
	 */
	public void generateConsolidationVariations(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> consolidationColumnDetailsList, SmartDQTaskListener taskListener, String projectName) throws IOException, DataSourceException, RestClientException, ProductEventException, ConsolidationStoreException, SmartDQTaskAbruptException, ConsolidationRuleException;
}
