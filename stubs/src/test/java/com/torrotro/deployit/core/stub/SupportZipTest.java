package com.torrotro.deployit.core.stub;

import com.sun.net.httpserver.HttpServer;
import com.torrotro.deployit.core.api.SupportProxy;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class SupportZipTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Calls SupportProxy.generateSupportZip through a RESTEasy client proxy of a server started with
     * these directories and files, and gives the zip's entries with their contents.
     */
    private static Map<String, String> supportZip(List<String> directories, List<String> csvFiles) throws Exception {
        HttpServer server = SupportServer.start(0, directories, csvFiles);
        ResteasyClient client = new ResteasyClientBuilder().build();
        try (InputStream body = client.target("http://localhost:" + server.getAddress().getPort())
                .proxy(SupportProxy.class).generateSupportZip().readEntity(InputStream.class);
             ZipInputStream zip = new ZipInputStream(body)) {
            Map<String, String> entries = new LinkedHashMap<>();
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
            return entries;
        } finally {
            client.close();
            server.stop(0);
        }
    }

    @Test
    public void zipsTheFilesOfTheDirectoriesAndTheCsvFiles() throws Exception {
        Path logs = folder.newFolder("logs").toPath();
        Files.writeString(logs.resolve("server.log"), "started");
        Files.createDirectory(logs.resolve("old"));
        Files.writeString(logs.resolve("old/server.log.1"), "stopped");
        Path conf = folder.newFolder("conf").toPath();
        Files.writeString(conf.resolve("server.conf"), "port=4516");
        Path csv = folder.newFile("tasks.csv").toPath();
        Files.writeString(csv, "id,state\n1,DONE\n");

        assertEquals(Map.of("logs/old/server.log.1", "stopped", "logs/server.log", "started", "conf/server.conf", "port=4516",
                "tasks.csv", "id,state\n1,DONE\n"), supportZip(List.of(logs.toString(), conf.toString()), List.of(csv.toString())));
        assertEquals(Map.of("tasks.csv", "id,state\n1,DONE\n"), supportZip(List.of(), List.of(csv.toString())));
    }
}
