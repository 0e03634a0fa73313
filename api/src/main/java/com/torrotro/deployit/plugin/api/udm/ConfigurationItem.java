/*
 * Mutable CI model that the converter writes and reads: id and type are fixed at construction,
 * while property values, token, audit attributes, validation messages and external properties are
 * set afterwards. The type decides how each value is serialized.
 */
package com.torrotro.deployit.plugin.api.udm;

import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration item: its id, its type, and the values of its properties by name, in the order
 * they were set.
 */
public class ConfigurationItem {

    private final String id;
    private final Type type;
    private String token;
    private CiAttributes ciAttributes;
    /**
     * Insertion order is kept, so writeCi emits properties in the order they were first set;
     * setting an existing name again keeps its original position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * Starts empty, not null, and CiJsonWriter iterates both this list and the external-property
     * map without a null check.
     */
    private List<ValidationMessage> validationMessages = new ArrayList<>();
    private Map<String, ExternalProperty> externalProperties = new HashMap<>();

    public ConfigurationItem(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CiAttributes getCiAttributes() {
        return ciAttributes;
    }

    public void setCiAttributes(CiAttributes ciAttributes) {
        this.ciAttributes = ciAttributes;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getProperty(String name) {
        return values.get(name);
    }

    /**
     * A null value is stored, but writeCi skips it, so it does not survive a round trip.
     */
    public void setProperty(String name, Object value) {
        values.put(name, value);
    }

    public List<ValidationMessage> getValidationMessages() {
        return validationMessages;
    }

    public void setValidationMessages(List<ValidationMessage> validationMessages) {
        this.validationMessages = validationMessages;
    }

    public Map<String, ExternalProperty> getExternalProperties() {
        return externalProperties;
    }

    public void setExternalProperties(Map<String, ExternalProperty> externalProperties) {
        this.externalProperties = externalProperties;
    }
}
