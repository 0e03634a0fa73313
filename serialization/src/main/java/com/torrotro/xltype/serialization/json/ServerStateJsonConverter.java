/*
 * Writes a ServerState as a JSON object whose only key is "current-mode", either to a new string
 * or to a JsonWriter supplied by the caller.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.engine.api.dto.ServerState;

public class ServerStateJsonConverter {

    public String toJson(ServerState serverState) {
        JsonWriter writer = new JsonWriter();
        toJson(serverState, writer);
        return writer.toString();
    }

    public void toJson(ServerState serverState, JsonWriter writer) {
        writer.object();
        writer.key("current-mode").value(serverState.getCurrentMode());
        writer.endObject();
    }
}
