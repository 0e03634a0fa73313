/*
 * Immutable message tied to a CI and optionally to one of its properties, with a severity parsed
 * from a level name.
 */
package com.torrotro.deployit.plugin.api.validation;

/**
 * A message about a CI or one of its properties.
 */
public class ValidationMessage {

    public enum Level {
        ERROR, WARNING, INFO
    }

    private final String ciId;
    private final String propertyName;
    private final String message;
    private final Level level;

    /**
     * A null level is an error.
     */
    public ValidationMessage(String ciId, String propertyName, String message, String level) {
        this.ciId = ciId;
        this.propertyName = propertyName;
        this.message = message;
        // Level.valueOf matches names exactly, so "WARNING" parses, but "warning" or an unknown
        // name throws IllegalArgumentException.
        this.level = level == null ? Level.ERROR : Level.valueOf(level);
    }

    public String getCiId() {
        return ciId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getMessage() {
        return message;
    }

    public Level getLevel() {
        return level;
    }
}
