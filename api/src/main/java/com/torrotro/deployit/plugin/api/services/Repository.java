package com.torrotro.deployit.plugin.api.services;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

/**
 * The CIs that are stored. The caller hands in its own.
 */
public interface Repository {

    boolean exists(String id);

    ConfigurationItem read(String id);
}
