package com.pb.spectrum.smartdq.matching.taskmanagement;

import com.pb.spectrum.api.event.ProductEventException;
import com.pb.spectrum.smartdq.matching.common.TaskStatus;

/**
 * Task Status Listener should be implemented by a registered listener to receive
 * smart DQ Task status updates. 
 */
public interface SmartDQTaskListener {
    
    /**
     * Receive status updates when the status of a task changes.
     * 
     * @param taskStatus Status enum 
     * @param comment Task Status comment
     * @throws ProductEventException 
     */
    void taskStatus(TaskStatus taskStatus, String comment) throws ProductEventException;
    
    /**
     * Check to see if the task is cancelled.
     * 
     * @return Indicates whether a task is cancelled
     */
	boolean isCancelled();
    
}
