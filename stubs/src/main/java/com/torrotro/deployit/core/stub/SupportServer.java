// Stand-in for the server that implements SupportProxy and SupportService; the server is not part of this project.
package com.torrotro.deployit.core.stub;

import com.sun.net.httpserver.HttpServer;
import com.torrotro.deployit.core.api.SupportProxy;
import com.torrotro.deployit.core.api.SupportService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;

/**
 * Stand-in for the server, which is not part of this project: it serves GET /support/zip on
 * localhost with the zip that its own SupportService writes of the directories and CSV files it
 * was started with.
 *
 * Usage: SupportServer PORT [--dir DIRECTORY]... [--csv FILE]...
 */
public class SupportServer implements SupportProxy, SupportService {

    private final List<String> directories;
    private final List<String> csvFiles;

    public SupportServer(List<String> directories, List<String> csvFiles) {
        this.directories = directories;
        this.csvFiles = csvFiles;
    }

    @Override
    public Response generateSupportZip() {
        StreamingOutput zip = out -> prepareSupportZip(out, directories, csvFiles);
        return Response.ok(zip, "application/zip").build();
    }

    /**
     * Each file below a directory is an entry under the directory's name; each CSV file is an
     * entry under its own name.
     */
    @Override
    public void prepareSupportZip(OutputStream out, List<String> additionalDirectoriesAsStrings, List<String> additionalCsvFilesAsStrings) {
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String directory : additionalDirectoriesAsStrings) {
                Path root = Paths.get(directory);
                List<Path> files;
                try (Stream<Path> walk = Files.walk(root)) {
                    files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                }
                for (Path file : files) {
                    add(zip, root.getFileName() + "/" + root.relativize(file).toString().replace('\\', '/'), file);
                }
            }
            for (String csvFile : additionalCsvFilesAsStrings) {
                Path file = Paths.get(csvFile);
                add(zip, file.getFileName().toString(), file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void add(ZipOutputStream zip, String name, Path file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        Files.copy(file, zip);
        zip.closeEntry();
    }

    /**
     * Starts the server on localhost at the given port (0 takes a free one) and returns it; its
     * URL is http://localhost:PORT, with the port that the HttpServer's address tells.
     */
    public static HttpServer start(int port, List<String> directories, List<String> csvFiles) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.getResources().add(new SupportServer(directories, csvFiles));
        SunHttpJaxrsServer server = new SunHttpJaxrsServer();
        server.setHttpServer(httpServer);
        server.setDeployment(deployment);
        server.start();
        return httpServer;
    }

    public static void main(String[] args) throws IOException {
        List<String> directories = new ArrayList<>();
        List<String> csvFiles = new ArrayList<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            (args[i].equals("--dir") ? directories : csvFiles).add(args[i + 1]);
        }
        HttpServer server = start(Integer.parseInt(args[0]), directories, csvFiles);
        System.out.println("Support server stand-in on http://localhost:" + server.getAddress().getPort());
    }
}
