/*
 * Pull-style cursor over one serialized CI that ConfigurationItemConverter.readCi drives: metadata
 * first, then a property loop in which the caller picks the getter matching the declared kind.
 */
package com.torrotro.xltype.serialization;

import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

/**
 * Reads one CI: its metadata, then its properties one at a time, each between moveIntoProperty and
 * moveOutOfProperty.
 */
public interface CiReader {

    String getType();

    String getId();

    String getToken();

    CiAttributes getCiAttributes();

    boolean hasMoreProperties();

    void moveIntoProperty();

    /**
     * Returns a reader positioned on a CI stored inline in the current property, which readCi then
     * reads recursively.
     */
    CiReader moveIntoNestedProperty();

    void moveOutOfProperty();

    String getCurrentPropertyName();

    String getStringValue();

    List<String> getStringValues();

    Map<String, String> getStringMap();

    boolean isCiReference();

    String getCiReference();

    List<String> getCiReferences();

    CiListReader getCurrentCiListReader();

    List<ValidationMessage> getValidationMessages();

    Map<String, ExternalProperty> getExternalProperties();
}
