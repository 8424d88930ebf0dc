package com.dratetro.workgroup.abplugins.metadata;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;

/**
 * Writes the collected asset nodes as XML mob elements; also the XML escaping used by the
 * frame-locator, restriction and DRM encoders.
 */
public class mobtoXML extends nodeCollector {

	private final StringBuilder xml = new StringBuilder();

	public void append(String text) {
		xml.append(text);
	}

	@Override
	public void addNode(AbstractAssetFileNode node) throws CommandFailedException {
		xml.append("<mob id=\"").append(xmlEncode(node.getName())).append("\" level=\"").append(level)
				.append("\" name=\"").append(xmlEncode(String.valueOf(node.getDisplayName())))
				.append("\" type=\"").append(xmlEncode(String.valueOf(node.getMimeType()))).append("\"/>\n");
	}

	@Override
	public String toString() {
		return xml.toString();
	}

	/**
	 * Character references, not the named entities xmlDecode turns back: the callers decode the whole
	 * stored text before parsing it, and the encoded values must reach the parser still encoded.
	 */
	public static String xmlEncode(String s) {
		if (s == null)
			return null;
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&#38;"); break;
			case '<': b.append("&#60;"); break;
			case '>': b.append("&#62;"); break;
			case '"': b.append("&#34;"); break;
			case '\'': b.append("&#39;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	public static String xmlDecode(String s) {
		if (s == null)
			return null;
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
