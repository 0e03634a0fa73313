/*
 * Round-trips a Deployment through DeploymentJsonConverter, whose CI parts go through a
 * ConfigurationItemConverter. It also checks the errors for JSON that cannot be read and the JSON
 * written for a server's mode. deployment builds a chain in which each deployment holds the ones
 * it requires, and assertSameDeployment walks both chains in step, comparing each level field by
 * field.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.engine.api.dto.ConfigurationItemId;
import com.torrotro.deployit.engine.api.dto.Deployment;
import com.torrotro.deployit.engine.api.dto.ServerState;
import com.torrotro.deployit.plugin.api.deployment.ResolvedPlaceholder;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.ConfigurationItemConverter;

import java.util.List;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.*;

public class JsonConverterTest {

    /**
     * port is declared so that the web deployed can carry a property value.
     */
    private static final Type DEPLOYED = Type.valueOf("test.Deployed").withProperty("port", Type.PropertyKind.STRING);

    private final DeploymentJsonConverter converter = new DeploymentJsonConverter(new ConfigurationItemConverter());

    /**
     * required is the chain below this deployment. For example, deployment("app", deployment("db",
     * deployment("storage"))) gives three levels, and storage requires none.
     */
    private static Deployment deployment(String id, Deployment... required) {
        Deployment deployment = new Deployment();
        deployment.setId(id);
        deployment.setDeploymentType(Deployment.DeploymentType.UPDATE);
        deployment.setDeploymentGroupIndex(2);
        deployment.setDeployedApplication(new ConfigurationItem("Environments/test/" + id, Type.valueOf("test.DeployedApplication")));
        ConfigurationItem web = new ConfigurationItem("Infrastructure/host/web", DEPLOYED);
        web.setProperty("port", "8080");
        // The second deployed has no properties, so a reader that needs every declared property
        // would fail on it.
        deployment.setDeployeds(List.of(web, new ConfigurationItem("Infrastructure/host/db", DEPLOYED)));
        deployment.setDeployables(List.of(new ConfigurationItemId("Applications/" + id + "/1.0/web", Type.valueOf("test.War"))));
        deployment.setContainers(List.of(new ConfigurationItemId("Infrastructure/host", Type.valueOf("test.Host"))));
        deployment.setRequiredDeployments(List.of(required));
        // One placeholder has every boolean false and the other every boolean true, and their keys
        // and values differ. A flag dropped or swapped on reading therefore breaks the set
        // comparison.
        deployment.addResolvedPlaceholders(Set.of(
                new ResolvedPlaceholder(false, "PORT", "8080", "Infrastructure/host", false, "Environments/test/" + id, "Environments/dict", false, "Environments/test", false, "Applications/" + id + "/1.0"),
                new ResolvedPlaceholder(true, "PASSWORD", "secret", "Infrastructure/host", true, "Environments/test/" + id, "Environments/dict", true, "Environments/test", true, "Applications/" + id + "/1.0")));
        return deployment;
    }

    private static void assertSameDeployment(Deployment expected, Deployment actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getDeploymentType(), actual.getDeploymentType());
        assertEquals(expected.getDeploymentGroupIndex(), actual.getDeploymentGroupIndex());
        assertEquals(expected.getDeployedApplication().getId(), actual.getDeployedApplication().getId());
        // assertSame requires the read-back type to be the same Type object that Type.valueOf
        // returned.
        assertSame(expected.getDeployedApplication().getType(), actual.getDeployedApplication().getType());
        // The expected ids are fixed because deployment gives every level the same two deployeds;
        // the comparison also checks their order.
        assertEquals(List.of("Infrastructure/host/web", "Infrastructure/host/db"), actual.getDeployeds().stream().map(ConfigurationItem::getId).toList());
        assertEquals("8080", actual.getDeployeds().get(0).getProperty("port"));
        assertEquals(expected.getDeployables(), actual.getDeployables());
        assertEquals(expected.getContainers(), actual.getContainers());
        assertEquals(expected.getResolvedPlaceholders(), actual.getResolvedPlaceholders());
        // The sizes are compared first so that a missing required deployment fails here, with a
        // clear message, rather than on get(i).
        assertEquals(expected.getRequiredDeployments().size(), actual.getRequiredDeployments().size());
        for (int i = 0; i < expected.getRequiredDeployments().size(); i++) {
            // The recursion stops at a deployment with no required deployments, such as "storage".
            assertSameDeployment(expected.getRequiredDeployments().get(i), actual.getRequiredDeployments().get(i));
        }
    }

    @Test
    public void writesAndReadsADeploymentWithItsRequiredDeployments() {
        Deployment deployment = deployment("app", deployment("db", deployment("storage")));

        assertSameDeployment(deployment, converter.toDeployment(converter.toJson(deployment)));
    }

    @Test
    public void rejectsJsonWithoutAnApplicationOrThatIsNotJson() {
        // Renaming every quoted "application" key leaves the JSON without one, which the converter
        // rejects with the message checked below.
        String json = converter.toJson(deployment("app")).replace("\"application\"", "\"app\"");
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, () -> converter.toDeployment(json));
        assertTrue(missing.getMessage().startsWith("Missing 'application' property"));
        // XML text is not JSON, so it fails with the same exception type.
        assertThrows(IllegalArgumentException.class, () -> converter.toDeployment("<deployment/>"));
    }

    @Test
    public void writesTheServersCurrentMode() {
        // The exact text is one key, current-mode, holding the enum name of the mode.
        assertEquals("{\"current-mode\":\"MAINTENANCE\"}", new ServerStateJsonConverter().toJson(new ServerState(ServerState.Mode.MAINTENANCE)));
    }
}
