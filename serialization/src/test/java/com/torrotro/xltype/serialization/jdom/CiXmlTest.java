/*
 * Round-trips CIs through XML. The converter writes through CiXStreamWriter, the text is parsed
 * with JDOM, and the CI is read back through CiJdomReader over XStream's JDomReader. The parent
 * and peers references are checked only after resolveReferences has run against the repository.
 */
package com.torrotro.xltype.serialization.jdom;

import com.thoughtworks.xstream.io.xml.JDomReader;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.ConfigurationItemConverter;
import com.torrotro.xltype.serialization.xstream.CiXStreamWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

import static com.torrotro.xltype.serialization.TestCis.*;
import static org.junit.Assert.*;

public class CiXmlTest {

    private final ConfigurationItemConverter converter = new ConfigurationItemConverter();
    private final ConfigurationItem host = new ConfigurationItem("Infrastructure/host", SERVER);

    /**
     * Returns only the root element, which is the CI element itself.
     */
    private static Element parse(String xml) throws Exception {
        return new SAXBuilder().build(new StringReader(xml)).getRootElement();
    }

    @Test
    public void writesAndReadsEveryPartOfACi() throws Exception {
        ConfigurationItem other = server("Infrastructure/other", host, List.of());
        CiXStreamWriter writer = new CiXStreamWriter();
        // Neither peer is written as a CI of its own, so both must be found by id in the
        // repository passed below.
        converter.writeCi(server("Infrastructure/web", host, List.of(other, host)), writer);

        ConfigurationItem read = converter.readCi(new CiJdomReader(new JDomReader(parse(writer.toString()))));
        converter.resolveReferences(repository(host, other), false);

        assertServer("Infrastructure/web", read);
        // assertSame shows the parent is the repository's own object, not a copy made while
        // reading.
        assertSame(host, read.getProperty("parent"));
        assertEquals(List.of(other, host), read.getProperty("peers"));
    }

    @Test
    public void writesTheCiIntoTheCallersElement() throws Exception {
        StringWriter xml = new StringWriter();
        PrettyPrintWriter xmlWriter = new PrettyPrintWriter(xml);
        xmlWriter.startNode("server");
        // With true, the writer puts the CI into the "server" element the caller already opened.
        // The checks below show its id and token as attributes and host as a child element.
        converter.writeCi(server("Infrastructure/web", host, List.of()), new CiXStreamWriter(xmlWriter, true));
        xmlWriter.endNode();

        Element server = parse(xml.toString());
        assertEquals("server", server.getName());
        assertEquals("Infrastructure/web", server.getAttributeValue("id"));
        assertEquals("token-1", server.getAttributeValue("token"));
        assertEquals("web-1", server.getChildText("host"));
    }
}
