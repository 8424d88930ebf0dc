/*
 * Wraps the shared XML encoding of a frame locator string as a command: setRawString stores the
 * text, then execute passes it to mobtoXML.xmlEncode and returns the encoded string, so
 * setRawString must be called first.
 */
package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty.framelocator;

import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.mobtoXML;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Log;

/** This command is just used to standardize the way in which a frame locator is xml encoded. 
 */
public class AvXMLEncodeCmd extends AvCommand
{
    /** Factory method for command object
     *
     */
    public static AvXMLEncodeCmd create()
    {
        return CommandFactory.getInstance().createParam(AvXMLEncodeCmd.class);
    }
    public void setRawString(String d)
    {
        rawData = d;
    }
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
    {
        Log.writeDebug("Inside AvXMLEncodeCmd::execute");
        Log.writeDebug("RawString=" + rawData);
        // The handler and node are not used here; the result depends only on the string set
        // beforehand.
        String encodedString = mobtoXML.xmlEncode(rawData);
        Log.writeDebug("EncodedString=" + encodedString);
        return encodedString;
    }

    /**
     * Holds the text given to setRawString and stays null until that call.
     */
    private String rawData;
}
