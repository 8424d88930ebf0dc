package com.dratetro.workgroup.abplugins.commands;

/**
 * The anonymous property object.
 */
public class AnonymousPropertyKey
{
    /**
     * Two keys are equal when both handle and id match; a null id equals only a null id.
     */
    private final int handle;
    private final Integer id;

    /**
     * Handle-only keys with a null id.
     */
    public static final AnonymousPropertyKey HANDLE_0 = getByHandle(0);
    public static final AnonymousPropertyKey HANDLE_1 = getByHandle(1);

    /**
     * Returns the property as a new instance.
     * 
     * @param id The property id for anonymous property
     * @param handle The handle
     * @return The property for anonymous property
     */
    public static AnonymousPropertyKey get(int id, int handle)
    {
        // This path, like the index factories, uses the int constructor, which does no range
        // check, so ids of 0 or below are accepted here. get(Integer, int) rejects them.
        return new AnonymousPropertyKey(id, handle);
    }

    /**
     * Returns the property as a new instance.
     * 
     * @param id The property id for anonymous property
     * @param handle The handle
     * @return The property for anonymous property
     */
    public static AnonymousPropertyKey get(Integer id, int handle)
    {
        return new AnonymousPropertyKey(id, handle);
    }

    /**
     * Returns the property by handle.
     * 
     * @param handle The handle
     * @return The property for anonymous property
     */
    public static AnonymousPropertyKey getByHandle(int handle)
    {
        return new AnonymousPropertyKey(null, handle);
    }

    /**
     * Returns the property with the given id and handle 0.
     * 
     * @param id The property id for anonymous property
     * @return The property for anonymous property
     */
    public static AnonymousPropertyKey getForZeroByIndex(int id)
    {
        return new AnonymousPropertyKey(id, 0);
    }

    /**
     * Returns the property with the given id and handle 1.
     * 
     * @param id The property id for anonymous property
     * @return The property for anonymous property
     */
    public static AnonymousPropertyKey getForOneByIndex(int id)
    {
        return new AnonymousPropertyKey(id, 1);
    }

    /**
     * Creates a new {@link AnonymousPropertyKey} using the given anonymous property id and handle.
     * 
     * @param id The property id for anonymous property
     * @param handle The handle
     */
    private AnonymousPropertyKey(int id, int handle)
    {
        this.id = id;
        this.handle = handle;
    }

    /**
     * Creates a new {@link AnonymousPropertyKey} using the given anonymous property id and handle.
     * 
     * @param id The property id for anonymous property, null or at least 1
     * @param handle The handle
     */
    private AnonymousPropertyKey(Integer id, int handle)
    {
        // Null is allowed and means a handle-only key; non-null ids must be at least 1.
        if (id != null && id.intValue() < 1)
        {
            throw new IllegalArgumentException("id");
        }

        this.id = id;
        this.handle = handle;
    }

    /**
     * Returns the id of the anonymous property.
     * 
     * @return The property id for anonymous property
     */
    public Integer getId()
    {
        return id;
    }

    /**
     * Returns the handle associated with the property.
     * 
     * @return The handle
     */
    public int getHandle()
    {
        return handle;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (o instanceof AnonymousPropertyKey)
        {
            AnonymousPropertyKey other = (AnonymousPropertyKey) o;

            if (id == null)
            {
                return other.id == null && other.handle == handle;
            }

            return id.equals(other.id) && other.handle == handle;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        if (id == null)
        {
            return handle;
        }

        // Example: id 5, handle 1 gives 5 ^ 1 = 4. A null id hashes as the handle alone, so equal
        // keys hash alike.
        return id.hashCode() ^ handle;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        if (id == null)
        {
            return "( HANDLE_" + handle + ")";
        }

        // Example: id 5, handle 1 gives "( HANDLE_1, 5)".
        return "( HANDLE_" + handle + ", " + id + ")";
    }
}
