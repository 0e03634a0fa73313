/*
 * Round-trips CIs through CiJsonWriter and CiJsonReader, singly and as a JSON array. Each test
 * reads first and then calls resolveReferences, whose boolean decides whether a reference found
 * nowhere is skipped or fails. It also checks the errors for unreadable text, undeclared
 * properties and malformed external properties.
 */
package com.torrotro.xltype.serialization.json;

import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.ConfigurationItemConverter;
import com.torrotro.xltype.serialization.SerializationException;

import java.util.List;
import java.util.NoSuchElementException;

import org.codehaus.jettison.json.JSONArray;
import org.junit.Test;

import static com.torrotro.xltype.serialization.TestCis.*;
import static org.junit.Assert.*;

public class CiJsonTest {

    private final ConfigurationItemConverter converter = new ConfigurationItemConverter();
    private final ConfigurationItem host = new ConfigurationItem("Infrastructure/host", SERVER);

    @Test
    public void writesAndReadsEveryPartOfACi() {
        CiJsonWriter writer = new CiJsonWriter(new JsonWriter());
        // peers is empty, so parent is the only reference that needs the repository.
        converter.writeCi(server("Infrastructure/web", host, List.of()), writer);

        ConfigurationItem read = converter.readCi(CiJsonReader.create(writer.toString()));
        converter.resolveReferences(repository(host), false);

        assertServer("Infrastructure/web", read);
        assertSame(host, read.getProperty("parent"));
    }

    @Test
    public void resolvesReferencesToTheCisReadThenToTheRepository() throws Exception {
        ConfigurationItem other = server("Infrastructure/other", host, List.of());
        CiJsonWriter writer = new CiJsonWriter(new JsonWriter());
        // writeCis writes both CIs into one array, and web's peer refers to other by its id.
        converter.writeCis(List.of(server("Infrastructure/web", host, List.of(other)), other), writer);

        List<ConfigurationItem> read = converter.readCis(new CiListJsonReader(new JSONArray(writer.toString())));
        converter.resolveReferences(repository(host, other), false);

        assertServer("Infrastructure/other", read.get(1));
        // The test expects the peer to resolve to the CI read in the same call (read.get(1)), even
        // though the repository also holds a CI with that id.
        assertEquals(List.of(read.get(1)), read.get(0).getProperty("peers"));
        assertSame(host, read.get(0).getProperty("parent"));
    }

    @Test
    public void skipsReferencesToCisThatExistNowhereOnlyWhenAsked() {
        // Hand-written JSON: parent names an id held nowhere, and peers names the CI itself.
        String json = "{\"id\": \"web\", \"type\": \"test.Server\", \"parent\": \"missing\", \"peers\": [\"web\"]}";
        ConfigurationItem read = converter.readCi(CiJsonReader.create(json));
        // With true, the missing parent is skipped and left null, while the self-reference still
        // resolves to read.
        converter.resolveReferences(repository(), true);

        assertNull(read.getProperty("parent"));
        assertEquals(List.of(read), read.getProperty("peers"));
        // Keys absent from the JSON read as empty collections, not null.
        assertTrue(read.getValidationMessages().isEmpty());
        assertTrue(read.getExternalProperties().isEmpty());

        // The JSON is read again so there are references for the next call to resolve. With false,
        // the missing parent reaches the repository's orElseThrow.
        converter.readCi(CiJsonReader.create(json));
        assertThrows(NoSuchElementException.class, () -> converter.resolveReferences(repository(), false));
    }

    @Test
    public void rejectsWhatItCannotRead() {
        assertThrows(IllegalArgumentException.class, () -> CiJsonReader.create("not json"));
        ConfigurationItem undeclared = new ConfigurationItem("web", SETTINGS);
        undeclared.setProperty("port", "80");
        // SETTINGS declares only timeout, so writing the undeclared "port" throws
        // SerializationException.
        assertThrows(SerializationException.class, () -> converter.writeCi(undeclared, new CiJsonWriter(new JsonWriter())));
        // An external property given as a kind, rather than a key and provider id, is rejected
        // while reading.
        assertThrows(IllegalArgumentException.class, () -> converter.readCi(CiJsonReader.create(
                "{\"id\": \"web\", \"type\": \"test.Server\", \"external-properties\": {\"password\": {\"kind\": \"vault\"}}}")));
    }
}
