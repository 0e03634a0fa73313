package com.torrotro.xltype.serialization;

import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;

import java.util.List;

/**
 * A reference property that was read as ids; set gives the property the CIs they resolve to.
 */
public class CiReference {

    private final ConfigurationItem ci;
    private final String propertyName;
    private final List<String> ids;

    public CiReference(ConfigurationItem ci, String propertyName, List<String> ids) {
        this.ci = ci;
        this.propertyName = propertyName;
        this.ids = ids;
    }

    public List<String> getIds() {
        return ids;
    }

    public void set(List<ConfigurationItem> cis) {
        boolean single = ci.getType().getPropertyKind(propertyName) == Type.PropertyKind.CI;
        // A single-CI property takes the first CI and ignores the rest, so an empty list throws;
        // any other kind gets the whole list.
        ci.setProperty(propertyName, single ? cis.get(0) : cis);
    }
}
