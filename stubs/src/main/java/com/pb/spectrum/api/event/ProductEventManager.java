package com.pb.spectrum.api.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's event manager: listeners register for an event class, and dispatchSynch
 * hands an event to the listeners of its class on the caller's thread.
 */
public class ProductEventManager {
	private final Map<Class<?>, List<ProductEventListener>> listeners = new ConcurrentHashMap<>();

	public void registerListener(Class<?> eventClass, ProductEventListener listener) {
		listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(listener);
	}

	public void dispatchSynch(Serializable event) throws ProductEventException {
		for (ProductEventListener listener : listeners.getOrDefault(event.getClass(), List.of())) {
			try {
				listener.handleEvent(event);
			} catch (Exception e) {
				throw new ProductEventException(e);
			}
		}
	}
}
