/*
 * String-keyed map whose get throws for null or absent keys instead of returning null.
 */
package com.dratetro.central.services.process.context;

import java.util.HashMap;

public class ProcessContext extends HashMap<String, Object>
{
	@Override
	public Object get(Object key) {
		if (key == null || !containsKey(key))
			throw new IllegalArgumentException("No such key");

		return super.get(key);
	}
	
}
