package com.dratetro.workgroup.abplugins.commands;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The list of used anonymous property.
 */
public class AnonymousPropertyList
{
    /**
     * putKey stores a null value, so getString returns null both for such keys and for absent
     * keys; keySet tells them apart.
     */
    private final Map<AnonymousPropertyKey, Object> propertyMap;

    /**
     * The constructor of AnonymousPropertyList.
     */
    public AnonymousPropertyList()
    {
        propertyMap = new HashMap<AnonymousPropertyKey, Object>();
    }

    /**
     * Gets the map of used anonymous properties.
     * 
     * @return Map of the used anonymous properties
     */
    private Map<AnonymousPropertyKey, Object> getMap()
    {
        return propertyMap;
    }

    /**
     * Adds the key of the anonymous property with no value.
     * 
     * @param key The key associated
     */
    public void putKey(AnonymousPropertyKey key)
    {
        getMap().put(key, null);
    }

    /**
     * Sets the value to the associate key.
     * 
     * @param key The key for the value
     * @param value The value to be set
     */
    public void put(AnonymousPropertyKey key, String value)
    {
        getMap().put(key, value);
    }

    /**
     * Gets the {@link String} value from the list.
     * 
     * @param key The property key
     * @return The {@link String} value of the key in the property list
     */
    public String getString(AnonymousPropertyKey key)
    {
        if (key == null)
        {
            // Null keys are refused here, although put and putKey accept them.
            throw new NullPointerException("key");
        }

        Object value = getMap().get(key);
        if (value == null)
        {
            return null;
        }

        // put only takes Strings and putKey stores null, so the cast holds for values added
        // through this class.
        return (String) value;
    }

    /**
     * The key set of the used anonymous properties.
     * 
     * @return The key as {@link Set}
     */
    public Set<AnonymousPropertyKey> keySet()
    {
        // keySet, values and entrySet are live views; removing through them changes this list.
        return getMap().keySet();
    }

    /**
     * Returns the list size.
     * 
     * @return The list size
     */
    public int size()
    {
        return getMap().size();
    }

    /**
     * Gets the collection of values.
     * 
     * @return The values of the collection
     */
    public Collection<Object> values()
    {
        return getMap().values();
    }

    /**
     * Returns a <code>Set</code> view of the mappings contained in this map.
     * 
     * @return a set view of the mappings contained in this map
     */
    public Set<Map.Entry<AnonymousPropertyKey, Object>> entrySet()
    {
        return getMap().entrySet();
    }

    /**
     * Checks if the property is empty.
     * 
     * @return <code>true</code> if there is no propery in the list, <code>false</code> otherwise
     */
    public boolean isEmpty()
    {
        return getMap().isEmpty();
    }

    /**
     * Removes all mappings from this map.
     */
    public void clear()
    {
        getMap().clear();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        String str = "[";
        // Entries are concatenated with no separator, in HashMap order, e.g. "[( HANDLE_0, 3)=a(
        // HANDLE_1)=null]".
        for (AnonymousPropertyKey key : keySet())
        {
            str += key;
            str += "=";
            str += getString(key);
        }

        str += "]";

        return str;
    }

}
