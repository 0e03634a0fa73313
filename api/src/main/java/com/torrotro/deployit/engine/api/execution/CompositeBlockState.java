/*
 * Block made of child blocks, flagged as running in parallel or not.
 */
package com.torrotro.deployit.engine.api.execution;

import java.util.List;

public interface CompositeBlockState extends BlockState {

    boolean isParallel();

    List<BlockState> getBlocks();
}
