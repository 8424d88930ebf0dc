/*
 * Holds the checkout inputs as plain mutable fields that a subclass's execute reads; AvCheckoutCmd
 * needs id or moniker, plus outputDir, outputFile or type "node".
 */
package com.dratetro.workgroup.abplugins.interfaces;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;

public abstract class AvCheckoutParam<T> extends AvCommand<T> {

    /**
     * When non-empty, id takes precedence over moniker in AvCheckoutCmd.
     */
    private String id;
    private String moniker;
    private String outputDir;
    /**
     * If null or empty, AvCheckoutCmd builds a name from outputDir, mob name, thread name and type
     * and stores it here, so later runs of the same instance reuse it.
     */
    private String outputFile;
    /**
     * AvCheckoutCmd calls equalsIgnoreCase on this, so it must stay non-null.
     */
    private String type = "aaf";
    private boolean mergeDRM;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        id = value;
    }

    public String getMoniker() {
        return moniker;
    }

    public void setMoniker(String value) {
        moniker = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }
    
    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String value) {
        outputDir = value;
    }

    public void setOutputFile(String value)
    {
        outputFile = value;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setMergeDRM(boolean mergeDRM) {
        this.mergeDRM = mergeDRM;
    }

    public boolean getMergeDRM() {
        return mergeDRM;
    }

    @Override
    public abstract T execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException;
}
