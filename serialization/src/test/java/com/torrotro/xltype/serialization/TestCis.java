/*
 * Builds a test.Server configuration item that uses every property kind, plus a token, CI
 * attributes, a validation message and an external lookup value, and checks a CI read back against
 * it. Tests write the CI from server, read it, resolve references against repository, and then
 * call assertServer. The parent and peers references are left to each test, because what they
 * resolve to depends on that test's repository.
 */
package com.torrotro.xltype.serialization;

import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.services.Repository;
import com.torrotro.deployit.plugin.api.udm.CiAttributes;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.deployit.plugin.api.udm.lookup.LookupValueKey;
import com.torrotro.deployit.plugin.api.validation.ValidationMessage;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import static com.torrotro.deployit.plugin.api.reflect.Type.PropertyKind.*;
import static org.junit.Assert.*;

/**
 * A server CI with every kind of property, and the checks that a copy of it read back is the same.
 */
public class TestCis {

    /**
     * Each property kind is declared once. These names must match the keys set in server and
     * checked in assertServer.
     */
    public static final Type SERVER = Type.valueOf("test.Server").withProperty("host", STRING)
            .withProperty("tags", SET_OF_STRING).withProperty("env", MAP_STRING_STRING).withProperty("parent", CI)
            .withProperty("peers", LIST_OF_CI).withProperty("settings", NESTED_CI);
    public static final Type SETTINGS = Type.valueOf("test.Settings").withProperty("timeout", STRING);
    /**
     * A fixed UTC instant with milliseconds, so a round trip that drops the millis or moves the
     * instant fails the isEqual checks.
     */
    private static final DateTime CREATED = new DateTime(2026, 1, 2, 3, 4, 5, 600, DateTimeZone.UTC);

    public static ConfigurationItem server(String id, ConfigurationItem parent, List<ConfigurationItem> peers) {
        ConfigurationItem ci = new ConfigurationItem(id, SERVER);
        ci.setToken("token-1");
        // lastModifiedAt is one day after createdAt, so a reader that swaps the two dates is
        // caught.
        ci.setCiAttributes(new CiAttributes("admin", CREATED, "deployer", CREATED.plusDays(1), 7));
        ci.setProperty("host", "web-1");
        ci.setProperty("tags", List.of("a", "b"));
        ci.setProperty("env", Map.of("stage", "test"));
        ci.setProperty("parent", parent);
        ci.setProperty("peers", peers);
        // The nested CI's id is built from the parent's id; for example, "Infrastructure/web"
        // gives "Infrastructure/web/settings".
        ConfigurationItem settings = new ConfigurationItem(id + "/settings", SETTINGS);
        settings.setProperty("timeout", "30");
        ci.setProperty("settings", settings);
        ci.setValidationMessages(List.of(new ValidationMessage(id, "host", "Host is down", "WARNING")));
        LookupValueKey password = new LookupValueKey();
        password.setKey("password");
        password.setProviderId("Configuration/vault");
        ci.setExternalProperties(Map.of("password", password));
        return ci;
    }

    public static void assertServer(String id, ConfigurationItem ci) {
        assertEquals(id, ci.getId());
        // assertSame requires the reader to return the very Type object held in SERVER, not an
        // equal copy.
        assertSame(SERVER, ci.getType());
        assertEquals("token-1", ci.getToken());
        CiAttributes attributes = ci.getCiAttributes();
        assertEquals("admin", attributes.getCreatedBy());
        // isEqual compares instants, so a date read back in another zone still passes.
        assertTrue(CREATED.isEqual(attributes.getCreatedAt()));
        assertEquals("deployer", attributes.getLastModifiedBy());
        assertTrue(CREATED.plusDays(1).isEqual(attributes.getLastModifiedAt()));
        assertEquals(Integer.valueOf(7), attributes.getScmTraceabilityDataId());
        assertEquals("web-1", ci.getProperty("host"));
        assertEquals(List.of("a", "b"), ci.getProperty("tags"));
        assertEquals(Map.of("stage", "test"), ci.getProperty("env"));
        ConfigurationItem settings = (ConfigurationItem) ci.getProperty("settings");
        assertEquals(id + "/settings", settings.getId());
        assertEquals("30", settings.getProperty("timeout"));
        ValidationMessage message = ci.getValidationMessages().get(0);
        // All four fields are compared as one list, so a failure shows them together. The level is
        // expected as the enum, though it was set from the text "WARNING".
        assertEquals(List.of(id, "host", "Host is down", ValidationMessage.Level.WARNING),
                List.of(message.getCiId(), message.getPropertyName(), message.getMessage(), message.getLevel()));
        LookupValueKey password = (LookupValueKey) ci.getExternalProperties().get("password");
        assertEquals("password", password.getKey());
        assertEquals("Configuration/vault", password.getProviderId());
    }

    /**
     * A repository of the given CIs; reading any other id throws NoSuchElementException.
     */
    public static Repository repository(ConfigurationItem... cis) {
        // Both methods scan cis in the given order. read returns the first CI whose id matches,
        // and orElseThrow throws NoSuchElementException when none does. With no CIs, exists is
        // false for every id.
        return new Repository() {
            @Override
            public boolean exists(String id) {
                return List.of(cis).stream().anyMatch(ci -> ci.getId().equals(id));
            }

            @Override
            public ConfigurationItem read(String id) {
                return List.of(cis).stream().filter(ci -> ci.getId().equals(id)).findFirst().orElseThrow();
            }
        };
    }
}
