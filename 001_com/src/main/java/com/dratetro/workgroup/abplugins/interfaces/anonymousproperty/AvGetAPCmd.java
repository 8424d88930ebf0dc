package com.dratetro.workgroup.abplugins.interfaces.anonymousproperty;

import com.dratetro.workgroup.abplugins.InterplayLegacyLocalization;
import com.dratetro.workgroup.abplugins.interfaces.AvCommand;
import com.dratetro.workgroup.abplugins.metadata.FrameLocator;
import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.connection.ParamList;
import net.lorrerel.common.ToStringHelper;

/**
 * This is the base abstract class used to implement the interface call to get anonymous properties. 
 */

public abstract class AvGetAPCmd extends AvCommand<List<AvGetAPCmd.Result>>
{
    private static final Logger LOG = Logger.getLogger(AvGetAPCmd.class.getName());

    /**
     * Pairs a property comment identifier with the map parsed from its stored value.
     */
    public static class Result {
        private int pcid;
        private PropertyMap pMap;

        protected Result(int id, PropertyMap m) {
            pcid = id;
            pMap = m;
        }

        public int getPCID() {
            return pcid;
        }

        public PropertyMap getPropertyMap() {
            return pMap;
        }

        public String toString() {
            return new ToStringHelper(this)
                    .append("pcid", pcid)
                    .append("propertymap", pMap)
                    .toString();
        }
    }

    /**
     * An empty list means "fetch every identifier on the node" at execution time.
     */
    private List<Integer> pcid = new ArrayList<Integer>();

    private int handleType = 0;
    private static final String OPCODE = "NxNServer_GetAnonymousProperties";

    public Object clone() {
        AvGetAPCmd clone = (AvGetAPCmd) super.clone();
        // Copied so that setPCID(Integer) on the clone does not append to the original's list.
        clone.pcid = new ArrayList<Integer>(pcid);
        return clone;
    }

/**
     * This constructor is protected and is meant to be called by subclasses.
     * @param t int the handle type sent to the server
     */ 
    protected AvGetAPCmd(int t)
    {
        handleType = t;
    }
    
    /**
     * Adds a property comment identifier to be retrieved.
     * @param t the property comment identifier.
     */ 
    public void setPCID(Integer t)
    {
        // Appends to the list rather than replacing it; call once per identifier.
        pcid.add(t);
    }

    public void setPCID(List<Integer> t) {
        LOG.log(Level.FINE, "t="+t+"t.length="+t.size());
        // The caller's list is kept by reference, so a later setPCID(Integer) appends to that
        // list. A null argument throws NullPointerException in the log line above.
        this.pcid = t;
    }
    
    /**
     * Outputs and invokes a command to this file to the Interface.
     * 
     * @param node the node declared by this command
     * @return the anonymous properties found, empty if the node cannot be resolved
     * @exception CommandFailedException
     */
    @Override
    public List<Result> execute(ResponseHandler handler, Node node)
        throws CommandFailedException, OperationVetoException 
    {

        if (node == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().
                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr, new NullPointerException("node"));
            throw new CommandFailedException(errorStr);
        }
        if (pcid == null) {
            String errorStr = InterplayLegacyLocalization.getInstance().
                    getString("com.dratetro.workgroup.abplugins.exception.InvalidInputParameters");
            LOG.log(Level.SEVERE, errorStr, new NullPointerException("pcid"));
            throw new CommandFailedException(errorStr);
        }

        LOG.log(Level.FINE, "AvGetAPCmd::execute("+handler+","+node+")");
        LOG.log(Level.FINE, "node="+node.getName());
        LOG.log(Level.FINE, "pcid="+pcid);

        AbstractAssetFileNode aNode = AvUtil.resolveNode(node);
        LOG.log(Level.FINE, "after resolveNode "+aNode);

        if (aNode != null) {
           return executeGetAP(handler, aNode);
        } else {
	          // Unlike the create and conditional-set commands, an unresolvable node yields an
	          // empty list rather than a failure.
	          return new ArrayList<Result>();
         }
    }

    protected abstract AvGetAllAPIDsCmd retrieveGetAllAPCmd();

    /**
     * It will execute the command NxNServer_GetAnonymousProperties
     * to get a node's property comments
     * @param node the node to be retrieved from
     * @return the results holding the values corresponding to each pcid
     * @exception CommandFailedException
     */
    private List<Result> executeGetAP(ResponseHandler handler, AbstractAssetFileNode node)
        throws CommandFailedException, OperationVetoException 
    {
        List<Result> apList = new ArrayList<Result>();
        List<Integer> pcidList;
        // With no identifiers given, the subclass's command lists them from the node. If that
        // finds none, the result is empty and no second request is sent.
        if (pcid.size() == 0) {
            // Get the IDs off the node.
            AvGetAllAPIDsCmd getAllCmd = retrieveGetAllAPCmd();
            // Runs with a null handler, separately from the handler given to execute.
            pcidList = getAllCmd.execute(null, node);
            if (pcidList.isEmpty()) {
                return apList;
            }
        } else {
            pcidList = pcid;
        }

        try {
            ParamList inParams = new ParamList();
          
            /* Set the input parameter "Handle" */            
            inParams.set("Handle", handleType);

            ParamList listParam = new ParamList();
            for (int i = 0; i < pcidList.size(); i++) {
                Integer t = pcidList.get(i);
                LOG.fine("ID["+i+"]="+t);
                listParam.add("ID", t);
            }
            /* Set the input parameter "IDList" */           
            inParams.set("IDList", listParam);
            // The count includes duplicates, so it always equals pcidList.size().
            inParams.set("NumberIDs", listParam.getCount("ID"));

            LOG.fine("Sending to "+OPCODE+
                         " IDList "+listParam.toString()+
                         ",NumberIDs="+listParam.getCount("ID")+
                         ", Handle= "+ handleType);
            /* Execute NxNServer_GetAnonymousProperties */
            final ParamList outParams = node.runCommand(handler, OPCODE, inParams);
            /* Check if we got a result */
            if (outParams == null) {
                Object[] objects = {OPCODE};
                throw CommandFailedException.format(InterplayLegacyLocalization.getInstance(),
                        "com.dratetro.workgroup.abplugins.exception.RunCommandReturnsNULL",
                        objects);
            }
            LOG.fine("Returned from "+OPCODE+" "+outParams.toString());
            ParamList valueList = (ParamList) outParams.get("ValueList");
            List<Object> values = valueList.getAll("Value");
            /* Return the wanted value */
            if (values.size() > 0) {
                // Values are matched to identifiers by position. A reply with fewer values than
                // identifiers raises IndexOutOfBoundsException, which is wrapped below. Null or
                // empty values are skipped, so the result can be shorter than the identifier list.
                // For example, IDs [7, 9] with values ["", "x"] give one Result with pcid 9.
                for(int i = 0; i < pcidList.size(); ++i){
                    final String v = (String)values.get(i);
                    if (v != null && v.length() > 0) {
                        final FrameLocator loc = new FrameLocator(v);
                        final Result r = new Result(pcidList.get(i), loc.getProperties());
                        LOG.log(Level.FINE, "AvGetAPCmd::executeGetAP() "+i+":"+r.toString());
                        apList.add(r);
                    }
                }
            }
            return apList;
        } catch (Exception e) {
            // Every exception is wrapped, including the null-reply failure and a
            // ClassCastException from an unexpected reply shape.
            LOG.log(Level.SEVERE, "executeGetAP", e);
            throw new CommandFailedException(e);
        }
    }
}
