/*
 * Wraps a lock string as an identifier. Equality and hash code delegate to the string, so a LockID
 * matches any other LockID holding equal text.
 */
package com.dratetro.workgroup.license.service.common;

public class LockID implements ILockID
{

	private static final long serialVersionUID = 1L;
	private final String m_lock;

	public LockID(String lock)
	{
		m_lock = lock;
	}

	public String toString()
	{
		return m_lock;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof LockID))
		{
			return false;
		}

		LockID li = (LockID) obj;

		return m_lock.equals(li.m_lock);
	}

	public int hashCode()
	{
		return m_lock.hashCode();
	}

	@Override
	public String getValue()
	{
		return m_lock;
	}

}
