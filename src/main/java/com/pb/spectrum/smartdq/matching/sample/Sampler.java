/*
 * Declares the sampling operations the matching code calls: drawing sample records from a
 * configured source, fetching sample data by project name, and building an average-count index for
 * a set of match keys.
 */
package com.pb.spectrum.smartdq.matching.sample;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.index.RestClientException;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.matchkey.MatchKeyInfo;
import com.pb.spectrum.smartdq.matching.store.DataStoreException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.util.List;
import java.util.Set;

public interface Sampler {
	/**
	 * Returns the sample as DataMap records, built from the source configuration and matching
	 * columns. The listener and field priority set are handed to the implementation as they are.
	 */
	public List<DataMap> performSampling(
			SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList,
			SmartDQTaskListener smartDQTaskListener,
			Set<String> fieldsPriority, String projectName)
			throws IOException, DataSourceException, RestClientException,
			ProductEventException, DataStoreException,
			SmartDQTaskAbruptException;

	/**
	 * Takes only a project name, with no source or columns, so what it returns depends on what the
	 * implementation holds for that project.
	 */
	public List<DataMap> getSampleData(String projectName);

	/**
	 * Takes the same source, column, listener and project inputs as performSampling, plus the
	 * match keys. It returns nothing.
	 */
	void createAverageCountIndex(SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList,
			SmartDQTaskListener smartDQTaskListener, String projectName,
			List<MatchKeyInfo> matchKeys) throws IOException,
			DataSourceException, RestClientException, ProductEventException,
			DataStoreException, SmartDQTaskAbruptException;

}
