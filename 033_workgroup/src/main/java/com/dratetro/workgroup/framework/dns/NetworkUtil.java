/*
 * Loads a native library and exposes native getters for the host name, FQDN, per-adapter
 * addresses, DNS servers, gateways and DHCP data, plus native lookups. Instance helpers combine
 * those getters with java.net.InetAddress and dnsjava PTR queries, either to find a fully
 * qualified name or to check that each adapter address reverse-resolves to the local canonical
 * name. The static helpers need no native library and send dnsjava queries to a given server or to
 * the system-configured ones. Adapter and address indices passed to the native calls are expected
 * to stay below the counts that getNumAdapters and getNumIpAddrs report.
 */
package com.dratetro.workgroup.framework.dns;

import com.dratetro.workgroup.util.FrameworkNativeLibrary;
import com.dratetro.workgroup.util.HostUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Cache;
import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Simple network "native" utils.
 */
public class NetworkUtil 
{
	private static final Logger s_logger =
		Logger.getLogger (NetworkUtil.class.getName ());

	/**
	 * Every instance method can only be reached after this load succeeds; an UnsatisfiedLinkError
	 * propagates to the caller instead of leaving a half-usable object.
	 */
	public NetworkUtil () throws UnsatisfiedLinkError
	{
		FrameworkNativeLibrary.load ();
	}
	
	// Native methods
	public final native String getHostName () throws Exception;
	public final native String getFQDN () throws Exception;
	
	// Get adapter elements
	public final native long getNumAdapters () throws Exception;
	public final native String getAdapterName (long a) throws Exception;
	public final native String getAdapterDescription (long a) throws Exception;
	public final native long getAdapterIndex (long a) throws Exception;
	public final native long getAdapterType (long a) throws Exception;
	public final native long getNumIpAddrs (long a) throws Exception;
	public final native String getIpAddr (long a, long index) throws Exception;
	public final native String getSubnetForIpAddr (long a, long index) throws Exception;
	public final native long getNumDnsAddrs (long a) throws Exception;
	public final native String getDnsAddr (long a, long index) throws Exception;
	public final native boolean isDhcpUsed (long a) throws Exception;
	public final native String getDhcpAddr (long a) throws Exception;
	public final native long getNumGatewayAddrs (long a) throws Exception;
	public final native String getGatewayAddr (long a, long index) throws Exception;
	
	// DNS Lookups
	public final native String lookup (String hostname) throws Exception;
	public final native String reverseLookup (String reverseLookupInfo) throws Exception;

	// Constants (partial list)
	public static final long ADAPTERTYPE_OTHER = 1;			// Other type of adapter
	public static final long ADAPTERTYPE_ETHERNET = 6;		// An Ethernet adapter
	public static final long ADAPTERTYPE_TOKENRING = 9;		// A Token Ring adapter
	public static final long ADAPTERTYPE_FDDI = 15;			// An FDDI adapter
	public static final long ADAPTERTYPE_PPP = 23;			// An direct dial-in (i.e., PPP) adapter
	public static final long ADAPTERTYPE_LOOPBACK = 24;		// Loop Back adapter
	public static final long ADAPTERTYPE_SLIP = 28;			// SLIP adapter
	
	/**
	 * Returns the first PTR answer that differs from its own address text. Because
	 * reverseDNSLookup returns the address itself when there is no answer, a difference means a
	 * name was found. That name is returned as dnsjava renders it, trailing dot included. If no
	 * address yields a name, the OS-provided getFQDN result is returned.
	 */
	public String getFullyQualifiedDomainName () throws Exception
	{
		long numAdapters = getNumAdapters();
		
		// Caps the scan, e.g. an adapter count of 20 examines only adapters 0 through 15.
		if (numAdapters > 16) numAdapters = 16;
		
		for (long a = 0; a < numAdapters; ++a)
		{
			// Get the domain name from DNS lookups.
			// This code is a bit of overkill, but is good for debugging.
			
			long numIpAddrs = getNumIpAddrs(a);
			for (int i = 0; i < numIpAddrs; i++)
			{
				// The argument is a literal IP string, so this yields that address rather than a
				// forward lookup of a name.
				InetAddress[] addr = InetAddress.getAllByName (getIpAddr (a, i));					
				
				for (int j = 0; j < addr.length; j++)
				{
					String hostname = reverseDNSLookup (addr[j].getHostAddress());
					s_logger.info ("DNSJava Reverse Lookup Hostname: " + hostname);
					
					if (!addr[j].getHostAddress().equalsIgnoreCase (hostname))
					{
						return hostname;				
					}												
				}
			}
		}

		// If the above fails, just ask the OS handlers for the FQDN.
		
		return getFQDN();
	}
	
	/**
	 * Returns true only when every address of adapter a has a dnsjava PTR name equal, ignoring
	 * case, to that address's canonical host name. Any exception is logged and yields false. The
	 * local host name section and the native reverseLookup result are only logged and never affect
	 * the outcome.
	 */
	public boolean checkDnsNaming (long a)
	{
		try {

			// Get the local system name info
			
			String localHostName = com.dratetro.workgroup.util.HostUtil.getHostName();

			s_logger.info ("Local Hostname: " + localHostName);
			
			InetAddress[] addr = InetAddress.getAllByName (localHostName);
			
			for (int j = 0; j < addr.length; j++)
			{
				String hostname = addr[j].getCanonicalHostName();
				s_logger.info ("Local Addr: " + hostname);
			}
			
			long numIpAddrs = getNumIpAddrs(a);
			for (int i = 0; i < numIpAddrs; i++)
			{
				String ipAddr = getIpAddr(a, i);
				s_logger.info ("IP Address: " + ipAddr);

				// Query the hostname from the IP address
				// This code is a bit of overkill, but is good for debugging.
				
				addr = InetAddress.getAllByName (ipAddr);					
				
				for (int j = 0; j < addr.length; j++)
				{
					String canonicalHostName = addr[j].getCanonicalHostName();
					s_logger.info ("Remote Hostname: " + canonicalHostName);
					
					String hostname = reverseLookup (addr[j].getHostAddress() + ".in-addr.arpa");
					s_logger.info ("Reverse Lookup Hostname: " + hostname);
					
					hostname = reverseDNSLookup (addr[j].getHostAddress());
					s_logger.info ("DNSJava Reverse Lookup Hostname: " + hostname);
					
					
					// PTR answers end with a dot while getCanonicalHostName does not, e.g.
					// "host.example.com." becomes "host.example.com" before comparing. With no PTR
					// answer the address text is compared, which only matches if the canonical
					// lookup also fell back to the address.
					if (hostname.endsWith (".")) hostname = hostname.substring (0, hostname.length () - 1);
					if (!canonicalHostName.equalsIgnoreCase (hostname))
					{
						s_logger.warning ("Reverse Lookup of local IP address does NOT match locally configured Host name.  Local name: "+canonicalHostName+"  DNS Registered name: "+hostname);
						return false;
					}
				}
			}
		
			return true;
			
		} catch (Exception e)
		{
			s_logger.log (Level.SEVERE, "Error checking DNS naming.  Details: " + e, e);
		}
		
		return false;
	}
	
	/**
	 * The list is presized from the native count cast to int, then filled in index order.
	 */
	public final List<String> getNativeDNSServers (long adapterIndex) throws Exception
	{
		long numDnsAddrs = getNumDnsAddrs (adapterIndex);
		
		List<String> dnsAddrs =
			new ArrayList<String> ((int) numDnsAddrs);
		
		for (int i = 0; i < numDnsAddrs; i++)
		{
			dnsAddrs.add (getDnsAddr (adapterIndex, i));
		}
		
		return dnsAddrs;
	}

	/**
	 * Forward A-record lookup sent to one named server. A host name dnsjava cannot parse becomes
	 * UnknownHostException. A null result from run(), meaning no answer, gives an empty array
	 * rather than an exception.
	 */
	public static InetAddress[] queryNameServer (String dnsServerIpString, String hostname)
			throws UnknownHostException
	{
		List<InetAddress> result;
		Lookup lookup;
		Record[] records;
		
		SimpleResolver resolver = new SimpleResolver (dnsServerIpString);
		
		try
		{
			// The query asks for A records only, and only A records are kept below, so IPv6
			// addresses never appear in the result.
			lookup = new Lookup (hostname, Type.A);
		} catch (TextParseException e)
		{
			s_logger.log (Level.WARNING, "Could not parse given host-name");
			throw new UnknownHostException ();
		}
		
		lookup.setResolver(resolver);
		// A fresh cache per call keeps answers from another lookup's cache from being reused, so
		// the result reflects the named server.
		lookup.setCache(new Cache ());
		
		records = lookup.run();
		
		result = new ArrayList<InetAddress> ();
		
		if (null != records)
		{
			for (Record r : records)
			{
				if (r instanceof ARecord)
				{
					result.add (((ARecord)r).getAddress ());
				}
			}
		}
		
		return result.toArray (new InetAddress[0]);
	}
	
	/**
	 * Sends one PTR query built from the raw address bytes to the given server. No answer, or an
	 * I/O failure while sending, becomes UnknownHostException. Otherwise the first answer's data
	 * is returned in text form.
	 */
	public static String queryNameServerReverse (String dnsServerIpString, byte[] addr)
			throws UnknownHostException
	{
		Resolver resolver = new SimpleResolver (dnsServerIpString);
		
		Record question = Record.newRecord (ReverseMap.fromAddress (addr),
				Type.PTR, DClass.IN);
		
		try
		{
			org.xbill.DNS.Message response = null;
			
			response = resolver.send (Message.newQuery (question));
	
			Record[] answers = response.getSectionArray (Section.ANSWER);
			
			if (answers.length < 1)
			{
				throw new UnknownHostException ();
			}
			
			// TODO: more than one answer?
			return answers[0].rdataToString ();
		} catch (IOException e)
		{
			s_logger.log (Level.WARNING, "Sending DNS reverse lookup request failed.");
			throw new UnknownHostException ();
		}
	}

	/**
	 * Lists the servers dnsjava found in the system resolver configuration, in its order.
	 */
	public static final List<String> getDNSJavaServers ()
	{
		return Arrays.asList (ResolverConfig.getCurrentConfig().servers());
	}
	
	/**
	 * Uses dnsjava's system-configured servers and returns the input unchanged when the answer
	 * section is empty. Both callers depend on that fallback for their comparisons.
	 */
	public static final String reverseDNSLookup (String ipAddress) throws IOException
	{
		 Resolver res = new ExtendedResolver();
		  
		  Record question = Record.newRecord (ReverseMap.fromAddress (ipAddress), Type.PTR, DClass.IN);
		  org.xbill.DNS.Message response = res.send(Message.newQuery (question));
		  Record[] answers = response.getSectionArray(Section.ANSWER);
		  if (answers.length == 0)
		  {
			return ipAddress;  
		  }
		  return answers[0].rdataToString();
	}

	
	// Command-line entry point.
	public static void main (String[] args)
	{
		s_logger.info ("Running NetworkUtil...");

		// Constructed outside the try, so a missing native library ends main with the error
		// unlogged.
		NetworkUtil n = new NetworkUtil ();
		
		try
		{
			String localFQDN = n.getFQDN();
			String javaFQDN = com.dratetro.workgroup.util.HostUtil.getHostName();
			
			s_logger.finest ("localFQDN: " + localFQDN + ", javaFQDN: " + javaFQDN);
			
			long numAdapters = n.getNumAdapters();
			
			// Uses the same 16-adapter cap as getFullyQualifiedDomainName. Each check's result is
			// only logged by checkDnsNaming itself.
			if (numAdapters > 16) numAdapters = 16;
			
			for (long a = 0; a < numAdapters; ++a)
			{
				n.checkDnsNaming (a);			
			}
		} catch (Exception e)
		{
			s_logger.severe (e.toString ());
		}
	}
}
