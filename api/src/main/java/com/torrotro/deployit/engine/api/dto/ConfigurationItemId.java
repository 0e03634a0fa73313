/*
 * Pairs a CI id with its Type so a JSON writer can emit a reference that carries both; two
 * instances are equal when id and type match.
 */
package com.torrotro.deployit.engine.api.dto;

import com.torrotro.deployit.plugin.api.reflect.Type;

import java.util.Objects;

/**
 * The id of a CI together with its type.
 */
public class ConfigurationItemId {

    private final String id;
    private final Type type;

    public ConfigurationItemId(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Types compare by identity, which amounts to comparing by name because Type.valueOf keeps
        // one instance per name.
        return o instanceof ConfigurationItemId && id.equals(((ConfigurationItemId) o).id) && type == ((ConfigurationItemId) o).type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}
