package com.torrotro.deployit.engine.api.execution;

/**
 * A block of a task's block tree.
 */
public interface BlockState {

    String getId();

    TaskExecutionState getState();

    String getDescription();

    /**
     * Boxed Boolean, so it may be null as well as true or false.
     */
    Boolean hasSteps();

    String getSatelliteConnectionState();
}
