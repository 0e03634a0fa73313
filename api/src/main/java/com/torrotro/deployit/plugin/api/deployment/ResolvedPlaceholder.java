package com.torrotro.deployit.plugin.api.deployment;

/**
 * A placeholder's value as a deployment resolved it, and where it came from.
 */
public record ResolvedPlaceholder(boolean encrypted, String key, String value, String containerId, boolean containerDeleted,
                                  String deployedAppId, String dictionaryId, boolean dictionaryDeleted,
                                  String environmentId, boolean environmentDeleted, String versionId) {

    /**
     * Bean-style name beside the record's own encrypted(); both return the same component.
     */
    public boolean isEncrypted() {
        return encrypted;
    }
}
