package com.pb.spectrum.api.event;

import java.io.Serializable;

/**
 * Stand-in for the host's event listener.
 */
public interface ProductEventListener {
	void handleEvent(Serializable event) throws Exception;
}
