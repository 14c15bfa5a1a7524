package com.g1.cdq.common.algorithm;

import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the host's match algorithm: the similarity of two values from 0 to 100.
 */
public interface MatchAlgorithm {
	double compare(String first, String second) throws UnsupportedEncodingException;
}
