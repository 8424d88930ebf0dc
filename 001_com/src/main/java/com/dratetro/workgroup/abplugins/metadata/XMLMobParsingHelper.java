package com.dratetro.workgroup.abplugins.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.Decoder;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.ProjectNode;

/**
 * Turns a check-in file into mobs: an XML file is read as it is; any other binary is first turned
 * into XML by the metadata extractor. The time spent getting the XML is kept for the caller.
 */
public class XMLMobParsingHelper {

	private final ProjectNode project;
	private final MetaDataExtractor extractor;
	private final SSServerCheckInterface ssCheck;
	private Decoder decoder;
	private long retrieveXMLTiming;

	public XMLMobParsingHelper(ProjectNode project, MetaDataExtractor extractor, SSServerCheckInterface ssCheck) {
		this.project = project;
		this.extractor = extractor;
		this.ssCheck = ssCheck;
	}

	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}

	public long getRetrieveXMLTiming() {
		return retrieveXMLTiming;
	}

	public ArrayList<mob> parse(String fileName) throws CommandFailedException {
		long start = System.currentTimeMillis();
		Reader input;
		try {
			if (fileName.toLowerCase().endsWith(".xml")) {
				input = new InputStreamReader(new FileInputStream(fileName), "UTF-8");
			} else {
				if (extractor == null)
					throw new IllegalStateException("no metadata extractor for " + fileName);
				String xml = extractor.getXML(fileName, new File(fileName).getAbsoluteFile().getParent());
				input = new File(xml).isFile() ? new InputStreamReader(new FileInputStream(xml), "UTF-8") : new StringReader(xml);
			}
		} catch (Exception e) {
			Object[] objects = { e };
			CommandFailedException ex = CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
					"com.dratetro.workgroup.abplugins.exception.CreateMobFailed", objects);
			ex.initCause(e);
			throw ex;
		}
		retrieveXMLTiming = System.currentTimeMillis() - start;
		try {
			xmltoMob parser = new xmltoMob(project, ssCheck);
			if (decoder != null)
				parser.setDecoder(decoder);
			return parser.parseMobs(input);
		} finally {
			try { input.close(); } catch (java.io.IOException ignored) { }
		}
	}
}
