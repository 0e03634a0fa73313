/*
 * Runnable walk-through of the library: builds a host CI and a deployment, writes the deployment
 * to JSON and reads it back, writes the CI through the XML writer, then fetches a server's support
 * zip over REST and prints each entry. It needs the server URL as its only argument.
 */
package com.torrotro.example;

import com.torrotro.deployit.core.api.SupportProxy;
import com.torrotro.deployit.engine.api.dto.Deployment;
import com.torrotro.deployit.plugin.api.reflect.Type;
import com.torrotro.deployit.plugin.api.udm.ConfigurationItem;
import com.torrotro.xltype.serialization.ConfigurationItemConverter;
import com.torrotro.xltype.serialization.json.DeploymentJsonConverter;
import com.torrotro.xltype.serialization.xstream.CiXStreamWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

/**
 * The library as a caller uses it: a deployment to JSON and back, a CI to XML, and the support
 * zip of the server whose URL is the one argument.
 */
public class Example {

    public static void main(String[] args) throws IOException {
        // The address property has to be declared on the type, otherwise writeCi throws
        // SerializationException for it.
        Type host = Type.valueOf("example.Host").withProperty("address", Type.PropertyKind.STRING);
        ConfigurationItem web = new ConfigurationItem("Infrastructure/web", host);
        web.setProperty("address", "web.example.com");

        Deployment deployment = new Deployment();
        deployment.setId("deployment-1");
        deployment.setDeploymentType(Deployment.DeploymentType.INITIAL);
        // This type declares no properties, so the deployed application carries only its id and
        // type.
        deployment.setDeployedApplication(new ConfigurationItem("Environments/test/app", Type.valueOf("example.DeployedApplication")));
        deployment.setDeployeds(List.of(web));
        DeploymentJsonConverter converter = new DeploymentJsonConverter(new ConfigurationItemConverter());
        String json = converter.toJson(deployment);
        System.out.println("Deployment as JSON: " + json);
        Deployment read = converter.toDeployment(json);
        System.out.println("Read back: " + read.getId() + ", " + read.getDeploymentType() + ", "
                + read.getDeployeds().get(0).getId() + " at " + read.getDeployeds().get(0).getProperty("address"));

        CiXStreamWriter xml = new CiXStreamWriter();
        converter.getCiConverter().writeCi(web, xml);
        System.out.println("CI as XML:\n" + xml);

        ResteasyClient client = new ResteasyClientBuilder().build();
        // args[0] is required; running without an argument throws ArrayIndexOutOfBoundsException
        // here, after the JSON and XML parts have already run.
        SupportProxy support = client.target(args[0]).proxy(SupportProxy.class);
        try (ZipInputStream zip = new ZipInputStream(support.generateSupportZip().readEntity(InputStream.class))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // readAllBytes reads until the end of the current entry, and the bytes decode with
                // the platform default charset.
                System.out.println("Support zip entry " + entry.getName() + ": " + new String(zip.readAllBytes()));
            }
        } finally {
            // Runs whether or not reading fails, after the try-with-resources has closed the zip
            // stream.
            client.close();
        }
    }
}
