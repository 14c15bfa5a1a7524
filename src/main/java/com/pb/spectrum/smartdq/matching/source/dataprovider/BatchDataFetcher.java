/*
 * Reads records from a data source reader in batches of up to 30,000, copying only the matching
 * columns into new maps. The constructor creates and initialises the reader. Each getData call
 * continues where the previous one stopped, and hasNext turns false once read returns null. close
 * releases the reader and belongs after the last batch.
 */
package com.pb.spectrum.smartdq.matching.source.dataprovider;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.pb.spectrum.iosdk.datasource.DataSourceException;
import com.pb.spectrum.iosdk.datasource.DataSourceReader;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderConfiguration;
import com.pb.spectrum.iosdk.datasource.DataSourceReaderFactory;
import com.pb.spectrum.iosdk.datasource.Field;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.platform.server.common.data.DefaultDataMapFactory;
import com.pb.spectrum.smartdq.matching.common.columns.MatchingColumnDetails;
import com.pb.spectrum.smartdq.matching.common.source.SourceConfiguration;
import com.pb.spectrum.smartdq.matching.source.DataFetcher;

import java.util.ArrayList;
import java.util.List;

public class BatchDataFetcher implements DataFetcher {

	private DataSourceReader dataSourceReader;
	private static final int BATCH_SIZE = 30000;
	@Override
	public boolean hasNext() {
		return hasNext;
	}

	private boolean hasNext = true;

	public BatchDataFetcher(SourceConfiguration sourceConfiguration, DataSourceReaderFactory dataSourceReaderFactory) throws DataSourceException {
		DataSourceReaderConfiguration dataSourceReaderConfiguration = sourceConfiguration.createDataSourceConfiguration();
		dataSourceReader = dataSourceReaderFactory.create(dataSourceReaderConfiguration, null);
		// The reader is initialised once here, so getData calls only read.
		dataSourceReader.init();
	}

	@Override
	public List<DataMap> getData(SourceConfiguration sourceConfiguration, List<MatchingColumnDetails> matchingColumnDetailsList) throws DataSourceException, RecordParseException{
		List<DataMap> data = new ArrayList<DataMap>();
		// A fresh configuration is created just to learn the field names, and that list decides
		// the keys of every output map.
		List<String> fieldList = getMatchingFields(sourceConfiguration.createDataSourceConfiguration().getFields(), matchingColumnDetailsList);
		DataMapFactory dataMapFactory = new DefaultDataMapFactory();
		for(int i=0; i< BATCH_SIZE; i++) {
			DataMap dataMap = dataSourceReader.read();
			// The new map holds only the matching fields; values missing from the record or null
			// are stored as empty strings, so all maps share the same keys.
			DataMap modifiedDataMap = dataMapFactory.create();
			// hasNext stays true when a batch ends exactly at the last record, so the following
			// call returns an empty list and clears it.
			if(dataMap == null)
			{
				hasNext = false;
				break;
			}else{
				for(String fieldName : fieldList) {
					Object value = dataMap.get(fieldName);
					if(value != null) {
						modifiedDataMap.put(fieldName, value);
					} else {
						modifiedDataMap.put(fieldName,"");
					}
				}
				data.add(modifiedDataMap);
			}
		}
		return data;
	}

	@Override
	public void close() throws DataSourceException{
		dataSourceReader.close();
	}

	/**
	 * Matching uses equals, so names must agree exactly, including case; source field order is
	 * kept.
	 */
	private List<String> getMatchingFields(List<Field> fieldList, List<MatchingColumnDetails> matchingColumnDetailsList){
		List<String> columnNameList = new ArrayList<String>();
		List<String> finalFieldList = new ArrayList<String>();
		for(MatchingColumnDetails matchingColumnDetails : matchingColumnDetailsList) {
			columnNameList.add(matchingColumnDetails.getColumnConfiguration().getName());
		}
		for(Field field : fieldList){
			if(columnNameList != null && columnNameList.contains(field.getName())) {
				finalFieldList.add(field.getName());
			}
		}
		return finalFieldList;
	}
}
