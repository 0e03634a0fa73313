/*
 * Push-style sink that ConfigurationItemConverter.writeCi drives, so each format only decides how
 * CIs, properties and references look. Calls follow that converter's order, and a nested CI is
 * written from startCi to endCi between startProperty and endProperty.
 */
package com.torrotro.xltype.serialization;

import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes CIs: startCi, its metadata, each property between startProperty and endProperty, then
 * the validation messages and external properties, and endCi.
 */
public interface CiWriter {

    void startList();

    void endList();

    void startCi(String type, String id);

    void endCi();

    void token(String token);

    void ciAttributes(CiAttributes ciAttributes);

    void ciFileAttribute(String file);

    void startProperty(String name);

    void endProperty();

    void valueAsString(Object value);

    void valuesAsStrings(Collection<?> values);

    void mapAsStrings(Map<?, ?> map);

    void ciReference(String reference);

    void ciReferences(Collection<String> references);

    /**
     * Writes a reference that carries its type as well as its id, for callers that hold
     * ConfigurationItemId values rather than CIs.
     */
    void typedCiReference(ConfigurationItemId ci);

    void typedCiReferences(Collection<ConfigurationItemId> references);

    void validationMessages(List<ValidationMessage> validations);

    void externalProperties(Map<String, ExternalProperty> externalProperties);
}
