/*
 * Asks the server, before a check-in, which of a list of mob IDs point to mobs, links or SPAAF
 * data it does not have. The command is built through create, optionally with the IDs. When the
 * command visits a folder node, its internal visitor sends a prepare-check-in request carrying the
 * IDs. The three lists of missing items come back in an AvCheckinResult, which becomes the
 * command's result. In the visitor shown, only folder nodes send the request.
 */
package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.connection.requests.PrepareCheckInMobResponse;

/**
 * Command to check for missing mobs, links and SPAAF before a check-in.
 */
public class AvCheckinPrepareCommand extends AbstractCommand<AvCheckinPrepareCommand.AvCheckinResult> {
    /**
     * Starts as an empty list, so a command run without setMobIDs sends an empty ID list.
     */
    private List<String> mobIDs = Collections.emptyList();

    public static class AvCheckinResult {

          private List<String> missingMobs;
          private List<String> missingLinks;
          private List<String> missingSPAAF;

          public AvCheckinResult(Collection<String> missingMobs, Collection<String> missingLinks,
                  Collection<String> missingSPAAF) {
              // The collections are copied into new lists, so later changes to the response's
              // collections do not reach this result; getters hand out read-only views.
              this.missingMobs = new ArrayList<String>(missingMobs);
              this.missingLinks = new ArrayList<String>(missingLinks);
              this.missingSPAAF = new ArrayList<String>(missingSPAAF);
          }

          public List<String> getMissingMobs() {
             return Collections.unmodifiableList(missingMobs);
          }

          public List<String> getMissingLinks() {
              return Collections.unmodifiableList(missingLinks);
          }

          public List<String> getMissingSPAAF() {
              return Collections.unmodifiableList(missingSPAAF);
          }
      }

    protected AvCheckinPrepareCommand() {
    }

    public static AvCheckinPrepareCommand create() {
        return CommandFactory.getInstance().createParam(AvCheckinPrepareCommand.class);
    }

    /**
     * The same as create() followed by setMobIDs, so the given list is copied rather than kept.
     */
    public static AvCheckinPrepareCommand create(List<String> mobIDs) {
        final AvCheckinPrepareCommand cmd = CommandFactory.getInstance().createParam(AvCheckinPrepareCommand.class);
        cmd.setMobIDs(mobIDs);
        return cmd;
    }

    public List<String> getMobIDs() {
        return Collections.unmodifiableList(mobIDs);
    }

    public void setMobIDs(List<String> mobIDs) {
        // Stores a copy, so later changes to the caller's list do not affect the command; a null
        // argument throws NullPointerException here.
        this.mobIDs = new ArrayList<String>(mobIDs);
    }

    protected AbstractVisitorCommand<AvCheckinResult> internalCommand() {
        return new AbstractVisitorCommand<AvCheckinResult>() {
            public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
                // Reads mobIDs from the enclosing command when the visit happens, so the IDs in
                // place at run time are the ones sent.
                final PrepareCheckInMobResponse resp = getNodeAccessor().requests(node).prepareCheckInMob().mobIDs(AvCheckinPrepareCommand.this.mobIDs).execute();
                setResult(new AvCheckinResult(resp.missingMobs(), resp.missingLinks(), resp.missingSPAAF()));
            }
        };
    }

    @Override
    public AvCheckinPrepareCommand clone() {
        // Calling setMobIDs on the clone gives it its own copy of the ID list rather than one
        // shared with this command.
        final AvCheckinPrepareCommand clone = (AvCheckinPrepareCommand) super.clone();
        if (mobIDs != null) {
            clone.setMobIDs(mobIDs);
        }
        return clone;
    }


}
