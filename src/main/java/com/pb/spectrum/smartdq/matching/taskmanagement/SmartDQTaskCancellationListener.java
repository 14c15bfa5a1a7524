package com.pb.spectrum.smartdq.matching.taskmanagement;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTaskCancellationEvent;

/**
 * Keeps which projects have a cancellation pending, from SmartDQTaskCancellationEvent dispatches
 * once initialize has registered this listener. An event with cancelled set marks the project; one
 * with removed set clears it.
 */
public class SmartDQTaskCancellationListener implements ProductEventListener {
	private ProductEventManager productEventManager;
	private Set<String> cancelledProjects = ConcurrentHashMap.newKeySet();

	public void setProductEventManager(ProductEventManager productEventManager) {
		this.productEventManager = productEventManager;
	}

	public void initialize() {
		productEventManager.registerListener(SmartDQTaskCancellationEvent.class, this);
	}

	@Override
	public void handleEvent(Serializable event) throws Exception {
		SmartDQTaskCancellationEvent smartDQTaskCancellationEvent = (SmartDQTaskCancellationEvent) event;
		if (smartDQTaskCancellationEvent.isRemoved()) {
			cancelledProjects.remove(smartDQTaskCancellationEvent.getProjectName());
		} else if (smartDQTaskCancellationEvent.isCancelled()) {
			cancelledProjects.add(smartDQTaskCancellationEvent.getProjectName());
		}
	}

	public boolean isCancelled(String projectName) {
		return cancelledProjects.contains(projectName);
	}
}
