/*
 * Answers GET /version/get/{key} by looking the key up with ApplicationContext.getVersionProperty
 * and returning the result as a one-entry JSON object of the form {"value": ...}.
 */
package com.dratetro.central.configuration.ui.rest;

import com.dratetro.central.utility.ApplicationContext;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path( "/version" )
@Produces( MediaType.APPLICATION_JSON )
public class VersionsResource
{

   private static final String VALUE_KEY = "value";

   @GET
   @Path( "/get/{key}" )
   public Response getProperty( @PathParam( "key" ) final String key )
   {
      Map< String, String > result = new HashMap<>();
      String property = ApplicationContext.getVersionProperty( key );
      // Whatever the lookup returns, null included, is stored unchanged, so the response is always
      // 200 with a value entry.
      result.put( VALUE_KEY, property );

      return Response.ok( result ).build();
   }
}
