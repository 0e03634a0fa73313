package com.torrotro.deployit.plugin.api.reflect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A CI type by name. valueOf gives one instance per name, so each type declares the kinds of its
 * properties once, and the serializers look them up to tell a string from a reference or a map
 * from a nested CI.
 */
public class Type {

    public enum PropertyKind {
        STRING, SET_OF_STRING, MAP_STRING_STRING, CI, LIST_OF_CI, NESTED_CI
    }

    /**
     * Shared across threads; computeIfAbsent keeps one instance per name, which equality by
     * identity relies on.
     */
    private static final Map<String, Type> TYPES = new ConcurrentHashMap<>();

    private final String name;
    private final Map<String, PropertyKind> propertyKinds = new LinkedHashMap<>();

    private Type(String name) {
        this.name = name;
    }

    public static Type valueOf(String name) {
        return TYPES.computeIfAbsent(name, Type::new);
    }

    /**
     * Changes the shared instance for every holder of the name; a repeated property name replaces
     * its kind.
     */
    public Type withProperty(String propertyName, PropertyKind kind) {
        propertyKinds.put(propertyName, kind);
        return this;
    }

    /**
     * Null for a property that the type does not declare.
     */
    public PropertyKind getPropertyKind(String propertyName) {
        return propertyKinds.get(propertyName);
    }

    @Override
    public String toString() {
        return name;
    }
}
