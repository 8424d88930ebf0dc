/*
 * Collects the edits to apply to one master mob. These are a property update list, three anonymous
 * property lists for removals, additions and updates, two lists of file mob edits, and two lists
 * of dependency ids, all of which start empty. Callers fill them through set and add methods, and
 * consumers read them through getters. The mimetype given at construction is placed into the
 * property update list when that list is read, unless a mimetype is already there.
 * getMimetypeUpdateList builds a reduced list from the update list.
 */
package com.dratetro.workgroup.abplugins.commands;

import com.dratetro.workgroup.abplugins.util.AvPropertyKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.connection.PropertyList;
import net.lorrerel.JXDK.connection.TypeConverters;
import net.lorrerel.common.ToStringHelper;

public class MasterMobInfoSet extends MasterMobInfo {

    /**
     * Key under which the constructor's mimetype is stored; REFASSET is the only other key copied
     * by getMimetypeUpdateList.
     */
    private static final PropertyKey MIMETYPE = PropertyKey.MIMETYPE_FORWARD;
    private static final PropertyKey REFASSET = AvPropertyKeys.REFERENCED_ASSET;

    private PropertyList propertyUpdateList = new PropertyList();
    private AnonymousPropertyList anonymousPropertyRemoveList = new AnonymousPropertyList();
    private AnonymousPropertyList anonymousPropertyAddList = new AnonymousPropertyList();
    private AnonymousPropertyList anonymousPropertyUpdateList = new AnonymousPropertyList();
    private List<FileMobInfoSet> fileMobInfoRemoveList = new ArrayList<FileMobInfoSet>();
    private List<FileMobInfoSet> fileMobInfoUpdateList = new ArrayList<FileMobInfoSet>();
    private List<String> dependencyRemoveIds = new ArrayList<String>();
    private List<String> dependencyUpdateIds = new ArrayList<String>();
    private String mimetype;

    public MasterMobInfoSet( Node parent, String mobId, String mimetype) {
        super( parent, mobId );

        this.mimetype = mimetype;
    }

    /**
     * @return the propertyUpdateList
     */
    public PropertyList getPropertyUpdateList() {
        // This check runs on every call, not just the first. A list swapped in by
        // setPropertyUpdateList without a mimetype therefore gets the constructor's value back on
        // its next read. An existing mimetype entry is never overwritten.
        if( !propertyUpdateList.containsKey(MIMETYPE) ) {
            // add mimetype propertyUpdateList.
            propertyUpdateList.put(MIMETYPE, mimetype);
        }

        return this.propertyUpdateList;
    }

    /**
     * @return the mime type update list
     */
        public PropertyList getMimetypeUpdateList() {
        // Reading through getPropertyUpdateList first ensures a mimetype is present. For example,
        // an update list holding MIMETYPE "b" and REFASSET "r" yields a list with both entries. An
        // update list holding only other keys yields just MIMETYPE set to the constructor's value.
        PropertyList propertyList = new PropertyList();
        propertyList.put(MIMETYPE, getPropertyUpdateList().getString(MIMETYPE, mimetype) );
        // A null default makes the lookup return null when the key is absent, so REFASSET is
        // copied only when the update list holds it.
        if( getPropertyUpdateList().getString(REFASSET, null) != null ) {
            propertyList.put(REFASSET, getPropertyUpdateList().getString(REFASSET, null) );
        }

        return propertyList;
    }

    /**
     * @param propertyList the propertyUpdateList to set
     */
    public void setPropertyUpdateList( Map<PropertyKey, ?> propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        // Replaces the whole list with the result of PropertyList.copy using
        // TypeConverters.abConverter. The entries of the previous list, including any mimetype
        // added by an earlier read, are dropped.
        this.propertyUpdateList = PropertyList.copy(propertyList, TypeConverters.abConverter() );
    }

    /**
     * @param propertyList the anonymousPropertyRemoveList to set
     */
    public void setAnonymousPropertyRemoveList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        // Stores the caller's list object itself, so the caller's later changes to it show here.
        // The matching add method instead merges entries into the current list.
        this.anonymousPropertyRemoveList = propertyList;
    }

    public void addAnonymousPropertyRemoveList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        // Each entry is put into the current remove list, so a key already present takes the new
        // value. A non-String value throws ClassCastException at the cast, and any entries put
        // before that point stay in the list. The other two add methods behave the same way for
        // their lists.
        for (Map.Entry<AnonymousPropertyKey, Object> p : propertyList.entrySet()) {
            this.anonymousPropertyRemoveList.put(p.getKey(), (String) p.getValue() );
        }
    }

    /**
     * @param propertyList the anonymousPropertyAddList to set
     */
    public void setAnonymousPropertyAddList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        this.anonymousPropertyAddList = propertyList;
    }

    public void addAnonymousPropertyAddList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        for (Map.Entry<AnonymousPropertyKey, Object> p : propertyList.entrySet()) {
            this.anonymousPropertyAddList.put(p.getKey(), (String) p.getValue() );
        }
    }

    /**
     * @param propertyList the anonymousPropertyUpdateList to set
     */
    public void setAnonymousPropertyUpdateList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        this.anonymousPropertyUpdateList = propertyList;
    }

    public void addAnonymousPropertyUpdateList(AnonymousPropertyList propertyList) {
        if( propertyList == null ) {
            throw new NullPointerException("propertyList");
        }

        for (Map.Entry<AnonymousPropertyKey, Object> p : propertyList.entrySet()) {
            this.anonymousPropertyUpdateList.put(p.getKey(), (String) p.getValue() );
        }
    }

    /**
     * @return the anonymousPropertyAddList
     */
    public AnonymousPropertyList getAnonymousPropertyAddList() {
        return anonymousPropertyAddList;
    }

    /**
     * @return the anonymousPropertyRemoveList
     */
    public AnonymousPropertyList getAnonymousPropertyRemoveList() {
        return anonymousPropertyRemoveList;
    }

    /**
     * @return the anonymousPropertyUpdateList
     */
    public AnonymousPropertyList getAnonymousPropertyUpdateList() {
        return anonymousPropertyUpdateList;
    }

    /**
     * @return the fileMobInfoRemoveList
     */
    public List<FileMobInfoSet> getFileMobInfoRemoveList() {
        // Returns the internal list itself, so changes made through it alter this object, unlike
        // the setters below.
        return fileMobInfoRemoveList;
    }

    /**
     * @param fileMobInfoRemoveList the fileMobInfoRemoveList to set
     */
    public void setFileMobInfoRemoveList(List<FileMobInfoSet> fileMobInfoRemoveList) {
        if( fileMobInfoRemoveList == null ) {
            throw new NullPointerException("fileMobInfoRemoveList");
        }

        // Copies into a new ArrayList, so the caller's later changes to its own list do not reach
        // this object. The other three list setters do the same.
        this.fileMobInfoRemoveList = new ArrayList<FileMobInfoSet>(fileMobInfoRemoveList);
    }

    /**
     * @return the fileMobInfoUpdateList
     */
    public List<FileMobInfoSet> getFileMobInfoUpdateList() {
        return fileMobInfoUpdateList;
    }

    /**
     * @param fileMobInfoUpdateList the fileMobInfoUpdateList to set
     */
    public void setFileMobInfoUpdateList(List<FileMobInfoSet> fileMobInfoUpdateList) {
        if( fileMobInfoUpdateList == null ) {
            throw new NullPointerException("fileMobInfoUpdateList");
        }

        this.fileMobInfoUpdateList = new ArrayList<FileMobInfoSet>(fileMobInfoUpdateList);
    }

    /**
     * @return the dependencyRemoveIds
     */
    public List<String> getDependencyRemoveIds() {
        return dependencyRemoveIds;
    }

    /**
     * @param dependencyRemoveIds the dependencyRemoveIds to set
     */
    public void setDependencyRemoveIds(List<String> dependencyRemoveIds) {
        if( dependencyRemoveIds == null ) {
            throw new NullPointerException("dependencyRemoveIds");
        }

        this.dependencyRemoveIds = new ArrayList<String>(dependencyRemoveIds);
    }

    /**
     * @return the dependencyUpdateIds
     */
    public List<String> getDependencyUpdateIds() {
        return dependencyUpdateIds;
    }

    /**
     * @param dependencyUpdateIds the dependencyUpdateIds to set
     */
    public void setDependencyUpdateIds(List<String> dependencyUpdateIds) {
        if( dependencyUpdateIds == null ) {
            throw new NullPointerException("dependencyUpdateIds");
        }

        this.dependencyUpdateIds = new ArrayList<String>(dependencyUpdateIds);
    }

    @Override
    public String toString() {
        return new ToStringHelper(this).appendProperties(this).toString();
    }
}
