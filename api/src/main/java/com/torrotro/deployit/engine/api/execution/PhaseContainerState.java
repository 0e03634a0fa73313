/*
 * Block whose children are all phases, each wrapping one block.
 */
package com.torrotro.deployit.engine.api.execution;

import java.util.List;

public interface PhaseContainerState extends BlockState {

    List<PhaseState> getBlocks();
}
