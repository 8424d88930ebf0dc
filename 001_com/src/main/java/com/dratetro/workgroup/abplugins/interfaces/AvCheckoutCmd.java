package com.dratetro.workgroup.abplugins.interfaces;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FileNode;
import net.lorrerel.JXDK.MonikerNotFoundException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.CheckOutMobCommand;
import net.lorrerel.JXDK.commands.CommandFactory;

/**
 * Supported commands:<br>
 * CheckoutMob:
 * <br>Retrieve the binary (AAF) or headframe (JPG) file of a mob from Interplay AssetMgr to a location on the client
 * <br>Input Parameters:
 * <br>[type="string"]: the file type to check out: "aaf", "jpg", or "node" to only look up the node.
 * <br>[outputDir="filePath"]: directory path where the file result will be stored.
 * <br>[outputFile="filePath"]: file path where the result will be stored; if not set, the file name would be <mobId>-<threadName>.<type> in outputDir
 * <br>[moniker="Moniker"]: the Moniker of the selected mob node
 * <br>[id="mobid"]: the MobId of the mob to process.
 */
public class AvCheckoutCmd extends AvCheckoutParam<FileNode> {
    private static final Logger LOG = Logger.getLogger(AvCheckoutCmd.class.getName());

    public static AvCheckoutCmd create() {
        return CommandFactory.getInstance().createParam(AvCheckoutCmd.class);
    }

    /**
     * Executes the Checkout command.
     *
     * @param handler
     *            the response handler to use
     * @param node
     *            the db node on which to execute the command.
     * @return the checked out node, or null if the file was not checked out
     * @throws CommandFailedException
     *             if anything else goes wrong
     * @throws OperationVetoException
     *             if the plug-in server has vetoed the operation.
     */
    @Override
    public FileNode execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        // Parameters are only logged here, at FINEST. executeCheckOut is protected, so subclasses
        // can call it directly.
        LOG.log(Level.FINEST, "AvCheckoutCmd::execute(" + handler + "," + node + ")");
        LOG.log(Level.FINEST, "id=" + getId());
        LOG.log(Level.FINEST, "moniker=" + getMoniker());
        LOG.log(Level.FINEST, "outputDir=" + getOutputDir());
        LOG.log(Level.FINEST, "outputFile=" + getOutputFile());
        LOG.log(Level.FINEST, "type=" + getType());
        LOG.log(Level.FINEST, "mergeDRM=" + getMergeDRM());        
        return executeCheckOut(handler, node);
    }

    /**
     * Executes the CheckOut command.
     *
     * @param handler
     *            the response handler to use
     * @param node
     *            the db node on which to execute the command.
     * @throws CommandFailedException
     *             if anything else goes wrong
     * @throws OperationVetoException
     *             if the plug-in server has vetoed the operation.
     */
    protected FileNode executeCheckOut(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException {
        LOG.log(Level.FINEST, "AvCheckout::executeCheckOut(" + handler + ',' + node + ')');
        // Taken before validation; the timing is logged only when a node lookup completes without
        // an exception.
        long start = System.currentTimeMillis();

        FileNode returnNode = null;
        if (handler == null) {
            LOG.warning("Command called without a response handler.");
            handler = ResponseHandler.NULL_RESPONSE_HANDLER;
        }

        setProjectNode(node);

        // An output directory or output file is required unless type is "node", which only looks
        // up the node. getType() must be non-null, since equalsIgnoreCase is called on it.
        if (!((getOutputDir() != null && getOutputDir().length() > 0) ||
                (getOutputFile() != null && getOutputFile().length() > 0) ||
                getType().equalsIgnoreCase("node"))) {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.OutputDirMustbeSet");
            throw new CommandFailedException(errorStr);
        }

        // At least one of id or moniker must be non-empty; otherwise the else branch throws
        // IdOrMonikerNotSet.
        if ((getId() != null && getId().length() > 0) || (getMoniker() != null && getMoniker().length() > 0)) {

            // open node depending on either id or moniker parameter
            ProjectNode projectNode = (ProjectNode) node;

            // Id takes precedence whenever it is non-empty; otherwise the node is looked up by
            // moniker.
            if (getId() != null && getId().length() > 0) {
                if (getType().equalsIgnoreCase("node")) {
                    // "node" output uses bulkFindFirstValidNodes; file checkouts use the mob id
                    // lookup. Both calls take a one-element list, and the result map is keyed by
                    // that id.
                    Map<String, Node> nodeMap = AvUtil.bulkFindFirstValidNodes(projectNode, Collections.singletonList(getId()), true);
                    returnNode = (FileNode) nodeMap.get(getId());
                } else {
                    Map<String, Node> nodeMap = AvUtil.bulkFastMobIDLookup(projectNode, Collections.singletonList(getId()));
                    returnNode = (FileNode) nodeMap.get(getId());
                }
            } else {
                returnNode = (FileNode) AvUtil.getNodeFromMoniker(projectNode, getMoniker());
            }

            // A lookup miss raises MonikerNotFoundException naming the id if it is set, otherwise
            // the moniker.
            if (returnNode == null) {
                String errorStr = InterplayLegacyLocalization.getInstance().formatMessage("com.dratetro.workgroup.abplugins.exception.IdOrMonikerNotFound", new Object[]{getId() != null ? getId() : getMoniker()});
                throw new MonikerNotFoundException(errorStr);
            }

            if (!getType().equalsIgnoreCase("node")) { // Don't do the checkout for node output
                // if output file name not specified, then generate using thread name and filetype
                AbstractAssetFileNode assetNode = AvUtil.resolveNode(returnNode);

                // The node is resolved first, and its NAME_DIRECT property becomes the mob id in
                // the generated file name.
                String mobId = (String) assetNode.properties().get(PropertyKey.NAME_DIRECT);
                String outputFile = getOutputFile();
                // A null or empty outputFile triggers generation. Example: outputDir "/tmp", mobId
                // "m1", thread "worker-3", type "aaf" on a '/' platform gives
                // "/tmp/m1-worker-3.aaf". Threads with different names get different files for the
                // same mob. The name is stored back so callers can read it.
                if (outputFile == null || outputFile.length() == 0) {
                    outputFile = getOutputDir() + File.separatorChar + mobId + "-" + Thread.currentThread().getName() + "." + getType();
                    LOG.info("executeCheckOut to outputFile: " + outputFile);
                    setOutputFile(outputFile);
                }

                CheckOutMobCommand command = CheckOutMobCommand.create();

                // Type matching ignores case. Other types set neither file, yet the command still
                // runs.
                if (getType().equalsIgnoreCase("aaf")) {
                    command.setBinaryFile(outputFile);
                } else if (getType().equalsIgnoreCase("jpg")) {
                    command.setHeadframeFile(outputFile);
                }

                command.setMergeDRM(getMergeDRM());
                // A false result is an error for AAF. For other types it means no file was
                // produced, and null is returned.
                boolean b = (Boolean) command.execute(handler, assetNode);
                if (!b) {
                    if (getType().equalsIgnoreCase("aaf"))  // to be cautious
                    {
                        throw new CommandFailedException("CheckOutMobCommand failed for checkoutType AAF; shouldn't happen");
                    } else {
                        returnNode = null;  // file was not checked out, a null return value will specify that
                    }
                }
            }
            long stop = System.currentTimeMillis();
            logTiming("AvCheckout timing ", stop - start);

            return returnNode;
        } else {
            String errorStr = InterplayLegacyLocalization.getInstance().getString("com.dratetro.workgroup.abplugins.exception.IdOrMonikerNotSet");
            throw new CommandFailedException(errorStr);
        }
    }

    @Override
    public AvCheckoutCmd clone() {
        // Shallow copy from AvCommand.clone: the String fields and the project node reference are
        // shared with the original.
        return (AvCheckoutCmd) super.clone();
    }

}
