/*
 * Builds a text pattern for matching an anonymous property of the handle type given at
 * construction by its name and value; it sends nothing to the server. execute ignores its handler
 * and node and returns the string. Callers set the name and value beforehand through the setters,
 * and a name left null becomes the wildcard ".*".
 */
package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.mobtoXML;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.common.Log;

/**
 * Command for building the query string that matches an anonymous
 * property by name and value.
 */
public abstract class AvGetQSForAPCmd extends AvCommand
{
    private String name = null;
    private String value = null;
    private int  handleType = 0;

    protected AvGetQSForAPCmd(int type)
    {
    	this.handleType = type;
    }

    public void setName(String newName)
    {
        this.name = newName;
    }

    public void setValue(String newValue)
    {
        this.value = newValue;
    }

    @Override
    public Object execute(ResponseHandler handler, Node node)
            throws CommandFailedException, OperationVetoException
    {
    	Log.writeDebug("Inside AvGetQSForAPCmd::execute");
    	Log.writeDebug("Name="+this.name);
    	Log.writeDebug("Value="+this.value);
    	Log.writeDebug("Type="+this.handleType);

    	// For example, handle 2, name "a" and value "b" give ANONYMOUS(2)=.*<p n="a">b</p>.* after
    	// both are passed through mobtoXML.xmlEncode.
    	String retVal = "ANONYMOUS("+handleType+")=.*<p n=\"";
    	if (this.name == null)
    	{
    		retVal = retVal.concat(".*");
    	}
    	else
    	{
    		retVal = retVal.concat(mobtoXML.xmlEncode(this.name));
    	}
    	
    	retVal = retVal.concat("\">");
		// Unlike the name, the value has no wildcard fallback and is always passed to xmlEncode.
		retVal = retVal.concat(mobtoXML.xmlEncode(this.value));
    	retVal = retVal.concat("</p>.*");
    	
    	Log.writeDebug("EncodedString="+retVal);
		return retVal;
    }
 }
