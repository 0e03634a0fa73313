/*
 * Leaf block that holds steps and the index of the current one.
 */
package com.torrotro.deployit.engine.api.execution;

import java.util.List;

public interface StepBlockState extends BlockState {

    int getCurrentStep();

    List<StepState> getSteps();
}
