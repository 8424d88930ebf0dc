package net.lorrerel.JXDK.appdata;

import java.util.StringTokenizer;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.commands.Command;
import net.lorrerel.JXDK.commands.CreateAbstractAssetCommand;

/**
 * Attempt to get the folder represented by <code>folderPath</code>, creating it as it creates the path.
 *
 * @see ProjectUtilities#getApplicationDataFolder
 *
 */

public class GetEnforcedFolderCommand implements Command
{
    private String folderPath;
    /**
     * One lock shared by every instance in the JVM. It serializes the create-as-you-walk step so
     * that two threads do not create the same path segment at once.
     */
    private static Object LOCK = new Object();

    private static Object getLock()
    {
        return LOCK;
    }

    /**
     * Constructs a GetEnforcedFolder command.
     *
     * @param folderPath The path to the requested folder.
     *
     * @see ProjectUtilities#getApplicationDataFolder
     */
    public GetEnforcedFolderCommand(String folderPath)
    {
        this.folderPath = folderPath;
    }

    /**
     * {@inheritDoc}
     */
    public Object execute(ResponseHandler handler, Node node) throws CommandFailedException, OperationVetoException
    {
        if (node == null)
        {
            throw new NullPointerException("node");
        }
        // Only folders can hold the path. Any other node type fails with a checked exception
        // instead of a ClassCastException.
        if (node instanceof FolderNode)
        {
            return executeGetFolder(handler, (FolderNode)node);
        }
        throw new CommandFailedException("FolderNode required.");
    }

    /**
     * Gets the folder represented by path in the command, creating it as it goes.
     *
     * @param handler      A ResponseHandler to respond to the outcomes of the command.
     * @param parentFolder The start point for the walk to find the folder. </p> <b>Note: </b>The path is
     *                     assumed to relate to this folder.
     *
     * @return The folder.
     *
     * @throws CommandFailedException NativeDB errors.
     */
    public FolderNode executeGetFolder(ResponseHandler handler, FolderNode parentFolder)
            throws CommandFailedException
    {
        if (parentFolder == null)
        {
            throw new NullPointerException("parentFolder");
        }
        // Fast path: if the whole path already exists, it is returned without taking the lock.
        FolderNode folder = (FolderNode)JXDKUtilities.findNodeInProject(parentFolder, folderPath);
        if (folder != null)
        {
            return folder;
        }
        synchronized (getLock())
        {
            // StringTokenizer skips empty tokens, so leading, trailing or doubled slashes are
            // ignored. For example, "System/Application Data/" walks "System" and then
            // "Application Data".
            StringTokenizer tokenizer = new StringTokenizer(folderPath, "/");
            while (tokenizer.hasMoreTokens())
            {
                // Each segment becomes the parent for the next one. The result is the folder for
                // the last segment.
                parentFolder = createAndGetFolder(handler, parentFolder, tokenizer.nextToken());
            }
            return parentFolder;
        }
    }

    /**
     * Returns the child folder called name, creating it when absent. Throws if the creation
     * was vetoed.
     */
    private static FolderNode createAndGetFolder(ResponseHandler handler, FolderNode parent, String name)
            throws CommandFailedException
    {
        FolderNode folder = (FolderNode)JXDKUtilities.findNodeInProject(parent, name);
        if (folder == null)
        {
            CreateAbstractAssetCommand command = CreateAbstractAssetCommand.create(name);
            command.setIsFolder(true);
            command.setCreateLocalCopy(false);
            try
            {
                folder = (FolderNode)command.executeCreateAbstractAsset(handler, parent);
            }
            catch (OperationVetoException e)
            {
                // Creation was vetoed; the path cannot be completed.
                throw new CommandFailedException("Creation of folder vetoed: " + name);
            }
            catch (ServerCommandFailedException scfe)
            {
                // Only this one error code is absorbed. Every other server failure is rethrown to
                // the caller.
                if (scfe.getErrorCode() != -1986461598)
                {
                    throw scfe;
                }
                // The folder already exists, look it up again.
                folder = (FolderNode)JXDKUtilities.findNodeInProject(parent, name);
            }
        }
        return folder;
    }
}
