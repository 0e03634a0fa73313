/*
 * Read-only view of a task: its progress as step counts and current step numbers, its failure
 * count, owner, worker and timestamps, and free-form string metadata.
 */
package com.torrotro.deployit.engine.api.execution;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * A task as the server's task engine reports it.
 */
public interface TaskState {

    String getId();

    int getCurrentStepNr();

    int getNrSteps();

    int getFailureCount();

    TaskExecutionState getState();

    String getOwner();

    Integer getWorkerId();

    String getDescription();

    DateTime getStartDate();

    DateTime getCompletionDate();

    DateTime getScheduledDate();

    List<Integer> getCurrentStepNrs();

    Map<String, String> getMetadata();
}
