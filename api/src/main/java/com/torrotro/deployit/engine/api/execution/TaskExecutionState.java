/*
 * Lifecycle states shared by tasks and their blocks, from scheduling to abort.
 */
package com.torrotro.deployit.engine.api.execution;

public enum TaskExecutionState {
    SCHEDULED, QUEUED, EXECUTING, STOPPING, STOPPED, FAILING, FAILED, ABORTING, ABORTED
}
