package com.dratetro.workgroup.abplugins.metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One clip record ("mob") as read from the check-in XML: its id, attributes kept per kind
 * ('S' system, 'U' user, 'I' internal, 'L' locator), its file locators, frame locators,
 * restrictions and the mobs it uses.
 */
public class mob {

	public static final String StereoscopicMasterClip = "stereoscopicmasterclip";
	public static final String StereoscopicSubClip = "stereoscopicsubclip";

	private UID id;
	private final Map<Character, Map<String, Object>> attributes = new LinkedHashMap<Character, Map<String, Object>>();
	private final List<mob> dependencies = new ArrayList<mob>();
	private final List<locator> locators = new ArrayList<locator>();
	private final List<FrameLocator> frameLocators = new ArrayList<FrameLocator>();
	private final List<Restriction> restrictions = new ArrayList<Restriction>();

	public UID getMobID() {
		return id;
	}

	public void setMobID(String mobID) {
		id = new UID(mobID);
	}

	public UID getID() {
		return id;
	}

	public void setID(UID id) {
		this.id = id;
	}

	private Map<String, Object> attributes(char kind) {
		Map<String, Object> map = attributes.get(kind);
		if (map == null) {
			map = new LinkedHashMap<String, Object>();
			attributes.put(kind, map);
		}
		return map;
	}

	public void addAttribute(char kind, String name, Object value) {
		attributes(kind).put(name, value);
	}

	public Object getAttribute(char kind, String name) {
		return attributes(kind).get(name);
	}

	public void removeAttribute(char kind, String name) {
		attributes(kind).remove(name);
	}

	public Iterator<Map.Entry<String, Object>> attributesIterator(char kind) {
		return attributes(kind).entrySet().iterator();
	}

	public Object getSysAttr(String name) {
		return getAttribute('S', name);
	}

	public Object getInternalAttr(String name) {
		return getAttribute('I', name);
	}

	public void addDependency(mob m) {
		if (m != null)
			dependencies.add(m);
	}

	public List<mob> getDependencyList() {
		return dependencies;
	}

	public void addFrameLocator(FrameLocator fl) {
		frameLocators.add(fl);
	}

	public List<FrameLocator> getPositionedCommentList() {
		return frameLocators;
	}

	public void addRestriction(Restriction r) {
		restrictions.add(r);
	}

	public List<Restriction> getRestrictionList() {
		return restrictions;
	}

	public void addLocator(SSServerCheckInterface ssCheck, String id, String location, String name, String type,
			String resolutionUID, String format, String size, String sampleRate, String sampleSize,
			String numberOfChannels) throws IllegalAccessException {
		boolean remote = ssCheck != null && location.length() > 0 && !ssCheck.IsOnSameSSServer(location);
		int status = location.length() == 0 || !new File(location).exists() && !location.startsWith("\\\\") ? 1 : 0;
		locators.add(new locator(id, location, name, type, resolutionUID, format, size, sampleRate, sampleSize,
				numberOfChannels, remote, status));
	}

	public Iterator<locator> locatorIterator() {
		return locators.iterator();
	}

	public int getLocatorListSize() {
		return locators.size();
	}

	/** A short mob carries only its id: no system attributes beyond the binary type and no locators. */
	public boolean isShort() {
		return attributes('S').size() <= 1 && locators.isEmpty() && attributes('U').isEmpty();
	}

	/** Mobs are the same when their ids are. */
	@Override
	public boolean equals(Object o) {
		return o instanceof mob && id != null && ((mob) o).id != null && id.toString().equals(((mob) o).id.toString());
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.toString().hashCode();
	}

	public boolean isWANProxy() {
		return "1".equals(getInternalAttr("_IS_WAN_PROXY")) || "1".equals(getSysAttr("_IS_WAN_PROXY"));
	}
}
