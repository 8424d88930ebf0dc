/*
 * Serves a JSON list of the OSGi bundles known to the BundleContext passed to the constructor,
 * under GET /osgi/bundle/list. getBundles walks every bundle, keeps only those whose state has a
 * label in STATES_MAP, and builds one map per bundle from small helpers. The helpers put a
 * placeholder in place of a missing name or version and shorten the install location. The list is
 * wrapped as {"bundles": [...]}.
 */
package com.dratetro.central.configuration.ui.rest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * OSGI resource. Shows bundles state
 */
@Path( "/osgi" )
@Produces( MediaType.APPLICATION_JSON )
public class OsgiResource
{

   private static final String NAME_ATTR = "name";
   private static final String VERSION_ATTR = "version";
   private static final String LOCATION_ATTR = "location";
   private static final String STATE_ATTR = "state";
   private static final String FRAGMENT_ATTR = "fragment";
   private static final String BUNDLES_ATTR = "bundles";
   private static final String UNKNOWN_VALUE = "&lt;Unknown&gt;";

   /**
    * Serves as both filter and label source: only INSTALLED, RESOLVED and ACTIVE bundles are
    * listed, and bundles in any other state, such as STARTING, are left out.
    */
   private static Map< Integer, String > STATES_MAP = new HashMap<>();

   static
   {
      STATES_MAP.put( Bundle.INSTALLED, "INSTALLED" );
      STATES_MAP.put( Bundle.RESOLVED, "RESOLVED" );
      STATES_MAP.put( Bundle.ACTIVE, "ACTIVE" );
   }

   private final BundleContext bundleContext;

   public OsgiResource( BundleContext bc )
   {
      bundleContext = bc;
   }

   @GET
   @Path( "/bundle/list" )
   public Response getBundles()
   {
      Map< String, List > result = new HashMap<>();
      List bundlesList = new LinkedList<>();

      for ( Bundle bundle : bundleContext.getBundles() )
      {
         if ( STATES_MAP.containsKey( bundle.getState() ) )
         {
            HashMap bundleMap = new HashMap<>();
            bundleMap.put( NAME_ATTR, getBundleName( bundle.getSymbolicName() ) );
            bundleMap.put( VERSION_ATTR, getBundleVersion( bundle.getVersion() ) );
            bundleMap.put( LOCATION_ATTR, replaceLocation( bundle.getLocation() ) );
            bundleMap.put( STATE_ATTR, STATES_MAP.get( bundle.getState() ) );
            bundleMap.put( FRAGMENT_ATTR, isFragment( bundle ) );
            bundlesList.add( bundleMap );
         }
      }

      result.put( BUNDLES_ATTR, bundlesList );
      return Response.ok( result ).build();
   }

   private String getBundleName( String bundleName )
   {
      return bundleName == null ? UNKNOWN_VALUE : bundleName;
   }

   private String getBundleVersion( Version version )
   {
      return version == null ? UNKNOWN_VALUE : version.toString();
   }

   private static boolean isFragment( Bundle bundle )
   {
      // A bundle counts as a fragment when its manifest has any Fragment-Host header, whatever its
      // value.
      return bundle.getHeaders().get( "Fragment-Host" ) != null;
   }

   private String replaceLocation( String location )
   {
      // For example, "initial@reference:file:plugins/x/" becomes "plugins/x". The prefix is
      // removed wherever it occurs, then at most one trailing slash is dropped.
      location = location.replace( "initial@reference:file:", "" );
      return location.charAt( location.length() - 1 ) == '/' ? location.substring( 0, location.length() - 1 ) : location;
   }
}
