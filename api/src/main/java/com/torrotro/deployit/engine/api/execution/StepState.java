package com.torrotro.deployit.engine.api.execution;

/**
 * One step of a task; the task engine's own class is written out field by field.
 */
public interface StepState {
}
