/*
 * Writes CIs as JSON through the shared JsonWriter. Each CI is one object whose id, type and
 * "$"-prefixed metadata keys sit beside its property keys, followed by "validation-messages" and
 * "external-properties" entries. Properties become a value, array or object by kind, and
 * references become id strings. toString returns the JSON built so far.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;
import com.torrotro.xltype.serialization.CiWriter;
import com.torrotro.xltype.serialization.xstream.DateTimeAdapter;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * CiWriter over a JsonWriter, writing what CiJsonReader reads: a CI is an object with "id",
 * "type" and "$" metadata keys beside its properties; a reference is its id.
 */
public class CiJsonWriter implements CiWriter {

    private final JsonWriter writer;

    public CiJsonWriter(JsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public String toString() {
        return writer.toString();
    }

    @Override
    public void startList() {
        writer.array();
    }

    @Override
    public void endList() {
        writer.endArray();
    }

    @Override
    public void startCi(String type, String id) {
        // id and type always come first, before the token and attributes that writeCi sends next.
        writer.object();
        writer.key("id").value(id);
        writer.key("type").value(type);
    }

    @Override
    public void endCi() {
        writer.endObject();
    }

    @Override
    public void token(String token) {
        // A null token writes no key, through addString.
        addString("$token", token);
    }

    @Override
    public void ciAttributes(CiAttributes ciAttributes) {
        addString("$createdBy", ciAttributes.getCreatedBy());
        if (ciAttributes.getCreatedAt() != null) {
            // Dates go through DateTimeAdapter, and each date key appears only when its value is
            // non-null.
            writer.key("$createdAt").value(new DateTimeAdapter().marshal(ciAttributes.getCreatedAt()));
        }
        addString("$lastModifiedBy", ciAttributes.getLastModifiedBy());
        if (ciAttributes.getLastModifiedAt() != null) {
            writer.key("$lastModifiedAt").value(new DateTimeAdapter().marshal(ciAttributes.getLastModifiedAt()));
        }
        if (ciAttributes.getScmTraceabilityDataId() != null) {
            // Written as a JSON number, not a string.
            writer.key("$scmTraceabilityDataId").value(ciAttributes.getScmTraceabilityDataId());
        }
    }

    @Override
    public void ciFileAttribute(String file) {
        addString("$file", file);
    }

    private void addString(String key, String value) {
        if (value != null) {
            writer.key(key).value(value);
        }
    }

    @Override
    public void startProperty(String name) {
        writer.key(name);
    }

    /**
     * Nothing to close: startProperty wrote only the key, and the value call that follows
     * completes the pair.
     */
    @Override
    public void endProperty() {
        // Do nothing
    }

    @Override
    public void valueAsString(Object value) {
        // String.valueOf turns every value, including numbers and booleans, into a JSON string; a
        // null element inside a collection becomes the text "null".
        writer.value(String.valueOf(value));
    }

    @Override
    public void valuesAsStrings(Collection<?> values) {
        writer.array();
        values.forEach(this::valueAsString);
        writer.endArray();
    }

    @Override
    public void mapAsStrings(Map<?, ?> map) {
        writer.object();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through toString, so a map keyed by 1 and 2 writes "1" and "2"; values
            // become strings as above.
            writer.key(entry.getKey().toString());
            valueAsString(entry.getValue());
        }
        writer.endObject();
    }

    @Override
    public void ciReference(String reference) {
        // A single reference is a bare string id, not an object.
        writer.value(reference);
    }

    @Override
    public void ciReferences(Collection<String> references) {
        valuesAsStrings(references);
    }

    @Override
    public void typedCiReference(ConfigurationItemId ci) {
        // Unlike ciReference, writes an object with "ci" and "type" keys, such as
        // {"ci":"Infrastructure/web","type":"example.Host"}.
        writer.object();
        writer.key("ci").value(ci.getId());
        writer.key("type").value(ci.getType().toString());
        writer.endObject();
    }

    @Override
    public void typedCiReferences(Collection<ConfigurationItemId> references) {
        writer.array();
        references.forEach(this::typedCiReference);
        writer.endArray();
    }

    @Override
    public void validationMessages(List<ValidationMessage> validations) {
        // The key and array are written even for an empty list, giving "validation-messages":[].
        writer.key("validation-messages").array();
        for (ValidationMessage validation : validations) {
            writer.object();
            writer.key("ci").value(validation.getCiId());
            // Only the property key is left out when its value is null.
            addString("property", validation.getPropertyName());
            writer.key("message").value(validation.getMessage());
            writer.key("level").value(validation.getLevel().name());
            writer.endObject();
        }
        writer.endArray();
    }

    @Override
    public void externalProperties(Map<String, ExternalProperty> externalProperties) {
        // Like the messages, always present, as {} when there are none.
        writer.key("external-properties").object();
        for (Map.Entry<String, ExternalProperty> entry : externalProperties.entrySet()) {
            writer.key(entry.getKey()).object();
            // Any other ExternalProperty kind is written as an empty object under its name.
            if (entry.getValue() instanceof LookupValueKey) {
                LookupValueKey lookupValueKey = (LookupValueKey) entry.getValue();
                writer.key("kind").value("lookup");
                writer.key("key").value(lookupValueKey.getKey());
                writer.key("provider").value(lookupValueKey.getProviderId());
            }
            writer.endObject();
        }
        writer.endObject();
    }
}
