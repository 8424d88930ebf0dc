package com.dratetro.workgroup.framework.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Vector;

public class AvidJavaNameService
{
	static NetworkUtil		s_networkUtil		= null;
	static final boolean	s_showDebugging		= true;
	boolean					m_initialized		= false;
	static final String		LOCALHOST			= "localhost";

	String					m_localHostname;
	String					m_localFQDN;
	Collection<String>		m_localIPAddresses	= new Vector<String>();
	String					m_localIPAddress;

	static Collection<String>	s_localHostAddresses = new Vector<String>();	
	
	public AvidJavaNameService ()
	{
	}

	public void initialize ()
	{
		// m_initialized is set only after a full pass succeeds. After any failure, setup is
		// retried on every lookup.
		if (m_initialized)
		{
			return;
		}
		
		try {
			System.out.println ("AvidJavaNameService initialized.");
			
			// Try to load the native library used by NetworkUtil to get 
			// a bit more information about the local host.
			
			s_networkUtil = new NetworkUtil ();
			
			// Add the canonical localhost IP address...
			
			m_localIPAddresses.clear ();
			m_localIPAddresses.add ("127.0.0.1");
			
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
						
						// The first usable address wins. Later addresses are only added to the
						// list.
						if (m_localIPAddress == null || m_localIPAddress.length() == 0)
						{
							// If we don't have a local IP Address, 
							// set it to the first one found.
							m_localIPAddress = t_ipAddr;
						}
						
						m_localIPAddresses.add(t_ipAddr);
					}
				}
				
				m_localHostname = s_networkUtil.getHostName();
				m_localFQDN = s_networkUtil.getFQDN();
				
				// Reached only if every native query succeeded. A missing library or any thrown
				// exception leaves this false.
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
			// May be null if getHostName() threw after the addresses were collected.
			return m_localHostname;
		}
		else
		{
			// Non-local addresses are not resolved.
			return null;
		}
	}
	
	private boolean isLocalAddr (String addr)
	{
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
		// Must be set before InetAddress is first used, because the provider list is read only
		// once.
		System.setProperty ("sun.net.spi.nameservice.provider.1","dns,dnsavid");

		// Try a list of hostnames on the command line
		
		for (String arg : args)
		{
			try {
				InetAddress.getAllByName(arg);
			}
			catch (Throwable t)
			{
				// A failing name is reported and the remaining names are still tried.
				System.err.println ("Error:  " + t);
			}
		}
	}
}
