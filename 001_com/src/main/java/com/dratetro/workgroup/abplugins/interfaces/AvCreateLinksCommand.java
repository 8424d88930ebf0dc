package com.dratetro.workgroup.abplugins.interfaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.common.Configuration;

/**
 * Creates new MobLink materials in the supplied node which reference mobs given in {@link #setMobIDs(List)}.
 */
public class AvCreateLinksCommand extends AbstractCommand<Void> {
    
    /**
     * Read once when the class loads. It defaults to 200 when the key is not configured.
     */
    private static final int MAX_REQUEST_SIZE = Configuration.getInstance().getInt("com.dratetro.workgroup.abplugins.commands.AvCreateLinksCommand.MaxRequestSize", 200);
	/**
	 * The empty default lets a command that never had setMobIDs called send an empty list.
	 * setMobIDs can still store null.
	 */
	private List<String> mobIDs = Collections.emptyList();
    private List<String> referencedMobIDs;

    protected AvCreateLinksCommand() {
    }

    /**
     * Create a command that creates links to the MobIDs set later with {@link #setMobIDs(List)}.
     * @return A new AvCreateLinksCommand instance
     */
    public static AvCreateLinksCommand create() {
        return CommandFactory.getInstance().createParam(AvCreateLinksCommand.class);
    }

    /** Create a command that creates links to the given MobIDs.
     * @param mobIDs A list of standard MobID URIs
     * @return A new AvCreateLinksCommand instance
     */
    public static AvCreateLinksCommand create(List<String> mobIDs) {
        AvCreateLinksCommand cmd = CommandFactory.getInstance().createParam(AvCreateLinksCommand.class);
        cmd.setMobIDs(mobIDs);
        return cmd;
    }

    /**
     * @return The list of mobids whose links will be created under the visited folders.
     */
    public List<String> getMobIDs() {
		return mobIDs;
	}

    /**
     * Sets the list of mobids to be created as link materials.
     * @param mobIDs List of mobid URIs (as strings)
     */
	public void setMobIDs(List<String> mobIDs) {
        // The caller's list is stored as given, so later changes to it affect the request.
        this.mobIDs = mobIDs;
    }

    /** Gets an optional list of mobids that are referenced by the mobs specified by {@link #getMobIDs()}. */
    public List<String> getReferencedMobIDs() {
		return referencedMobIDs;
	}

    /** Sets an optional list of mobids that are referenced by the mobs specified by {@link #setMobIDs(List) }.
     * @param referencedMobIDs the referenced MobIDs
     */
	public void setReferencedMobIDs(List<String> referencedMobIDs) {
        this.referencedMobIDs = referencedMobIDs;
    }

    /**
     * One createMobLinks request is sent per visited folder for each batch of at most
     * MAX_REQUEST_SIZE mob IDs. Both ID fields are read at visit time, so setter calls made
     * before execution take effect.
     */
    protected AbstractVisitorCommand<Void> internalCommand() {
        return new AbstractVisitorCommand<Void>() {

            public void visitFolder(FolderNode node) throws CommandFailedException, OperationVetoException {
                List<String> ids = mobIDs;
                int chunk = (ids == null || MAX_REQUEST_SIZE <= 0) ? 0 : MAX_REQUEST_SIZE;
                int start = 0;
                do {
                    List<String> part = ids;
                    if (chunk > 0 && ids.size() > chunk)
                        part = new ArrayList<String>(ids.subList(start, Math.min(start + chunk, ids.size())));
                    getNodeAccessor().requests(node)
                        .createMobLinks()
                        .mobIDs(part)
                        .referencedMobIDs(referencedMobIDs)
                        .execute();
                    start += chunk;
                } while (chunk > 0 && start < ids.size());
            }
            
        };
    }

    /**
     * Copy values.
     */
    public AvCreateLinksCommand clone() {
        // Only mobIDs is copied. referencedMobIDs stays shared with the original.
        AvCreateLinksCommand clone = (AvCreateLinksCommand) super.clone();
        if (this.mobIDs != null)
            clone.mobIDs = new ArrayList<String>(this.mobIDs);
        return clone;
    }

}
