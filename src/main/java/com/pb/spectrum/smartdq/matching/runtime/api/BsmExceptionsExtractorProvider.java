/*
 * Declares the calls that a runtime node answers about approved exceptions: a reachability check,
 * counts of exceptions, and one call that retrains a project's model from its exceptions and
 * returns a String. The counts come back as Long values, keyed by String for projects and by
 * Object for match rules.
 */
package com.pb.spectrum.smartdq.matching.runtime.api;

import java.io.IOException;
import java.util.Map;

import com.g1.dcg.stage.exceptproc.service.ExceptionManagerException;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.smartdq.matching.common.ProjectConfigurationException;

/**
 * Remote manager for the approved exceptions of the match jobs: their counts, and retraining a
 * project's model with them.
 */
@RemoteManager(
		beanName = "BsmExceptionsExtractorProvider",
		nodeType = NodeFilter.Runtime,
		destinationType = MessageType.PointToPoint,
		async = false
)
public interface BsmExceptionsExtractorProvider
{
	boolean isBSMReachable() throws ExceptionManagerException;

	/**
	 * Reading the exceptions and training happen in one call, so either I/O or a project
	 * configuration failure can end it.
	 */
	String getExceptionsAndTrainModel(String projectID) throws IOException, ProjectConfigurationException;

	Map<String, Long> listAllSDQProjectExceptionCounts() throws ProjectConfigurationException, ExceptionManagerException;

	/**
	 * Keyed by Object rather than String, unlike the per-project counts.
	 */
	Map<Object, Long> getAllMatchRulesExceptionCount() throws ProjectConfigurationException, ExceptionManagerException;

	Map<Object, Long> getPrepareMatchRulesExceptionCount() throws ProjectConfigurationException, ExceptionManagerException;
}
