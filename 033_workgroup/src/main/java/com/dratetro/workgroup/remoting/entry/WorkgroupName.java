package com.dratetro.workgroup.remoting.entry;

import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.lookup.entry.Name;

/**
 * Subclass of NAME used to define service groups.
 * 
 * Service groups are a simple way to add a tag to a service that can be used
 * by agents to determine their behavior in a workgroup.  This is the most
 * simplistic grouping model.
 */
public class WorkgroupName extends Name {
    private static final long serialVersionUID = 0;

    /**
     * Constructor for specifying no values.
     * 
     * Jini says the fields of an entry can be null for wildcarding purposes.
     */
    public WorkgroupName() {
        super();
    }

    /**
     * Value constructor.
     * 
     * @param groupName
     *            The group name of the service.
     */
    public WorkgroupName(String groupName) {
        super(groupName);
    }

    /**
     * Builds a workgroup Name entry set from a collection of service group names.
     * 
     * @param groupNames Collection of groups of a service.  Must not be {@code null}.
     * 
     * @return The given strings as WorkgroupNames.  <em>Not</em> {@code null}.
     */
    public static WorkgroupName[] getWorkgroupNamesForGroups(String[] groupNames) {
        // The output keeps the input order and length. A null group name yields a wildcard
        // WorkgroupName instead of being skipped.
        WorkgroupName[] workgroupNames = new WorkgroupName[groupNames.length];
        
        for (int i = 0; i < groupNames.length; i++)
            workgroupNames[i] = new WorkgroupName(groupNames[i]);

        return workgroupNames;
    }

    /**
     * Creates a collection of strings found in given workgroup Entry objects.
     * 
     * @param entries Set of entries to examine.  Must not be {@code null}.
     * 
     * @return Collection of groups of a service.  <em>Not</em> {@code null}.
     */
    public static String[] getServiceGroups(Entry[] entries) {
        Vector<String> groups = new Vector<String>();
        
        // Only WorkgroupName instances count. Other Name entries such as AvidName are skipped, as
        // are null elements. Order and duplicates are kept, and a null name is added as null.
        for (Entry e : entries)
            if (e instanceof WorkgroupName)
                groups.add(((WorkgroupName) e).name);
        
        return groups.toArray(new String[groups.size()]);
    }
}
