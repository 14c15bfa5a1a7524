package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.g1.dcg.stage.DataMap;
import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.MatchRuleTrainerConfig;
import com.pb.spectrum.smartdq.matching.SmartDQTaskAbruptException;
import com.pb.spectrum.smartdq.matching.common.TrainingException;
import com.pb.spectrum.smartdq.matching.taskmanagement.SmartDQTaskListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * This is the entry point of <code>VariationExtractor</code> module. Its an interface and 
 * has method createVariations().
 * @param clusteredData Hash Map of clusterID as key and list of DataMaps as values
 * @param keyList List of column headers in the corpus
 * @param smartDQTaskListener Listens to any cancellation request from the user during run time
 * @param matchRuleTrainerConfig The config object 
 * @return The VariationFinderResponse object
 * @throws TrainingException
 * @throws IOException
 * @throws SmartDQTaskAbruptException
 * @throws ProductEventException
 */
public interface VariationExtractor {
	/**
	 * The throws clause lets an implementation pass task cancellation, training, I/O and product
	 * event failures up to the caller without handling them. Callers must therefore handle all
	 * four checked exceptions.
	 */
	public VariationFinderResponse createVariations(Map<String, List<DataMap>> clusteredData, List<String> keyList,
			SmartDQTaskListener smartDQTaskListener, MatchRuleTrainerConfig matchRuleTrainerConfig)
			throws TrainingException, IOException, SmartDQTaskAbruptException, ProductEventException;
}
