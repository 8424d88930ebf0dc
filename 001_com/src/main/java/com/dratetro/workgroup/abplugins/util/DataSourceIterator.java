package com.dratetro.workgroup.abplugins.util;

import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;

/**
 * Interface for iterating, with arbitrary chunk size of the set of elements returned. 
 * 
 */
public interface DataSourceIterator
{
	/**
	 * Gets the next chunk of data. The size of the chunk is not deterministic, and depends on the implementation.
	 * 
	 * @return A list of metadata elements ; returns an empty list when last chunk of data was sent, or no data was returned. 
	 */
	public List<String> nextChunk() throws CommandFailedException;
}
