package com.dratetro.workgroup.remoting.setting;

import com.sun.jini.discovery.DiscoveryProtocolVersion;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jini.constraint.BasicMethodConstraints;
import net.jini.core.constraint.InvocationConstraints;
import net.jini.core.constraint.MethodConstraints;
import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.ConstrainableLookupLocator;

/**
 * Factory class for creating lookup locators.
 */

public final class LookupLocatorFactory
{
    /**
     * regex which matches complex hostnames, 
     * capturing simple host name is group 1.
     */
    private final static Pattern COMPLEX_HOSTNAME = Pattern.compile( "^([a-zA-Z][a-zA-Z0-9_\\-]*)\\..*$" );

    /**
     * common jini default method constraints.
     */
    public static final MethodConstraints CONSTRAINTS =  new BasicMethodConstraints(
                                    new InvocationConstraints( null, DiscoveryProtocolVersion.ONE ) );

    /**
     * creates a lookup locator from given host and port.
     * 
     * @param host the lookup host
     * @param port the lookup port
     * @return the lookup locator
     */
    public static @NonNull LookupLocator createLocator( @NonNull String host, int port )
    {
        // The host is lowercased so that locators for the same host in different case compare
        // equal.
        return new ConstrainableLookupLocator( host.toLowerCase(), port, CONSTRAINTS );
    }
    
    /**
     * creates a lookup locator from given host and (default) port.
     * 
     * @param host the lookup host
     * @return the lookup locator
     */
    public static @NonNull LookupLocator createLocator( @NonNull String host )
    {
        // 4160 is the standard Jini discovery port.
        return createLocator( host, 4160 );
    }
    
    /**
     * creates a lookup locator from given jini lookup locator.
     * 
     * @param jinilocator other jini lookup locator
     * @return the lookup locator
     */
    public static @NonNull LookupLocator createLocator( @NonNull LookupLocator jinilocator )
    {
        // Rebuilds the locator so it carries CONSTRAINTS and a lowercased host.
        return createLocator( jinilocator.getHost(), jinilocator.getPort() );
    }

    
    /**
     * converts complex hostname into simple host name or returns original host if cannot be converted.
     * @param jinilocator the jini lookup locator
     * @return the simple host locator
     */
    public static @NonNull LookupLocator createSimpleHostLocator( @NonNull LookupLocator jinilocator )
    {
        String    host    = jinilocator.getHost();
        Matcher   matcher = LookupLocatorFactory.COMPLEX_HOSTNAME.matcher(host);
        
        if ( matcher.matches() )
        {
            host = matcher.group( 1 );
        }
        
        
        return createLocator( host, jinilocator.getPort() );
    }
    
    /**
     * converts locator into human readable string
     * 
     * @param locator the lookup locator
     * @return the jini URL
     */
    public static @NonNull String toString ( @NonNull LookupLocator locator ) 
    {
        String        host = locator.getHost();
        int           port = locator.getPort();
        StringBuilder buff = new StringBuilder();
        
        // build host[:port] syntax, bracketing IPv6 addresses
        buff.append("jini://");
        if ( host.indexOf(':') >= 0 &&
             host.charAt(0) != '['  )
            buff.append('[').append(host).append(']');
        else
            buff.append(host);
        if ( port != 4160 )
            buff.append(':').append(port);
        buff.append('/');
        
        return buff.toString();
    }

    /**
     * converts locators into human readable strings
     * 
     * @param locators the lookup locators
     * @return the jini URLs
     */
    public static @NonNull String toString( @NonNull Collection<LookupLocator> locators )
    {
        StringBuilder buff = new StringBuilder("[");
        
        for ( LookupLocator locator : locators )
        {
            // A length above 1 means an entry already follows "[". An empty collection gives "[]".
            if ( buff.length() > 1 )
                buff.append(',');
            buff.append( toString(locator) );
        }
        buff.append(']');
        
        return buff.toString();
    }
}
