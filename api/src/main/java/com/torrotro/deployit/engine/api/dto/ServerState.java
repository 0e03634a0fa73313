/*
 * Immutable report of the server's mode, running or maintenance, fixed when constructed.
 */
package com.torrotro.deployit.engine.api.dto;

/**
 * The mode the server runs in.
 */
public class ServerState {

    public enum Mode {
        RUNNING, MAINTENANCE
    }

    private final Mode currentMode;

    public ServerState(Mode currentMode) {
        this.currentMode = currentMode;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }
}
