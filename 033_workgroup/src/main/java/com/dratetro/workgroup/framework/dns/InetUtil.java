package com.dratetro.workgroup.framework.dns;

/**
 * Text forms of raw IP addresses.
 */
public class InetUtil
{
	/**
	 * @param addr a 4-byte IPv4 or 16-byte IPv6 address.
	 * @return the address as dotted decimal, or as eight colon-separated hex groups.
	 */
	public static String numericToTextFormat (byte[] addr)
	{
		StringBuilder sb = new StringBuilder ();
		if (addr.length == 4)
		{
			for (int i = 0; i < 4; i++)
			{
				if (i > 0) sb.append ('.');
				sb.append (addr[i] & 0xff);
			}
		}
		else
		{
			for (int i = 0; i + 1 < addr.length; i += 2)
			{
				if (i > 0) sb.append (':');
				sb.append (Integer.toHexString (((addr[i] & 0xff) << 8) | (addr[i + 1] & 0xff)));
			}
		}
		return sb.toString ();
	}
}
