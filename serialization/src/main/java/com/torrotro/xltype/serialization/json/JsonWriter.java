/*
 * Each method forwards one call to a Jettison JSONWriter over an in-memory StringWriter and
 * returns this, so calls chain as key(...).value(...).
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.xltype.serialization.SerializationException;

import java.io.StringWriter;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONWriter;

/**
 * Jettison's JSONWriter into a string, with its JSONExceptions turned into
 * SerializationExceptions. toString returns the JSON written so far.
 */
public class JsonWriter {

    /**
     * Like Runnable, but allowed to throw JSONException, so every forwarded call shares one
     * try/catch in write.
     */
    private interface Step {
        void run() throws JSONException;
    }

    private final StringWriter out = new StringWriter();
    private final JSONWriter writer = new JSONWriter(out);

    public JsonWriter object() {
        return write(writer::object);
    }

    public JsonWriter endObject() {
        return write(writer::endObject);
    }

    public JsonWriter array() {
        return write(writer::array);
    }

    public JsonWriter endArray() {
        return write(writer::endArray);
    }

    public JsonWriter key(String key) {
        return write(() -> writer.key(key));
    }

    public JsonWriter value(Object value) {
        return write(() -> writer.value(value));
    }

    private JsonWriter write(Step step) {
        try {
            step.run();
        } catch (JSONException e) {
            // The checked JSONException becomes the unchecked SerializationException, so CiWriter
            // methods need no throws clause.
            throw new SerializationException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
