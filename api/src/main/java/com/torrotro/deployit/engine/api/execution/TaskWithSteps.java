/*
 * Task state that also exposes its steps as a list.
 */
package com.torrotro.deployit.engine.api.execution;

import java.util.List;

public interface TaskWithSteps extends TaskState {

    List<StepState> getSteps();
}
