/*
 * Keeps the latest status event for each task id in memory and answers lookups by id. initialize
 * registers this listener for status events, so setProductEventManager must run first. Each event
 * it receives replaces the earlier entry for its task id, and getTaskStatus throws a
 * TrainingException for ids it has never seen.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement;

import com.pb.spectrum.api.event.ProductEventListener;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TrainingException;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class SmartDQTaskEventListener implements ProductEventListener {

	private ProductEventManager productEventManager;
	/**
	 * A ConcurrentHashMap lets handleEvent writes and getTaskStatus reads happen on different
	 * threads without extra locking; a null task id would throw on put.
	 */
	private ConcurrentHashMap<String,SmartDQTaskStatusEvent> taskStatus = new ConcurrentHashMap<>();
	
	public void setProductEventManager(ProductEventManager productEventManager) {
		this.productEventManager = productEventManager;
	}

	public void initialize() {
		productEventManager.registerListener(SmartDQTaskStatusEvent.class, this);
	}
	
	@Override
	public void handleEvent(Serializable event) throws Exception {
		// The cast relies on receiving only the event type registered in initialize; any other
		// type throws ClassCastException.
		SmartDQTaskStatusEvent smartDQTaskStatusEvent = (SmartDQTaskStatusEvent) event;
		taskStatus.put(smartDQTaskStatusEvent.getTaskId(),smartDQTaskStatusEvent);
	}

	public SmartDQTaskStatusEvent getTaskStatus(final String taskId) throws TrainingException{
		SmartDQTaskStatusEvent status = taskStatus.get(taskId);
		if(status != null)
			return status;
		else
			throw new TrainingException(String.format("Task with id: %s does not exists", taskId));
		
	}
	
}
