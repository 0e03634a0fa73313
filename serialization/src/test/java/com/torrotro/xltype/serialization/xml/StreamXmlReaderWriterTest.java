/*
 * Starts RESTEasy on the JDK HTTP server with StreamXmlReaderWriter registered on both server and
 * client, then checks how a Stream of JAXB elements goes over HTTP. It is written inside a list
 * element by default, or inside the name given by @XmlElementWrapper, and it is not written at all
 * when its elements cannot be marshalled. start and stop give each test its own server and client.
 */
package com.torrotro.xltype.serialization.xml;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.resteasy.plugins.server.sun.http.SunHttpJaxrsServer;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class StreamXmlReaderWriterTest {

    /**
     * The name attribute makes each element appear as <item name="a"/>. The public no-argument
     * constructor lets JAXB create an Item while reading.
     */
    @XmlRootElement(name = "item")
    public static class Item {
        @XmlAttribute
        public String name;

        public Item() {
        }

        Item(String name) {
            this.name = name;
        }
    }

    /**
     * Carries no JAXB annotation; the test expects a request that returns it to fail with status
     * 500.
     */
    public static class NotXml {
    }

    @Path("/items")
    @Produces(MediaType.APPLICATION_XML)
    public static class Items {
        @GET
        public Stream<Item> list() {
            return Stream.of(new Item("a"), new Item("b"), new Item("c"));
        }

        @GET
        @Path("/wrapped")
        @XmlElementWrapper(name = "items")
        public Stream<Item> wrapped() {
            return list();
        }

        @GET
        @Path("/unnamed")
        @XmlElementWrapper
        public Stream<Item> unnamed() {
            return list();
        }

        @GET
        @Path("/unwritable")
        public Stream<NotXml> unwritable() {
            return Stream.of(new NotXml());
        }
    }

    private SunHttpJaxrsServer server;
    private Client client;
    private String url;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and the url is built from the port actually
        // bound.
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        url = "http://localhost:" + httpServer.getAddress().getPort() + "/items";
        ResteasyDeployment deployment = new ResteasyDeployment();
        deployment.getActualResourceClasses().add(Items.class);
        // The provider must be registered on the server to write the stream, and on the client
        // below to read it back.
        deployment.getActualProviderClasses().add(StreamXmlReaderWriter.class);
        server = new SunHttpJaxrsServer();
        server.setHttpServer(httpServer);
        server.setDeployment(deployment);
        server.start();
        client = ClientBuilder.newBuilder().register(StreamXmlReaderWriter.class).build();
    }

    @After
    public void stop() {
        client.close();
        server.stop();
    }

    private static List<String> names(Stream<Item> items) {
        return items.map(item -> item.name).collect(Collectors.toList());
    }

    @Test
    public void writesAStreamAsAListAndReadsItBack() {
        String body = client.target(url).request().get(String.class);
        // The whole body must be exactly this text: no XML declaration and no whitespace between
        // the elements.
        assertTrue(body, body.matches("<list><item name=\"a\"/><item name=\"b\"/><item name=\"c\"/></list>"));
        // GenericType keeps the Stream<Item> type argument, so the reader knows which element
        // class to create.
        assertEquals(List.of("a", "b", "c"), names(client.target(url).request().get(new GenericType<Stream<Item>>() { })));
    }

    @Test
    public void wrapsTheListInTheElementWrappersName() {
        String body = client.target(url + "/wrapped").request().get(String.class);
        assertTrue(body, body.startsWith("<items><item") && body.endsWith("</items>"));
        assertEquals(List.of("a", "b", "c"), names(client.target(url + "/wrapped").request().get(new GenericType<Stream<Item>>() { })));
        String unnamed = client.target(url + "/unnamed").request().get(String.class);
        assertTrue(unnamed, unnamed.startsWith("<list><item") && unnamed.endsWith("</list>"));
    }

    @Test
    public void failsBeforeWritingWhenNoWriterTakesTheElements() {
        Response response = client.target(url + "/unwritable").request().get();
        // Besides the 500 status, the body must not contain <list>, so the failure happens before
        // the wrapper element is written.
        assertEquals(500, response.getStatus());
        assertFalse(response.readEntity(String.class).contains("<list>"));
    }
}
