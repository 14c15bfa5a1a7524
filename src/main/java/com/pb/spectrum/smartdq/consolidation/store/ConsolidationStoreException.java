package com.pb.spectrum.smartdq.consolidation.store;

/**
* <Description>
* This is the exception class to capture ConsolidationStore Exceptions.
*/
public class ConsolidationStoreException extends Exception {
	
	/**
	 * Used to carry any underlying failure out of the store as a single checked type.
	 */
	public ConsolidationStoreException(Throwable throwable) {
		super(throwable);
	}

	public ConsolidationStoreException(String string, Throwable throwable) {
		super(string, throwable);
	}

	public ConsolidationStoreException(String message) {
		super(message);
	}

}
