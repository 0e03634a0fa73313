package com.torrotro.deployit.plugin.api.udm.lookup;

import com.torrotro.deployit.plugin.api.udm.ExternalProperty;

/**
 * An external property whose value is looked up under a key from a value provider.
 */
public class LookupValueKey implements ExternalProperty {

    /**
     * Both stay null until set; CiJdomReader fills them from the key and provider attributes.
     */
    private String key;
    private String providerId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
}
