package com.dratetro.workgroup.framework.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Vector;

/**
 * A Java Name Service handler that doesn't do reverse lookups;
 * only local addresses are resolved to the local host name.
 */
public class NoReverseLookupJavaNameService
{
	static NetworkUtil		s_networkUtil		= null;
	static final boolean	s_showDebugging		= true;
	boolean					m_initialized		= false;

	String					m_localHostname;
	String					m_localFQDN;
	Collection<String>		m_localIPAddresses	= new Vector<String>();
	String					m_localIPAddress;

	static Collection<String>	s_localHostAddresses = new Vector<String>();	
	
	public NoReverseLookupJavaNameService ()
	{
	}

	public void initialize ()
	{
		// m_initialized becomes true only after a complete pass. Each lookup retries setup until
		// one pass succeeds.
		if (m_initialized)
		{
			return;
		}
		
		try {
			System.out.println ("NoReverseLookupJavaNameService initialized.");
			
			// Try to load the native library used by NetworkUtil to get 
			// a bit more information about the local host.
			
			s_networkUtil = new NetworkUtil ();
			
			// Add the canonical localhost IP address...
			
			if (!s_localHostAddresses.contains ("127.0.0.1")) s_localHostAddresses.add ("127.0.0.1");
			
			// Add all of the local host and IP settings...
			
			try 
			{
				for (int i=0; i<s_networkUtil.getNumAdapters(); i++)
				{
					for (int j=0; j<s_networkUtil.getNumIpAddrs(i); j++)
					{
						String t_ipAddr = s_networkUtil.getIpAddr (i,j);
	
						// Filter out invalid IP addresses.
						if (t_ipAddr.equals("0.0.0.0"))
						{
							continue;
						}
						
						// Keeps the first usable address; later addresses only extend the list.
						if (m_localIPAddress == null || m_localIPAddress.length() == 0)
						{
							// If we don't have a local IP Address, 
							// set it to the first one found.
							m_localIPAddress = t_ipAddr;
						}
						
						if (!m_localIPAddresses.contains(t_ipAddr)) m_localIPAddresses.add(t_ipAddr);
					}
				}
				
				m_localHostname = s_networkUtil.getHostName();
				m_localFQDN = s_networkUtil.getFQDN();
				
				// Stays false if the library is missing or any native call throws.
				m_initialized = true;
			}
			catch (Exception ex)
			{
				// Not finding the hostname or local IP Address(es) is not fatal.
				// But, functionality is limited...
			}
		}
		catch (Exception ex) 
		{
			// Silently ignore unable to locate native library exceptions.
		}
		catch (UnsatisfiedLinkError err) 
		{
			// Silently ignore unable to locate native library exceptions.
		}
	}

	public String getHostByAddr (byte[] addr) throws UnknownHostException
	{
		if (s_showDebugging) System.out.println ("Trying to resolve hostname of ["+InetUtil.numericToTextFormat (addr)+"].  Returning original address.");
		
		initialize ();
		
		if (isLocalAddr (InetUtil.numericToTextFormat (addr)))
		{
			// Null if getHostName() threw after the addresses were gathered.
			return m_localHostname;
		}
		else
		{
			// Non-local addresses fail immediately instead of being looked up in DNS.
			throw new UnknownHostException ();
		}
	}
	
	private boolean isLocalAddr (String addr)
	{
		if (s_localHostAddresses.contains (addr))
		{
			return true;
		}
		for (String t_localAddr : m_localIPAddresses)
		{
			if (t_localAddr.equals (addr))
			{
				return true;
			}
		}
		return false;
	}
	
	public static void main (String[] args) throws Exception
	{
		// The provider list must be set before InetAddress is first used; it is read only once.
		System.setProperty ("sun.net.spi.nameservice.provider.1","dns,dnsavid");

		// Try a list of hostnames on the command line
		
		for (String arg : args)
		{
			try {
				InetAddress.getAllByName(arg);
			}
			catch (Throwable t)
			{
				// Errors are printed per name, and the loop continues with the next argument.
				System.err.println ("Error:  " + t);
			}
		}
	}
}
