/*
 * Represents one launchd property-list file as an IActivatable. The constructor parses the plist
 * once to pick up the job label, display name and description. start and stop pass the file name
 * to the shared DaemonControlManager, and getStatus combines that manager's polled loaded set with
 * two local flags to report transitions. Start type, dependencies and workgroups are fixed as
 * automatic, empty and none, and equality, hashing and toString use only the file name.
 */
package com.dratetro.workgroup.activation.macos;

import com.dratetro.workgroup.activation.ActivatableStartType;
import com.dratetro.workgroup.activation.ActivatableStatusType;
import com.dratetro.workgroup.activation.ActivationException;
import com.dratetro.workgroup.activation.IActivatable;
import com.dratetro.workgroup.activation.IActivatableStatus;
import com.dratetro.workgroup.discovery.WorkgroupID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MacDaemon implements IActivatable {

	public MacDaemon(File plistFile) {
		m_plistName = plistFile.getName();
		// Display name falls back to the file name and the description to a placeholder when the
		// plist lacks those keys or fails to parse.
		m_displayName = m_plistName;
		m_description = "(None)";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// External entities are turned off and references left unexpanded, so the parser does
			// not pull in outside entity content.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			factory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(plistFile);
			// Only the first dict element is read, which is the top-level one because nested dicts
			// follow it in document order.
			Node root = doc.getElementsByTagName("dict").item(0);
			NodeList dictValues = root.getChildNodes();
			List<Node> entries = new ArrayList<Node>();
			for (int j = 0, n = dictValues.getLength(); j < n; j++) {
				// Whitespace text nodes are dropped here because ignoring element-content
				// whitespace only takes effect in a validating parser, and stray text nodes would
				// break the key/value pairing.
				if (dictValues.item(j).getNodeType() == Node.ELEMENT_NODE) {
					entries.add(dictValues.item(j));
				}
			}
			// Element children of the dict alternate between a key and its value
			for (int i = 0, e = entries.size(); i + 1 < e; i += 2) {
				Node key = entries.get(i);
				Node value = entries.get(i + 1);
				// Each key and value is read from its first child node, so only plain text values
				// such as string elements are expected.
				String keyValue = key.getChildNodes().item(0).getNodeValue();
				if (keyValue.equals("Label")) {
					m_label = value.getChildNodes().item(0).getNodeValue();
				}
				if (keyValue.equals("com.dratetro.DisplayName")) {
					m_displayName = value.getChildNodes().item(0).getNodeValue();
				}
				if (keyValue.equals("com.dratetro.Description")) {
					m_description = value.getChildNodes().item(0).getNodeValue();
				}
			}
		} catch (Exception e) {
			System.out.println("Yoo Looz!");
		}
	}

	public String getDisplayName() throws ActivationException {
		return m_displayName;
	}

	public String getDescription() throws ActivationException {
		return m_description;
	}

	public List<IActivatable> getDependencies() throws ActivationException {
		return new ArrayList<IActivatable>();
	}

	public List<IActivatable> getDependents() throws ActivationException {
		return new ArrayList<IActivatable>();
	}

	public ActivatableStartType getStartType() throws ActivationException {
		return ActivatableStartType.automatic;
	}

	/**
	 * Loaded with a stop pending gives stopping. Loaded otherwise gives active and clears the
	 * start flag. Not loaded but with a start pending gives starting, and otherwise inactive,
	 * which clears the stop flag. For example, right after start() the next listing has not run
	 * yet, so starting is reported until the label shows up, then active.
	 */
	public IActivatableStatus getStatus() throws ActivationException {
		if (DaemonControlManager.getInstance().isLoaded(m_label)) {
			if (m_stopped) {
				return new MacServiceStatus(ActivatableStatusType.stopping);
			}
			// Clearing the flag here means a later unload made elsewhere shows as inactive rather
			// than starting.
			m_started = false;
			return new MacServiceStatus(ActivatableStatusType.active);
		} else if (m_started) {
			return new MacServiceStatus(ActivatableStatusType.starting);
		}
		m_stopped = false;
		return new MacServiceStatus(ActivatableStatusType.inactive);
	}

	public WorkgroupID[] getWorkgroups() throws ActivationException {
		return new WorkgroupID[0];
	}

	/**
	 * The start type cannot be changed, so the call does nothing and getStartType stays automatic.
	 */
	public void setStartType(ActivatableStartType startType)
			throws ActivationException {
	}

	/**
	 * Each flag is set only after the launchctl command returns, and it stays set until getStatus
	 * sees the matching loaded state.
	 */
	public void start() throws ActivationException {
		DaemonControlManager.getInstance().start(m_plistName);
		m_started = true;
	}

	public void stop() throws ActivationException {
		DaemonControlManager.getInstance().stop(m_plistName);
		m_stopped = true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_plistName == null) ? 0 : m_plistName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MacDaemon other = (MacDaemon) obj;
		if (m_plistName == null) {
			if (other.m_plistName != null)
				return false;
		} else if (!m_plistName.equals(other.m_plistName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return m_plistName;
	}

	/**
	 * The file name is the only key for equals and hashCode.
	 */
	private String m_plistName;
	private String m_label;
	private String m_displayName;
	private String m_description;
	/**
	 * Start-pending and stop-pending flags, read and cleared by getStatus.
	 */
	private boolean m_started;
	private boolean m_stopped;
}
