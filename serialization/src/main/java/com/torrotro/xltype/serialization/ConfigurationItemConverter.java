/*
 * Maps CIs to and from any CiWriter or CiReader format by switching on each property's declared
 * kind. Writing keeps no state. Reading does: every CI read is remembered, and reference
 * properties are only recorded as ids and set once resolveReferences runs, so callers read all CIs
 * before resolving.
 */
package com.torrotro.xltype.serialization;

import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.services.Repository;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.util.ReferenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Writes CIs to a CiWriter and reads them from a CiReader, each property as its type declares it.
 * References are read as ids; resolveReferences turns them into the CIs read so far or the
 * repository's.
 */
public class ConfigurationItemConverter {

    /**
     * Every CI read, nested ones included, by id; a later CI with the same id replaces the earlier
     * one, and resolveReferences does not clear this map, so later reads can still resolve to it.
     */
    private final Map<String, ConfigurationItem> readCis = new HashMap<>();
    /**
     * References pending since the last resolve; their properties stay unset until then.
     */
    private final List<CiReference> references = new ArrayList<>();

    public void writeCis(List<ConfigurationItem> cis, CiWriter writer) {
        writer.startList();
        cis.forEach(ci -> writeCi(ci, writer));
        writer.endList();
    }

    public void writeCi(ConfigurationItem ci, CiWriter writer) {
        writer.startCi(ci.getType().toString(), ci.getId());
        writer.token(ci.getToken());
        if (ci.getCiAttributes() != null) {
            writer.ciAttributes(ci.getCiAttributes());
        }
        for (Map.Entry<String, Object> property : ci.getValues().entrySet()) {
            Object value = property.getValue();
            // Null values are skipped, so the property is absent from the output and stays unset
            // when read back.
            if (value == null) {
                continue;
            }
            writer.startProperty(property.getKey());
            // An undeclared property makes kind throw after startProperty has already written its
            // name.
            switch (kind(ci.getType(), property.getKey())) {
                case STRING:
                    writer.valueAsString(value);
                    break;
                case SET_OF_STRING:
                    writer.valuesAsStrings((Collection<?>) value);
                    break;
                case MAP_STRING_STRING:
                    writer.mapAsStrings((Map<?, ?>) value);
                    break;
                case CI:
                    // Only the id is written; for a reader to resolve it, the referenced CI has to
                    // be among the CIs read or in the repository.
                    writer.ciReference(((ConfigurationItem) value).getId());
                    break;
                case LIST_OF_CI:
                    writer.ciReferences(((Collection<?>) value).stream().map(item -> ((ConfigurationItem) item).getId()).collect(Collectors.toList()));
                    break;
                case NESTED_CI:
                    // The whole nested CI is written inside the property, recursing through this
                    // method.
                    writeCi((ConfigurationItem) value, writer);
                    break;
            }
            writer.endProperty();
        }
        writer.validationMessages(ci.getValidationMessages());
        writer.externalProperties(ci.getExternalProperties());
        writer.endCi();
    }

    public List<ConfigurationItem> readCis(CiListReader reader) {
        List<ConfigurationItem> cis = new ArrayList<>();
        while (reader.hasMoreCis()) {
            reader.moveIntoCi();
            cis.add(readCi(reader.getCurrentCiReader()));
            reader.moveOutOfCi();
        }
        return cis;
    }

    public ConfigurationItem readCi(CiReader reader) {
        // An unknown type name gets a fresh Type with no declared properties, so every property of
        // such a CI is skipped below.
        Type type = Type.valueOf(reader.getType());
        ConfigurationItem ci = new ConfigurationItem(reader.getId(), type);
        ci.setToken(reader.getToken());
        ci.setCiAttributes(reader.getCiAttributes());
        while (reader.hasMoreProperties()) {
            reader.moveIntoProperty();
            String name = reader.getCurrentPropertyName();
            // What the type does not declare, such as the validation messages that CiJsonReader
            // walks as a property, is not read as a property.
            if (type.getPropertyKind(name) != null) {
                readProperty(reader, ci, name);
            }
            reader.moveOutOfProperty();
        }
        ci.setValidationMessages(reader.getValidationMessages());
        ci.setExternalProperties(reader.getExternalProperties());
        // Registered after its properties, so nested CIs are stored before their parent; a
        // reference to the CI itself still resolves, because resolution runs later.
        readCis.put(ci.getId(), ci);
        return ci;
    }

    private void readProperty(CiReader reader, ConfigurationItem ci, String name) {
        switch (ci.getType().getPropertyKind(name)) {
            case STRING:
                ci.setProperty(name, reader.getStringValue());
                break;
            case SET_OF_STRING:
                ci.setProperty(name, reader.getStringValues());
                break;
            case MAP_STRING_STRING:
                ci.setProperty(name, reader.getStringMap());
                break;
            case CI:
                // A single reference becomes a one-element id list; CiReference.set later stores
                // cis.get(0) as the value.
                references.add(new CiReference(ci, name, Collections.singletonList(reader.getCiReference())));
                break;
            case LIST_OF_CI:
                references.add(new CiReference(ci, name, reader.getCiReferences()));
                break;
            case NESTED_CI:
                // The nested CI is read recursively and also lands in readCis, so other CIs can
                // reference it by id.
                ci.setProperty(name, readCi(reader.moveIntoNestedProperty()));
                break;
        }
    }

    /**
     * Resolves the references read since the last call, first to the CIs read, then through the
     * repository; with skipNotExistingCis an id that exists in neither resolves to null.
     */
    public void resolveReferences(Repository repository, boolean skipNotExistingCis) {
        ReferenceUtils.resolveReferences(references, readCis, repository, skipNotExistingCis);
        // Cleared only after resolution, so a resolve that throws leaves the references pending
        // for another call.
        references.clear();
    }

    private static Type.PropertyKind kind(Type type, String propertyName) {
        Type.PropertyKind kind = type.getPropertyKind(propertyName);
        if (kind == null) {
            throw new SerializationException("Type " + type + " has no property '" + propertyName + "'");
        }
        return kind;
    }
}
