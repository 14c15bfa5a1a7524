/*
 * Implements Sampler by passing each call to a Sampling object, which it gets in two different
 * ways. performSampling and createAverageCountIndex look up the "SmartDQ.Sampling" bean from the
 * Spring application context on every call. getSampleData instead uses the instance set through
 * setSampling. Spring must call setApplicationContext before either lookup method runs, and
 * setSampling must be called before getSampleData, or those fields are null.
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

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SamplerImpl implements Sampler, ApplicationContextAware {

	/**
	 * Set by Spring through ApplicationContextAware and read only for the by-name bean lookups.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Injected instance used only by getSampleData. The other two methods shadow it with a local
	 * variable of the same name.
	 */
	private Sampling sampling;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

	public void setSampling(Sampling sampling) {
		this.sampling = sampling;
	}

	@Override
	public List<DataMap> performSampling(
			SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList,
			SmartDQTaskListener smartDQTaskListener,
			Set<String> fieldsPriority, String projectName)
			throws IOException, DataSourceException, RestClientException,
			ProductEventException, DataStoreException,
			SmartDQTaskAbruptException {
		// The bean is looked up on each call rather than cached. If the bean is prototype-scoped,
		// each sampling run gets a fresh Sampling.
		Sampling sampling = (Sampling) applicationContext
				.getBean("SmartDQ.Sampling");

		return sampling.performSampling(dataSourceConfiguration,
				matchingColumnDetailsList, smartDQTaskListener, fieldsPriority,
				projectName);

	}

	@Override
	public List<DataMap> getSampleData(String projectName) {

		// Reads through the injected field rather than the context. Unless both resolve to the
		// same singleton, this may be a different Sampling instance from the one performSampling
		// used.
		return sampling.getSampleData(projectName);
	}

	@Override
	public void createAverageCountIndex(
			SourceConfiguration dataSourceConfiguration,
			List<MatchingColumnDetails> matchingColumnDetailsList,
			SmartDQTaskListener smartDQTaskListener, String projectName,
			List<MatchKeyInfo> matchKeys) throws IOException,
			DataSourceException, RestClientException, ProductEventException,
			DataStoreException, SmartDQTaskAbruptException {
		// Same by-name lookup as performSampling. Nothing is returned, so any index the call
		// builds stays with the Sampling implementation.
		Sampling sampling = (Sampling) applicationContext
				.getBean("SmartDQ.Sampling");

		sampling.createAverageCountIndex(dataSourceConfiguration,
				matchingColumnDetailsList, smartDQTaskListener, projectName,
				matchKeys);

	}
}
