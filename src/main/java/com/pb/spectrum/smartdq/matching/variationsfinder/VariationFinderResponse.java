package com.pb.spectrum.smartdq.matching.variationsfinder;

import com.pb.spectrum.smartdq.matching.common.TaggedDataPair;

import java.util.List;

/**
 *
 * Simple POJO class, to hold the variations and variations meta details.
 *
 *
 */
public class VariationFinderResponse implements Comparable<VariationFinderResponse> {

    private List<TaggedDataPair> variationsList;
    private long numVariationBuckets;
    private int maxVariationsSingleBucket;

    /**
     * A new response has a null variations list and zero counts until the setters are called.
     */
    public VariationFinderResponse() {

    }

    public List<TaggedDataPair> getVariationsList() {
        return variationsList;
    }

    public void setVariationsList(List<TaggedDataPair> variationsList) {
        this.variationsList = variationsList;
    }

    public long getNumVariationBuckets() {
        return numVariationBuckets;
    }

    public void setNumVariationBuckets(long numVariationBuckets) {
        this.numVariationBuckets = numVariationBuckets;
    }

    public int getMaxVariationsSingleBucket() {
        return maxVariationsSingleBucket;
    }

    public void setMaxVariationsSingleBucket(int maxVariationsSingleBucket) {
        this.maxVariationsSingleBucket = maxVariationsSingleBucket;
    }

    /**
     * Orders responses by their number of variation buckets: returns 1 if this
     * response has more buckets than the argument, 0 if equal, -1 if fewer.
     */
    @Override
    public int compareTo(VariationFinderResponse variationFinderResponse) {
        // Only the bucket count is compared. Responses with different variation lists but equal
        // counts compare as 0, and equals is not overridden, so this ordering is not consistent
        // with equals.
        if (this.getNumVariationBuckets() > variationFinderResponse.getNumVariationBuckets()) {
            return 1;
        } else if (this.getNumVariationBuckets() == variationFinderResponse.getNumVariationBuckets()) {
            return 0;
        } else {
            return -1;
        }
    }
}
