package com.pb.spectrum.smartdq.matching.bsmintegration;

import com.pb.spectrum.smartdq.matching.runtime.api.BsmExceptionsExtractorProvider;

/**
 * Interface to get the Exceptions from BSM. It extends BsmExceptionsExtractorProvider and since that does not
 * support any additional operations.
 */
public interface BsmExceptionsExtractor extends BsmExceptionsExtractorProvider {

}
