/*
 * Deletes the file mobs of one master mob. create stores the master mob, and the visitor that
 * internalCommand returns handles each visited db item. For each item it drops the master mob's
 * forward-link dependency on that file mob and then destroys the file mob. The master mob field is
 * read and written under the command's own monitor, so any thread running the visitor sees the
 * value create stored.
 */
package com.dratetro.workgroup.abplugins.commands.delete;

import java.util.logging.Logger;

import net.lorrerel.JXDK.AbstractAssetFileNode;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.AbstractCommand;
import net.lorrerel.JXDK.commands.AbstractVisitorCommand;
import net.lorrerel.JXDK.commands.DestroyCommand;
import net.lorrerel.JXDK.commands.RemovePolicy;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.ref.Dependency;
import net.lorrerel.JXDK.ref.DependencyType;
import net.lorrerel.JXDK.ref.ObjectMoniker;

/**
 * Command that removes the given master mob's dependency on each visited
 * file mob and destroys that file mob
 */
public class DeleteOfflineFileMobCommand extends AbstractCommand<Void>{
    
    private static final Logger LOG = Logger.getLogger(DeleteOfflineFileMobCommand.class.getName());
    /**
     * Set once through create and read back through the synchronized getter below.
     */
    private AbstractAssetFileNode masterMob;
    
    /**
     * Only way to get an instance with a master mob set. The master mob must not be null, because
     * visitDbItem calls dependencies() on it for every valid node.
     */
    public static DeleteOfflineFileMobCommand create(AbstractAssetFileNode masterMob) {
        DeleteOfflineFileMobCommand cmd = new DeleteOfflineFileMobCommand();
        cmd.setMasterMob(masterMob);
        return cmd ;
    }
    
    private void setMasterMob(AbstractAssetFileNode masterMob) {
        synchronized (this) {
            this.masterMob = masterMob;
        }
    }
    
    private AbstractAssetFileNode getMasterMob() {
        synchronized (this) {
            return this.masterMob;
        }
    }

    @Override
    protected AbstractVisitorCommand<Void> internalCommand() {
        
        return new AbstractVisitorCommand<Void>(){

            @Override
            public void visitDbItem(DbNode db) throws CommandFailedException, OperationVetoException {
                
                // A node with an invalid handle is only logged and skipped, so neither the
                // dependency removal nor the destroy runs for it.
                if (db.getHandle() == Handle.INVALID_HANDLE) {                    
                    LOG.warning("visitDbItem called with invalid handle node");
                    return;
                }
                
                LOG.fine("removing dependency for  " + db);//db represents the fileMob
                // Identifies the entry to drop by the file mob's moniker, the name
                // Physical_Mob_Dependency and the forward-link type.
                Dependency dependency = new Dependency(new ObjectMoniker(db),
                    "Physical_Mob_Dependency",
                    DependencyType.TYPE_FORWARD_LINK);//create a dependency object based on the fileMob
                AbstractAssetFileNode masterMob = getMasterMob();//obtain master mob 
                masterMob.dependencies().remove(dependency);
                
                LOG.fine("destroying fileMob " + db);
                // The link is removed before the destroy runs. The destroy uses
                // RemovePolicy.ALWAYS and a new ResponseHandler, because visitDbItem receives no
                // handler of its own to pass on.
                DestroyCommand destroyCommand = DestroyCommand.create();
                destroyCommand.setRemovePolicy(RemovePolicy.ALWAYS);
                destroyCommand.executeDestroy(new ResponseHandler(), db);
            }
        };
    }
}
