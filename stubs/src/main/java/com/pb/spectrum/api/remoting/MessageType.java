package com.pb.spectrum.api.remoting;

/**
 * Stand-in for the host's message kinds.
 */
public enum MessageType {
	PointToPoint
}
