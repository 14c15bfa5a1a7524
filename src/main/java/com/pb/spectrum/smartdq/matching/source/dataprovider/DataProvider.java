/*
 * Declares one call that loads every record of a source as a DataMap holding the matching columns;
 * read and parse failures come out as the two data source exceptions.
 */
package com.pb.spectrum.smartdq.matching.source.dataprovider;

import java.util.List;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;

/**
 * Reads a whole source, keeping the matching columns of each record.
 */
public interface DataProvider {
	/**
	 * The whole result is held in one list, so memory grows with the size of the source.
	 */
	List<DataMap> getData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException, RecordParseException;
}
