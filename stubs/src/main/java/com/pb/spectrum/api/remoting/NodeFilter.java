package com.pb.spectrum.api.remoting;

/**
 * Stand-in for the host's node kinds.
 */
public enum NodeFilter {
	Runtime
}
