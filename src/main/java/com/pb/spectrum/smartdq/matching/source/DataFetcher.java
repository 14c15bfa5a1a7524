/*
 * Reads a source in successive batches. Callers repeat getData while hasNext is true, then call
 * close once so the reader or connection held since construction is released.
 */
package com.pb.spectrum.smartdq.matching.source;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

import java.util.List;

public interface DataFetcher {
	boolean hasNext();
	List<DataMap> getData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException,RecordParseException;
	void close() throws DataSourceException;
}
