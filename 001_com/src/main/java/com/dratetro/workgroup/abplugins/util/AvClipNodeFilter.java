/*
 * Accepts nodes whose MIME type is in a given set and, while rejectEWC is set, turns away nodes
 * that EWCInProgressStatus reports as having EWC in progress. Every public constructor chains into
 * the private one, which builds the superclass on a derived MIME type key and registers each type
 * through the superclass's String overload of accept. accept(Node) runs the MIME check first and
 * the EWC check second. getKeys adds the EWC status keys only while rejectEWC is set, and the flag
 * can change after construction.
 */
package com.dratetro.workgroup.abplugins.util;

import com.dratetro.workgroup.util.InterplayUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.MimeTypeNodeFilter;

public class AvClipNodeFilter extends MimeTypeNodeFilter
{
	//---------------------------------------------------------------------------
	private boolean		rejectEWC;

	//---------------------------------------------------------------------------
	public AvClipNodeFilter()
	{
		// With no arguments, EWC nodes are rejected and the MIME set comes from
		// InterplayUtil.getAvidMimeTypes().
		this(true);
	}

	//---------------------------------------------------------------------------
	public AvClipNodeFilter(final boolean rejectEWC)
	{
		this(rejectEWC, InterplayUtil.getAvidMimeTypes());
	}

	//---------------------------------------------------------------------------
	public AvClipNodeFilter(final Collection<String> mimeTypes)
	{
		this(true, mimeTypes);
	}

	//---------------------------------------------------------------------------
	private AvClipNodeFilter(final boolean rejectEWC, final Collection<String> mimeTypes)
	{
		super(PropertyKey.MIMETYPE_DIRECT.deriveKey(16,0));
		this.rejectEWC = rejectEWC;
		// Types can only be registered once the superclass exists, so this runs after the super
		// call.
		initMimeTypes(mimeTypes);
	}

	//---------------------------------------------------------------------------
	private void initMimeTypes(final Collection<String> mimeTypes)
	{
		for (String mimeType : mimeTypes)
		{
			super.accept(mimeType);
		}
	}

	//---------------------------------------------------------------------------
	public boolean accept(final Node node) throws CommandFailedException
	{
		//found the correct mime type ?
		if (!super.accept(node)) return false;

		//do we need to reject nodes with EWC in progress ?
		if (!rejectEWC) return true;

		// Reached only when the MIME type matched and rejectEWC is true.
		return !EWCInProgressStatus.isEWCInProgress(node);
	}

	@Override
	public Collection<PropertyKey> getKeys()
	{
		// Copying into a HashSet leaves the superclass collection unchanged and collapses keys the
		// two sources share.
		final Collection<PropertyKey> keys = new HashSet<PropertyKey>(super.getKeys()); 

		if (rejectEWC) keys.addAll(EWCInProgressStatus.KEYS);
		
		return Collections.unmodifiableCollection(keys);
	}
	//---------------------------------------------------------------------------
	public boolean isRejectEWC()
	{
		return rejectEWC;
	}
	//---------------------------------------------------------------------------
	public void setRejectEWC(final boolean rejectEWC)
	{
		// This changes both accept and getKeys, so keys gathered before the change no longer match
		// the filter.
		this.rejectEWC = rejectEWC;
	}
}
//end of AvClipNodeFilter.java to com.dratetro.workgroup.abplugins.util
//---------------------------------------------------------------------------
