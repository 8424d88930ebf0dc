package com.dratetro.workgroup.abplugins.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.PropertyNotSetException;
import net.lorrerel.JXDK.attributes.AbstractNodeAttribute;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.common.StringUtilities;

/**
 * Workspace values are stored as a pipe delimited, lower case list in the AvPropertyKeys.WORKSPACE property.
 */
public class WorkspaceNodeAttribute extends AbstractNodeAttribute<Set<String>>
{
    /**
     * Single shared instance; the constructor is private, so all callers use getInstance().
     */
    private static final WorkspaceNodeAttribute INSTANCE = new WorkspaceNodeAttribute();

    /**
     * Get the singleton instance.
     *
     * @return singleton instance
     */
    public static WorkspaceNodeAttribute getInstance()
    {
        return INSTANCE;
    }

    private WorkspaceNodeAttribute()
    {
        super(Arrays.asList(new PropertyKey[]{AvPropertyKeys.WORKSPACE}), Set.class);
    }

    @Override
    public Set<String> getInternal(Node node, PropertyMap valueMap)
            throws CommandFailedException, PropertyNotSetException
    {
        // A missing property yields an immutable empty set instead of a PropertyNotSetException.
        // Callers that need to modify the result must copy it.
        return getInternal(node, valueMap, Collections.<String>emptySet());
    }

    public Set<String> getInternal(Node node, PropertyMap valueMap, Set<String> defaultValue)
            throws CommandFailedException
    {
        String workspaces = valueMap.getString(AvPropertyKeys.WORKSPACE, (String)null);
        if (workspaces == null)
            return defaultValue;

        return parseWorkspaceDbString(workspaces);
    }

    public Set<String> get(PropertyList valueMap, Set<String> defaultValue) throws CommandFailedException
    {
        String workspaces = valueMap.getString(AvPropertyKeys.WORKSPACE, (String)null);
        if (workspaces == null)
            return defaultValue;

        return parseWorkspaceDbString(workspaces);
    }

    public void set(Node node, Set<String> value) throws CommandFailedException
    {
        node.properties().set(AvPropertyKeys.WORKSPACE, toWorkspaceDbString(value));
    }

    public void set(PropertyList properties, Set<String> value) throws CommandFailedException
    {
        properties.put(AvPropertyKeys.WORKSPACE, toWorkspaceDbString(value));
    }

    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * Transforms the passed set of workspaces into a pipe delimited values.
     *
     * @param workgroups the set of workgroups.
     * @return the pipe delimited string.
     */
    public static String toWorkspaceDbString(Set<String> workgroups)
    {
        if (workgroups == null)
            throw new NullPointerException("workgroups");

        // An empty set is stored as an empty string, not as a missing property.
        if (workgroups.isEmpty())
            return "";

        // Elements are normalized before joining. For example, {"Sports", null, "news"} becomes
        // the sorted set ["news", "sports"].
        Set<String> copy = normalize(workgroups);
        return StringUtilities.toPipeDelimitedString(copy.toArray(new String[copy.size()]), false);

    }

    /**
     * Takes the passed workspace strings and removes any null elements, makes the remaining elements lower case and
     * sorts them.
     *
     * @param workspaces the workspaces to normalize.
     * @return the normalized sorted set.
     */
    public static Set<String> normalize(Iterable<String> workspaces)
    {
        // TreeSet sorts the elements and removes duplicates after lower-casing, so "News" and
        // "news" are stored once.
        Set<String> copy = new TreeSet<>();
        for (String ws : workspaces)
        {
            // Null elements are skipped here. A TreeSet with natural ordering throws on null.
            if (ws == null)
            {
                continue;
            }

            // A pipe inside an element would be read back as two workspaces, so such elements are
            // rejected rather than stored.
            if (ws.contains("|"))
            {
                throw new IllegalArgumentException("workgroup element cotnains a pipe '|'.");
            }

            copy.add(ws.toLowerCase());
        }
        return copy;
    }

    /**
     * Parses the passed string as a pipe delimited list of workspaces.
     *
     * @param workspaces the list of workspaces to parse.
     * @return the set of workepsaces.
     */
    public static Set<String> parseWorkspaceDbString(String workspaces)
    {
        if (workspaces == null)
        {
            // Null input gives a mutable empty HashSet, unlike the immutable default used by
            // getInternal.
            return new HashSet<>();
        }
        String[] set = StringUtilities.fromPipDelimitedString(workspaces);

        Set<String> result = normalize(Arrays.asList(set));

        for (String str : set)
        {
            result.add(str.toLowerCase());
        }
        return result;
    }
}
