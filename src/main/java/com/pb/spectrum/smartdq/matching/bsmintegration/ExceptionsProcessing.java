package com.pb.spectrum.smartdq.matching.bsmintegration;

import com.g1.dcg.stage.exceptproc.service.ExceptionRecord;
import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

/**
 * Interface to convert list of Exceptions to list of TaggedDataPairs.
 */
public interface ExceptionsProcessing {

	/**
	 * Converts records to tagged pairs over the given columns. An empty result means no new
	 * matches or non-matches.
	 */
	public List<TaggedDataPair> createTaggedDataPairs(List<ExceptionRecord> exceptions, List<String> columnsList);
	
}
