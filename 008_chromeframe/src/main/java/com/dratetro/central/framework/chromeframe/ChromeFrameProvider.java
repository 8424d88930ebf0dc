package com.dratetro.central.framework.chromeframe;

import com.dratetro.central.services.rest.annotation.Unsecured;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/chromeframe")
public class ChromeFrameProvider
{
    private static final String APPDATADIR_PROPERTY_KEY = "com.dratetro.workgroup.appdatadir";
    private String appDataDirName = null;
    private static final String CF_MSI = "GoogleChromeframeStandaloneEnterprise.msi";

    public ChromeFrameProvider()
    {
        // The property is read once per instance, so the path is fixed at construction. It ends in
        // a slash so the file name can be appended directly.
        appDataDirName = System.getProperty(APPDATADIR_PROPERTY_KEY) + "/chromeframe/";
    }

    /**
     * This method can be invoked to fetch Chrome Frame MSI if available
     *
     * @return Response. It can be Ok response with Windows installer package or may return 'Not found' response
     * if MSI is not found.
     *
     * @throws IOException
     */
    @GET
    @Unsecured
    @Path("/ChromeFrameSetup.msi")
    @Produces("application/x-msi")
    public Response getChromeFrame() throws IOException
    {
        // A missing installer yields a 404 rather than an exception. When the file is present, all
        // of it is loaded into memory before the response is built.
        File cf = new File(appDataDirName + CF_MSI);
        if (cf.exists())
        {
            try (InputStream is = new FileInputStream(cf))
            {
                byte[] cfBytes = new byte[(int) cf.length()];
                new DataInputStream(is).readFully(cfBytes);
                return Response.ok(cfBytes).build();
            }
        }
        return Response.status(Response.Status.NOT_FOUND).build();
    }

    /**
     * This method can be invoked to check if Chrome Frame MSI is available or not
     *
     * @return Response with JSON payload
     *
     * @throws IOException
     */
    @GET
    @Unsecured
    @Path("/available")
    @Produces("application/json")
    public Response isChromeFrameAvailable() throws IOException
    {
        File cf = new File(appDataDirName + CF_MSI);
        boolean available = false;
        if (cf.exists())
        {
            available = true;
        }
        // This gives the JSON body {"available": true} or {"available": false}. Only the file's
        // existence is checked; the file is never opened.
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        result.put("available", available);
        return Response.ok(result).build();
    }
}
