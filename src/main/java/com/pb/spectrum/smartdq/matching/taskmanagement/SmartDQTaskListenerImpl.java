/*
 * Reports status and cancellation for one task on behalf of a project. taskStatus builds a
 * SmartDQTaskStatusEvent carrying the task name and the observerId as its task id, which is the
 * event type SmartDQTaskEventListener stores by task id. It sends this through the event manager
 * synchronously. isCancelled asks the cancellation listener about the project and, when the answer
 * is yes, also dispatches a cancellation event marked as removed.
 */
package com.pb.spectrum.smartdq.matching.taskmanagement;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.api.event.ProductEventManager;
import com.pb.spectrum.smartdq.matching.common.SmartDQTaskStatusEvent;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;
import com.pb.spectrum.smartdq.matching.taskmanagement.tasks.SmartDQTaskCancellationEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmartDQTaskListenerImpl implements SmartDQTaskListener {

	private Log log = LogFactory.getLog(getClass());
	private String projectName;
	private String observerId;
	private String taskName;
	private ProductEventManager productEventManager;
	private SmartDQTaskCancellationListener smartDQTaskCancellationListener;

	SmartDQTaskListenerImpl(final String projectName, final String observerId,final String taskName,final ProductEventManager productEventManager,
			SmartDQTaskCancellationListener smartDQTaskCancellationListener) {
		this.projectName = projectName;
		this.observerId = observerId;
		this.productEventManager = productEventManager;
		this.taskName = taskName;
		this.smartDQTaskCancellationListener = smartDQTaskCancellationListener;
	}

	@Override
	public void taskStatus(TaskStatus taskStatus,final String message) throws ProductEventException {
		SmartDQTaskStatusEvent smartDQTaskStatusEvent = new SmartDQTaskStatusEvent();
		smartDQTaskStatusEvent.setTaskName(this.taskName);
		// The observerId becomes the task id, so status lookups for this task must use the
		// observer id.
		smartDQTaskStatusEvent.setTaskId(this.observerId);
		smartDQTaskStatusEvent.setTaskStatus(taskStatus);
		smartDQTaskStatusEvent.setMessage(message);
		// Dispatch is synchronous, and a failure reaches the caller as ProductEventException.
		productEventManager.dispatchSynch(smartDQTaskStatusEvent);
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is checked by project name, not by task, so every task of the project
		// reports it.
		boolean isCancelled = smartDQTaskCancellationListener.isCancelled(projectName);
		if(isCancelled){
        	SmartDQTaskCancellationEvent smartDQTaskCancellationEvent = new SmartDQTaskCancellationEvent();
        	smartDQTaskCancellationEvent.setProjectName(projectName);
        	smartDQTaskCancellationEvent.setRemoved(true);
    		// A dispatch failure is only logged, so the caller still gets true; each call that
    		// finds the project cancelled dispatches another event.
    		try {
				productEventManager.dispatchSynch(smartDQTaskCancellationEvent);
			} catch (ProductEventException e) {
				log.error(e.getMessage());
			}
        }
		return isCancelled;
	}

	

}
