/*
 * One shared instance of a package-private NodeAccessor subclass.
 */
package com.dratetro.workgroup.abplugins.util;

import net.lorrerel.JXDK.NodeAccessor;

class AvUtilNodeAccessor extends NodeAccessor
{
	public static final AvUtilNodeAccessor instance = new AvUtilNodeAccessor();				
}
