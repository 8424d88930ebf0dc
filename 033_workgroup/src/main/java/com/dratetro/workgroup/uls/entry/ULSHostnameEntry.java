package com.dratetro.workgroup.uls.entry;

import net.jini.entry.AbstractEntry;

/**
 *
 * An optional Entry that client use to override the uls host name as determined by the ULS Discovery process
 *
 */
public class ULSHostnameEntry extends AbstractEntry {

	private static final long serialVersionUID = 256L;
	
	/**
	 * Public so Jini template matching can use it; a null value in a template matches any host
	 * name.
	 */
	public String ulsHostname;
	
	public ULSHostnameEntry() {
		this.ulsHostname = null;
	}

	public ULSHostnameEntry(String ulsHostname) {
		this.ulsHostname = ulsHostname;
	}
	
	public String getULSHostname() {
		return ulsHostname;
	}

}
