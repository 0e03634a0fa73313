/*
 * Exposes a JAX-RS GET endpoint at /support/zip that answers with application/zip content.
 */
package com.torrotro.deployit.core.api;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Proxy interface for the {@link SupportService}.
 */
@Path("/support")
public interface SupportProxy {
    /**
     * Takes no request input; the zip body is carried by the returned Response.
     */
    @GET
    @Path("/zip")
    @Produces({"application/zip"})
    public Response generateSupportZip();
}
