package com.pb.spectrum.smartdq.consolidation.rule;

import java.util.List;

/**
 * Rows of featureMap and entries of tags align by index; featureHeaders names the columns.
 */
public interface ConsolidationModelTrainer {

    /***
     * Trains a model for consolidation rules
     * @param featureMap feature values, one row per record
     * @param tags expected label for each row
     * @param featureHeaders names of the feature columns
     * @return the trained model as text
     */
    public String trainModel(double[][] featureMap, int[] tags, List<String> featureHeaders);
}
