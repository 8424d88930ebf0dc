package com.dratetro.workgroup.jndi;

import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Trivial name parser.
 */
public class JiniNameParser implements NameParser {

	/**
	 * Parse the given JINI Name into a Service-Name or a ServiceTemplate.
	 */
	@Override
	public Name parse(String name) throws NamingException {
		// minimal handling.
		return new JiniName(name);
	}
}
