/*
 * Resolves a textual moniker relative to the node it runs on, asks the server through that node's
 * request builder to set a ProTools dependency towards the resolved target, and returns a moniker
 * string for the target node the server reports back. Instances come from create, which builds the
 * object through CommandFactory and then validates the moniker. execute casts both the executing
 * node and the resolved target to DbNode, so both must be database nodes.
 */
package com.dratetro.workgroup.abplugins.commands;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyResponse;
import net.lorrerel.JXDK.params.Param;
import net.lorrerel.JXDK.params.ResolveParam;
import net.lorrerel.JXDK.ref.ObjectMoniker;

public class SetPTSequenceDependencyCommand implements Command, Param {

    /**
     * Create a command object for this command.
     *
     * @param targetMoniker The target moniker in textual form
     * @return The command object
     */
    public static SetPTSequenceDependencyCommand create(String targetMoniker) {
        CommandFactory factory = CommandFactory.getInstance();
        SetPTSequenceDependencyCommand cmd = factory.createParam(SetPTSequenceDependencyCommand.class);
        cmd.setTargetMoniker(targetMoniker);
        return cmd;
    }
    private String targetMoniker;

    /**
     * A protected constructor, ensuring this class is only instantiated via the factory method.
     */
    protected SetPTSequenceDependencyCommand() {
    }

    /**
     * Set the dependency from sequence to target in ProTools for this source
     */
    @Override
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException {
        ObjectMoniker target = new ObjectMoniker(targetMoniker);
        ResolveParam param = new ResolveParam();
        param.setBaseNode(node);
        // Using the executing node as the base node lets a relative moniker resolve from that
        // node.
        Node targetNode = target.resolve(param);

        SetProToolsDependencyResponse response
                = (SetProToolsDependencyResponse) CommandsNodeAccessor.instance.requests((DbNode) node).setProToolsDependency().targetNode((DbNode) targetNode).execute();

        // The returned moniker is built from the node in the response, not the one sent, so the
        // caller gets the target the server settled on.
        targetNode = response.targetNode();
        target = new ObjectMoniker(targetNode);
        return target.toString();

    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            // The copy is shallow, but its only field is an immutable String, so copies can share
            // it.
            throw new AssertionError();
        }
    }

    public String getTargetMoniker() {
        return targetMoniker;
    }

    public void setTargetMoniker(String targetMoniker) {
        if (targetMoniker == null) {
            throw new NullPointerException("targetMoniker");
        }
        // Null is rejected above and empty here, so execute never builds an ObjectMoniker from an
        // unset or empty moniker.
        if (targetMoniker.equals("")) {
            throw new IllegalArgumentException("targetMoniker must not be empty");
        }
        this.targetMoniker = targetMoniker;
    }
}
