package com.dratetro.workgroup.abplugins.metadata;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML document and selects nodes by XPath: {@link #selectNodes(String)} searches the whole
 * document by element name or path, {@link #selectNodes1(Node, String)} below one node.
 */
public class xmlReader {

	private final Reader input;
	private Document document;

	public xmlReader(Reader input) {
		this.input = input;
	}

	public void parse() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		document = factory.newDocumentBuilder().parse(new InputSource(input));
	}

	public NodeList selectNodes(String path) {
		return select(document, path.startsWith("/") ? path : "//" + path);
	}

	public static NodeList selectNodes1(Node node, String path) {
		return select(node, path);
	}

	private static NodeList select(Object context, String path) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, context, XPathConstants.NODESET);
		} catch (Exception e) {
			return null;
		}
	}

	public static String extractNodeValue(Node node) {
		String value = extractNodeValueNoTrim(node);
		return value == null ? null : value.trim();
	}

	public static String extractNodeValueNoTrim(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
