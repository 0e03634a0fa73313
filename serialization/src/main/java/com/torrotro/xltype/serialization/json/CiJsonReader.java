/*
 * Reads one configuration item from a Jettison JSONObject for code that consumes the CiReader
 * interface. The keys "id" and "type", and any key starting with "$", hold the item's identity and
 * metadata, while every other key is treated as a property. The property names are gathered once
 * in the constructor and walked with hasMoreProperties and moveIntoProperty. Because there is no
 * cursor, each value getter simply looks up currentPropertyName, and moveOutOfProperty has nothing
 * to undo. JSONExceptions are mostly rethrown as SerializationException, while unparseable input
 * and unknown external property kinds raise IllegalArgumentException.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ExternalProperty;
import com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;
import com.torrotro.xltype.serialization.CiListReader;
import com.torrotro.xltype.serialization.CiReader;
import com.torrotro.xltype.serialization.SerializationException;
import com.torrotro.xltype.serialization.xstream.DateTimeAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.joda.time.DateTime;

public class CiJsonReader implements CiReader {

    private final JSONObject json;

    /**
     * Snapshot of the property keys taken at construction, so keys added to the object afterwards
     * are not visited.
     */
    private Iterator<String> propertyIterator;
    private String currentPropertyName;

    public CiJsonReader(JSONObject json) {
        this.json = json;
        this.propertyIterator = properties(json).iterator();
    }

    public static CiJsonReader create(String jsonObject) {
        try {
            return new CiJsonReader(new JSONObject(jsonObject));
        } catch (JSONException e) {
            // The whole input text is included so that the failing document can be seen in the
            // error.
            throw new IllegalArgumentException("Can't parse the following as a JSON object:\n" + jsonObject, e);
        }
    }

    @Override
    public String getType() {
        try {
            // "type" is required: a missing key surfaces as SerializationException rather than
            // null.
            return json.getString("type");
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public String getId() {
        try {
            return json.getString("id");
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public String getToken() {
        // Optional: a missing "$token" yields null.
        return getStringOrNull("$token");
    }

    @Override
    public CiAttributes getCiAttributes() {
        String createdBy = getStringOrNull("$createdBy");
        DateTime createdAt = getDateTimeOrNull("$createdAt");
        String lastModifiedBy = getStringOrNull("$lastModifiedBy");
        DateTime lastModifiedAt = getDateTimeOrNull("$lastModifiedAt");
        // Read with getInt, so the value has to be numeric; a missing key gives null.
        Integer scmTraceabilityDataId = getIntegerOrNull("$scmTraceabilityDataId");
        return new CiAttributes(createdBy, createdAt, lastModifiedBy, lastModifiedAt, scmTraceabilityDataId);
    }

    @Override
    public boolean hasMoreProperties() {
        return propertyIterator.hasNext();
    }

    @Override
    public void moveIntoProperty() {
        // Throws NoSuchElementException when no keys remain, so the caller checks
        // hasMoreProperties first.
        this.currentPropertyName = propertyIterator.next();
    }

    @Override
    public CiReader moveIntoNestedProperty() {
        try {
            // Nested CIs are embedded objects; the child reader starts its own property walk over
            // that object's keys.
            return new CiJsonReader(json.getJSONObject(currentPropertyName));
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public void moveOutOfProperty() {
        // Do nothing
    }

    @Override
    public String getCurrentPropertyName() {
        return currentPropertyName;
    }

    @Override
    public String getStringValue() {
        try {
            return json.getString(currentPropertyName);
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public List<String> getStringValues() {
        try {
            JSONArray strings = json.getJSONArray(currentPropertyName);
            return toList(strings);
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public Map<String, String> getStringMap() {
        try {
            JSONObject map = json.getJSONObject(currentPropertyName);
            return toMap(map);
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public boolean isCiReference() {
        // Example: "host": "Infrastructure/h1" is a reference, while "host": {"id": ...} is an
        // embedded CI. Before the first moveIntoProperty, the answer is false.
        return currentPropertyName != null && json.optJSONObject(currentPropertyName) == null;
    }

    @Override
    public String getCiReference() {
        // References are stored as plain id strings, so the ordinary string getters read them.
        return getStringValue();
    }

    @Override
    public List<String> getCiReferences() {
        return getStringValues();
    }

    @Override
    public CiListReader getCurrentCiListReader() {
        try {
            // A list of CIs is the property's JSON array, and each element is read by
            // CiListJsonReader.
            return new CiListJsonReader(json.getJSONArray(currentPropertyName));
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public List<ValidationMessage> getValidationMessages() {
        try {
            List<ValidationMessage> messages = new ArrayList<>();
            // "validation-messages" is optional: when it is absent the list is empty.
            if (!json.has("validation-messages")) {
                return messages;
            }
            JSONArray array = json.getJSONArray("validation-messages");
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object with "ci" and "message"; a missing one raises
                // SerializationException.
                messages.add(toMessage(array.getJSONObject(i)));
            }
            return messages;
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    @Override
    public Map<String, ExternalProperty> getExternalProperties() {
        try {
            HashMap<String, ExternalProperty> result = new HashMap<>();
            if (!json.has("external-properties")) {
                return result;
            }
            JSONObject object = json.getJSONObject("external-properties");
            Iterator<?> keys = object.keys();
            while (keys.hasNext()) {
                String propertyName = keys.next().toString();
                JSONObject jsonObject = object.getJSONObject(propertyName);
                String kind = jsonObject.getString("kind");
                // A missing "kind" fails in getString as SerializationException, while a present
                // but unknown kind is not wrapped and stays IllegalArgumentException.
                if (!kind.equals("lookup")) {
                    throw new IllegalArgumentException("Unknown external property kind: '" + kind + "'.");
                }
                LookupValueKey lookupValueKey = new LookupValueKey();
                // Both "key" and "provider" are required for a lookup entry.
                lookupValueKey.setKey(jsonObject.getString("key"));
                lookupValueKey.setProviderId(jsonObject.getString("provider"));
                result.put(propertyName, lookupValueKey);
            }
            return result;
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    private static Collection<String> properties(JSONObject object) {
        List<String> properties = new ArrayList<>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            if (!isSpecialKey(key)) {
                properties.add(key);
            }
        }
        return properties;
    }

    private static boolean isSpecialKey(String key) {
        // The null check keeps startsWith from throwing; "$createdAt" is special, while "name" is
        // a property.
        return "id".equals(key) || "type".equals(key) || (key != null && key.startsWith("$"));
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    private static Map<String, String> toMap(JSONObject object) throws JSONException {
        // LinkedHashMap keeps the entries in the order keys() returned them.
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<?> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            map.put(key, object.getString(key));
        }
        return map;
    }

    private static ValidationMessage toMessage(JSONObject jsonObject) throws JSONException {
        // "ci" and "message" are required, while "property" and "level" may be absent and then
        // become null.
        return new ValidationMessage(jsonObject.getString("ci"), getStringOrNull(jsonObject, "property"), jsonObject.getString("message"), getStringOrNull(jsonObject, "level"));
    }

    private String getStringOrNull(String key) {
        return getStringOrNull(json, key);
    }

    private static String getStringOrNull(JSONObject json, String key) {
        try {
            // Checking has first turns a missing key into null instead of a JSONException.
            if (!json.has(key)) {
                return null;
            }
            return json.getString(key);
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }

    private DateTime getDateTimeOrNull(String key) {
        String stringOrNull = getStringOrNull(key);
        if (stringOrNull == null) {
            return null;
        }
        return new DateTimeAdapter().unmarshal(stringOrNull);
    }

    private Integer getIntegerOrNull(String key) {
        return getIntegerOrNull(json, key);
    }

    private static Integer getIntegerOrNull(JSONObject json, String key) {
        try {
            if (!json.has(key)) {
                return null;
            }
            return json.getInt(key);
        } catch (JSONException e) {
            throw new SerializationException(e);
        }
    }
}
