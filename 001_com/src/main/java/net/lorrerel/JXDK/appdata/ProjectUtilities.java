package net.lorrerel.JXDK.appdata;

import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.JXDKUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.common.Configuration;
import net.lorrerel.common.StringUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * Utility for getting project information like where to store application settings.
 *
 *
 */

public class ProjectUtilities
{
    /**
     * The configurable path segments are read once, when the class loads. Later configuration
     * changes are not picked up.
     */
    private static final String PRIVATE_APPLICATION_DATA_SYSTEM_FOLDER = Configuration.getInstance()
            .getString("net.lorrerel.GUI.application.data.path.private", "Application Data/Everyone");

    private static final String PUBLIC_APPLICATION_DATA_SYSTEM_FOLDER = Configuration.getInstance()
            .getString("net.lorrerel.GUI.application.data.path.public", "Application Data/Public");

    /**
     * Name of the System folder.
     */
    private static final String SYSTEM_FOLDER = "System";

    /**
     * Path within System folder.
     */
    private static final String APPLICATION_DATA_SYSTEM_FOLDER = "System" + "/" + "Application Data";

    /**
     * Path pattern for private application settings with ${user.name}, ${product.name} as dummy tokens
     */
    private static final String PRIVATE_USER_SETTINGS_PATH_PATTERN = SYSTEM_FOLDER + "/" + PRIVATE_APPLICATION_DATA_SYSTEM_FOLDER + "/${user.name}/${product.name}/";

    /**
     * Path pattern for the "Settings" folder below the private user settings path.
     */
    private static final String PERSONAL_SETTINGS_FOLDER_PATTERN = PRIVATE_USER_SETTINGS_PATH_PATTERN + "Settings";

    /**
     * Path pattern for public application settings with ${product.name} as dummy token
     */
    private static final String PUBLIC_USER_SETTINGS_PATH_PATTERN = SYSTEM_FOLDER + "/" + PUBLIC_APPLICATION_DATA_SYSTEM_FOLDER + "/${product.name}/";

    /**
     * Returns the "System/Application Data" folder as seen by the current user.
     *
     * @param project the project.
     *
     * @return "System/Application Data" folder.
     *
     * @throws CommandFailedException the command could not be executed
     */
    public static FolderNode getApplicationDataFolder(ProjectNode project) throws CommandFailedException
    {
        // The path is resolved relative to the project node. Unlike the settings getters, this
        // method does not log in first.
        GetEnforcedFolderCommand command = new GetEnforcedFolderCommand(APPLICATION_DATA_SYSTEM_FOLDER);
        return command.executeGetFolder(new ResponseHandler(), project);
    }

    /**
     * @see #getPublicUserSettingsDirectory(net.lorrerel.JXDK.ProjectNode, String)
     */
    public static FolderNode getPublicUserSettingsDirectory(ProjectNode project) throws CommandFailedException
    {
        return getPublicUserSettingsDirectory(project, null);
    }

    /**
     * Gets the path (System/Application Data/Public/${product.name}/), will create the path if it not
     * existing yet.
     *
     * @param project the project.
     * @param user    the user or <code>null</code> for current user.
     *
     * @return the path.
     *
     * @throws CommandFailedException the command could not be performed in this project.
     */
    public static FolderNode getPublicUserSettingsDirectory(ProjectNode project, @NonNls String user)
            throws CommandFailedException
    {
        // A disconnected project is logged in before the user name is read and folders are looked
        // up or created.
        if (project == null)
        {
            throw new NullPointerException("project is null");
        }
        else if (!project.isConnected())
        {
            project.login();
        }

        if (user == null)
        {
            // A null user means the user logged in to this project.
            user = project.getCurrentUser().getName();
        }

        // The user value is mapped but never used, because the public pattern contains no
        // ${user.name} token.
        String path = replaceProperties(user, PUBLIC_USER_SETTINGS_PATH_PATTERN);
        GetEnforcedFolderCommand command = new GetEnforcedFolderCommand(path);
        return command.executeGetFolder(new ResponseHandler(), project);
    }

    /**
     * @see #getPrivateUserSettingsDirectory(net.lorrerel.JXDK.ProjectNode, String)
     */
    public static FolderNode getPrivateUserSettingsDirectory(ProjectNode project) throws CommandFailedException
    {
        return getPrivateUserSettingsDirectory(project, null);
    }

    /**
     * Gets the path (System/Application Data/Everyone/${user.name.}/${product.name}/), will create the path if it not
     * existing yet.
     *
     * @param project the project.
     * @param user    the user or <code>null</code> for current user.
     *
     * @return the path.
     *
     * @throws CommandFailedException the command could not be performed in this project.
     */
    public static FolderNode getPrivateUserSettingsDirectory(ProjectNode project, @NonNls String user)
            throws CommandFailedException
    {
        if (project == null)
        {
            throw new NullPointerException("project is null");
        }
        else if (!project.isConnected())
        {
            project.login();
        }

        if (user == null)
        {
            user = project.getCurrentUser().getName();
        }

        String path = replaceProperties(user, PRIVATE_USER_SETTINGS_PATH_PATTERN);
        GetEnforcedFolderCommand command = new GetEnforcedFolderCommand(path);
        return command.executeGetFolder(new ResponseHandler(), project);
    }

    /**
     * Returns the folder that contain personal settings.
     *
     * @param project the project.
     *
     * @return the folder.
     *
     * @throws CommandFailedException the command could not be performed in this project.
     */
    public static FolderNode getPrivateUserSettingsNode(ProjectNode project) throws CommandFailedException
    {
        if (project == null)
        {
            throw new NullPointerException("project is null");
        }
        else if (!project.isConnected())
        {
            project.login();
        }

        UserNode user = project.getCurrentUser();

        // Always the current user. There is no overload that takes another user name.
        String path = replaceProperties(user.getName(), PERSONAL_SETTINGS_FOLDER_PATTERN);
        GetEnforcedFolderCommand command = new GetEnforcedFolderCommand(path);
        return command.executeGetFolder(new ResponseHandler(), project);
    }

    /**
     * Return if the current user or the user that is logged in in the project is the creator of the passed node.
     *
     * @param node the node to test.
     *
     * @return <code>true</code> if the current user created this node.
     *
     * @throws CommandFailedException errors.
     */
    public static boolean isCreatedByCurrentUser(DbNode node) throws CommandFailedException
    {
        if (node == null)
        {
            throw new NullPointerException("node");
        }
        String user = node.properties().getString(PropertyKey.CREATEDBY_DIRECT);
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        // Exact, case-sensitive comparison of the stored creator name with the logged-in user's
        // name.
        return user.equals(project.getCurrentUser().getName());
    }

    /**
     * Returns true if the passed node is marked as a public settings resource.
     *
     * @param node the node to test.
     *
     * @return true if the passed node is marked as a public settings resource.
     *
     * @throws CommandFailedException errors.
     */
    public static boolean isPublicSettingsResource(Node node) throws CommandFailedException
    {
        return (Boolean)AppDataAttribute.PUBLIC_STATE_ATTRIBUTE.get(node);
    }

    /**
     * @see #isPublicSettingsResource(net.lorrerel.JXDK.Node)
     */
    public static boolean isPrivateSettingsResource(DbNode node) throws CommandFailedException
    {
        // Any node not marked public counts as private. There is no third state.
        return !isPublicSettingsResource(node);
    }

    private static String replaceProperties(String user, String pattern) throws CommandFailedException
    {
        // Only these two tokens are filled in. Any other ${...} token in the pattern is left to
        // StringUtilities.replaceProperties.
        Map<String, String> map = new HashMap<String, String>(2);
        map.put("user.name", user);
        map.put("product.name", JXDKUtilities.getProductName());

        String path = StringUtilities.replaceProperties(pattern, map);
        return path;
    }

    public static FolderNode getSystemRoot(DbNode node) throws CommandFailedException
    {
        ProjectNode project = JXDKUtilities.getProjectNode(node);
        FolderNode system = project.getSpecialFolder(ProjectNode.FolderType.FOLDER_SYSTEM);
        // A project without a System folder is treated as broken. The AssertionError is unchecked,
        // so it passes through handlers that catch CommandFailedException.
        if (system == null)
            throw new AssertionError("System root does not exist");
        return system;
    }

    static String createUniqueId()
    {
        // VMID gives an id meant to be unique across JVMs. Its colons are replaced with dashes so
        // the result contains no ':'.
        VMID vmid = new VMID();
        String name = vmid.toString();
        return name.replace(":", "-");
    }
}
