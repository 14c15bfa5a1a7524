/*
 * Clustering failure type derived from TrainingException; ClusterExtractorImpl wraps a
 * ProductEventException in it through the cause constructor.
 */
package com.pb.spectrum.smartdq.matching.clustering;

import com.pb.spectrum.smartdq.matching.common.TrainingException;

public class ClusteringException extends TrainingException {

	private static final long serialVersionUID = 1L;
	
	public ClusteringException(String message)
	{
		super(message);
	}
	
	public ClusteringException(Throwable cause)
	{
		super(cause);
	}
	
	public ClusteringException(String message,Throwable cause)
	{
		super(message,cause);
	}
}
