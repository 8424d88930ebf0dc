package com.dratetro.workgroup.abplugins.metadata;

/**
 * A file locator of a mob read from the check-in XML: the file record id, the media file location
 * and its format details. Status 0 is online, 1 offline.
 */
public class locator {

	private final String id;
	private final String location;
	private final String name;
	private final String type;
	private final String resolutionUID;
	private final String format;
	private final String size;
	private final String sampleRate;
	private final String sampleSize;
	private final String numberOfChannels;
	private final boolean remote;
	private final int status;

	public locator(String id, String location, String name, String type, String resolutionUID, String format,
			String size, String sampleRate, String sampleSize, String numberOfChannels, boolean remote, int status) {
		this.id = id;
		this.location = location;
		this.name = name;
		this.type = type;
		this.resolutionUID = resolutionUID;
		this.format = format;
		this.size = size;
		this.sampleRate = sampleRate;
		this.sampleSize = sampleSize;
		this.numberOfChannels = numberOfChannels;
		this.remote = remote;
		this.status = status;
	}

	public String getID() { return id; }
	public String getOutputIDString() { return id; }
	public String getLocator() { return location; }
	public String getName() { return name; }
	public String getType() { return type; }
	public String getResolutionUID() { return resolutionUID; }
	public String getFormat() { return format; }
	public String getSize() { return size; }
	public String getSampleRate() { return sampleRate; }
	public String getSampleSize() { return sampleSize; }
	public String getNumberOfChannels() { return numberOfChannels; }
	public boolean isRemote() { return remote; }
	public int getStatus() { return status; }

	/** The workspace is the folder right below the server in the location (\\server\workspace\... or /workspace/...). */
	public String getWorkSpace() {
		String[] parts = location.replace('\\', '/').replaceFirst("^/+", "").split("/");
		if (location.startsWith("\\\\") || location.startsWith("//"))
			return parts.length > 1 ? parts[1] : null;
		return parts.length > 1 ? parts[0] : null;
	}

	@Override
	public String toString() {
		return id + "," + location + "," + format;
	}
}
