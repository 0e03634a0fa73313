package com.torrotro.deployit.plugin.api.udm;

/**
 * A property whose value lives outside the CI, such as a {@link com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey}.
 */
public interface ExternalProperty {
}
