/*
 * Converts a Deployment DTO to JSON text and back. Writing streams the fields through a
 * JsonWriter, and the deployed application and deployeds are handed to the
 * ConfigurationItemConverter through a CiJsonWriter. Reading parses with Jettison and gives the
 * application and deployeds to the same converter through CiJsonReader and CiListJsonReader.
 * Required deployments are handled by calling the same methods again, once for each nested
 * deployment. Resolved placeholders go out as an array of flat objects and come back into a set.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.engine.api.dto.Deployment;
import com.torrotro.deployit.plugin.api.deployment.ResolvedPlaceholder;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.CiWriter;
import com.torrotro.xltype.serialization.ConfigurationItemConverter;
import com.torrotro.xltype.serialization.xstream.Converters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class DeploymentJsonConverter {

    /**
     * The same converter serves both directions, so CI handling here follows its configuration.
     */
    private final ConfigurationItemConverter ciConverter;

    public DeploymentJsonConverter(ConfigurationItemConverter converter) {
        this.ciConverter = converter;
    }

    public ConfigurationItemConverter getCiConverter() {
        return ciConverter;
    }

    public String toJson(Deployment deployment) {
        JsonWriter writer = new JsonWriter();
        toJson(deployment, writer);
        return writer.toString();
    }

    /**
     * Keys are written in a fixed order: id (only when set), type, deploymentGroupIndex,
     * application, deployeds, deployables, containers, requiredDeployments, and finally
     * resolvedPlaceholders.
     */
    public void toJson(Deployment deployment, JsonWriter writer) {
        CiWriter ciWriter = new CiJsonWriter(writer);

        writer.object();
        if (deployment.getId() != null) {
            writer.key("id").value(deployment.getId());
        }
        writer.key("type").value(deployment.getDeploymentType());
        writer.key("deploymentGroupIndex").value(deployment.getDeploymentGroupIndex());
        writer.key("application");
        ciConverter.writeCi(deployment.getDeployedApplication(), ciWriter);
        writer.key("deployeds");
        ciConverter.writeCis(deployment.getDeployeds(), ciWriter);
        writer.key("deployables");
        // Deployables and containers are written as typed references rather than full CIs.
        ciWriter.typedCiReferences(deployment.getDeployables());
        writer.key("containers");
        ciWriter.typedCiReferences(deployment.getContainers());
        writer.key("requiredDeployments");
        ciWriter.startList();
        // Each required deployment is written as a complete nested deployment object, on the same
        // writer, inside the list.
        deployment.getRequiredDeployments().forEach(requiredDeployment -> toJson(requiredDeployment, writer));
        ciWriter.endList();
        // This writes its own "resolvedPlaceholders" key, so it must run while the deployment
        // object is still open.
        toJson(deployment.getResolvedPlaceholders(), writer);
        writer.endObject();
    }

    private List<Deployment> toDeployments(JSONArray jsonArray) throws JSONException {
        List<Deployment> deployments = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            deployments.add(toDeployment(jsonArray.getJSONObject(i)));
        }
        return deployments;
    }

    private Set<ResolvedPlaceholder> toResolvedPlaceholders(JSONArray jsonArray) throws JSONException {
        // A HashSet collapses placeholders that ResolvedPlaceholder treats as equal.
        Set<ResolvedPlaceholder> placeholders = new HashSet<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            placeholders.add(toResolvedPlaceholder(jsonArray.getJSONObject(i)));
        }
        return placeholders;
    }

    /**
     * The caller must have an object open on the writer, since this emits a key and then an array.
     */
    public void toJson(Set<ResolvedPlaceholder> resolvedPlaceholders, JsonWriter json) {
        json.key("resolvedPlaceholders");
        json.array();
        for (ResolvedPlaceholder resolvedPlaceholder : resolvedPlaceholders) {
            json.object();
            json.key("encrypted").value(resolvedPlaceholder.isEncrypted());
            json.key("containerId").value(resolvedPlaceholder.containerId());
            json.key("containerDeleted").value(resolvedPlaceholder.containerDeleted());
            json.key("deployedAppId").value(resolvedPlaceholder.deployedAppId());
            json.key("dictionaryId").value(resolvedPlaceholder.dictionaryId());
            json.key("dictionaryDeleted").value(resolvedPlaceholder.dictionaryDeleted());
            json.key("environmentId").value(resolvedPlaceholder.environmentId());
            json.key("environmentDeleted").value(resolvedPlaceholder.environmentDeleted());
            json.key("versionId").value(resolvedPlaceholder.versionId());
            json.key("key").value(resolvedPlaceholder.key());
            json.key("value").value(resolvedPlaceholder.value());
            json.endObject();
        }
        json.endArray();
    }

    public Deployment toDeployment(String jsonString) {
        try {
            return toDeployment(new JSONObject(jsonString));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Can't parse JSON:\n" + jsonString, e);
        }
    }

    public ResolvedPlaceholder toResolvedPlaceholder(JSONObject jsonObject) throws JSONException {
        // All eleven fields are required, and any missing one throws JSONException; the
        // constructor takes key and value right after encrypted, not in the order they are
        // written.
        return new ResolvedPlaceholder(jsonObject.getBoolean("encrypted"), jsonObject.getString("key"),
                jsonObject.getString("value"), jsonObject.getString("containerId"),
                jsonObject.getBoolean("containerDeleted"), jsonObject.getString("deployedAppId"),
                jsonObject.getString("dictionaryId"), jsonObject.getBoolean("dictionaryDeleted"),
                jsonObject.getString("environmentId"), jsonObject.getBoolean("environmentDeleted"),
                jsonObject.getString("versionId"));
    }

    public Deployment toDeployment(JSONObject json) throws JSONException {
        // Rendered once up front so that each failed check can include the full JSON text.
        final String jsonString = json.toString();
        Converters.checkArgument(json.has("type"), "Missing 'type' property in JSON:\n%s", jsonString);
        Converters.checkArgument(json.has("application"), "Missing 'application' property in JSON:\n%s", jsonString);
        Converters.checkArgument(json.has("deployeds"), "Missing 'deployeds' property in JSON:\n%s", jsonString);

        Deployment deployment = new Deployment();
        if (json.has("id")) {
            deployment.setId(json.getString("id"));
        }
        // Enum valueOf rejects any name that is not a DeploymentType constant, throwing
        // IllegalArgumentException.
        deployment.setDeploymentType(Deployment.DeploymentType.valueOf(json.getString("type")));
        // The key itself must be present, but an empty string leaves the index unset; "3" sets 3,
        // while text that is not a number throws NumberFormatException.
        if (!json.getString("deploymentGroupIndex").isEmpty()) {
            deployment.setDeploymentGroupIndex(Integer.parseInt(json.getString("deploymentGroupIndex")));
        }
        ConfigurationItem application = ciConverter.readCi(new CiJsonReader(json.getJSONObject("application")));
        deployment.setDeployedApplication(application);
        List<ConfigurationItem> deployeds = ciConverter.readCis(new CiListJsonReader(json.getJSONArray("deployeds")));
        deployment.setDeployeds(deployeds);
        // Deployables, containers and requiredDeployments are not checked up front, so if one is
        // missing, getJSONArray throws JSONException here.
        deployment.setDeployables(toConfigurationItemIds(json.getJSONArray("deployables")));
        deployment.setContainers(toConfigurationItemIds(json.getJSONArray("containers")));
        // Each nested deployment goes through the same checks and parsing, including its own
        // required deployments.
        deployment.setRequiredDeployments(toDeployments(json.getJSONArray("requiredDeployments")));
        // Placeholders are optional; when they are absent, the deployment is left as the
        // Deployment constructor set it up.
        if (json.has("resolvedPlaceholders")) {
            deployment.addResolvedPlaceholders(toResolvedPlaceholders(json.getJSONArray("resolvedPlaceholders")));
        }
        return deployment;
    }


    private static List<ConfigurationItemId> toConfigurationItemIds(JSONArray jsonArray) throws JSONException {
        List<ConfigurationItemId> ids = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            ids.add(toConfigurationItemId(jsonArray.getJSONObject(i)));
        }
        return ids;
    }

    private static ConfigurationItemId toConfigurationItemId(JSONObject jsonObject) throws JSONException {
        // Each entry must be an object holding the id under "ci" and a type name that is given to
        // Type.valueOf.
        return new ConfigurationItemId(jsonObject.getString("ci"), Type.valueOf(jsonObject.getString("type")));
    }

}
