/*
 * Wraps each import in a view model paired with a fingerprint taken from the last-modified time of
 * the import's file inside its OSGi bundle. build handles one import and buildList maps a
 * collection in iteration order, so both go through getFingerprint. getFingerprint finds the
 * bundle by the id in the import's bundle info. The fingerprint is null when the import has no
 * original file path or its resource cannot be opened.
 */
package com.dratetro.central.util.uiplugin;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class ImportViewModelBuilder {
	private final Logger LOG = Logger.getLogger(getClass().getName());
	
	private final BundleContext bundleContext;

	public ImportViewModelBuilder(@NonNull BundleContext bundleContext) {
		this.bundleContext = bundleContext;
	}

	public ImportViewModel build(@NonNull Import anImport) {
		return new ImportViewModel(anImport, getFingerprint(anImport));
	}

	public List<ImportViewModel> buildList(@NonNull Collection<Import> imports) {
		List<ImportViewModel> list = new ArrayList<>();
		for (Import anImport : imports) {
			list.add(build(anImport));
		}
		return list;
	}

	/**
	 * The result is the decimal text of URLConnection.getLastModified, so a connection that
	 * reports no date gives "0" rather than null.
	 */
	private String getFingerprint(@NonNull Import anImport) {
		Long bundleId = anImport.getBundleInfo().getBundleId();
		Bundle bundle = bundleContext.getBundle(bundleId);
		if (anImport.getOriginalFilePath() != null) {
			URL url = bundle.getResource(anImport.getOriginalFilePath());
			try {
				URLConnection urlConnection = url.openConnection();
				return String.valueOf(urlConnection.getLastModified());
			} catch (IOException e) {
				LOG.log(Level.WARNING, "Error while reading resource: " + anImport, e);
				return null;
			} catch (NullPointerException e) {
				LOG.log(Level.WARNING, String.format("Resource not found: %s", anImport), e);
				return null;
			}
		}
		return null;
	}
}
