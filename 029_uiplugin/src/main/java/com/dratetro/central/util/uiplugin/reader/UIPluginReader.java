package com.dratetro.central.util.uiplugin.reader;

import com.dratetro.central.util.uiplugin.UIPlugin;

import java.io.IOException;
import java.io.InputStream;

/**
 * A reader which transforms an XML file into a UIPlugin instance.
 *
 */
public interface UIPluginReader {

    /**
     * Reads an XML formated UI Plug-in blueprint from the given stream and returns an UIPlugin instance.
     *
     * @param in
     *        an input stream with the XML content.
     * @return
     *        a proper configured UIPlugin instance
     * @throws IOException
     *         if the content could not be extracted from the stream.
     */
    UIPlugin readUIPlugin(InputStream in) throws IOException;
}
