/*
 * Phase of a task, holding exactly one block as its content.
 */
package com.torrotro.deployit.engine.api.execution;

public interface PhaseState extends BlockState {

    BlockState getBlock();
}
