package com.dratetro.workgroup.abplugins.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.commands.AvMoveCommand;
import com.dratetro.workgroup.abplugins.commands.GetCategoryListCommand;
import com.dratetro.workgroup.abplugins.commands.GetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.commands.SetCategoryListCommand;
import com.dratetro.workgroup.abplugins.commands.SetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.commands.settings.GetSettingsCommand;
import com.dratetro.workgroup.abplugins.commands.settings.RegisterSettingCommand;
import com.dratetro.workgroup.abplugins.commands.settings.SetSettingsCommand;
import com.dratetro.workgroup.abplugins.interfaces.AvCopyCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvFindNodeByPathCmd;
import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.DeleteCommand;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.connection.AssetDatabase;

/**
 * Opens a connection to an asset database (the in-memory stand-in, seeded here with a project, two users, the
 * workgroup roles and two clips) and runs the asset commands on it, printing what each returned.
 */
public class AssetCommandsExample {

    public static final String SERVER = "localhost";
    public static final String PROJECT = "News";
    static final PropertyKey DEFAULT_WORKSPACE = PropertyKey.get("com.dratetro.workgroup.example.DefaultBin", PropertyKey.DIRECT);

    /** Seeds the database: project, users editor/secret and guest, the workgroup roles, clips in /Incoming. */
    public static AssetDatabase.Store seed() {
        AssetDatabase.Store s = AssetDatabase.server(SERVER).createProject(PROJECT);
        s.addUser("editor", "secret");
        s.addUser("assistant", "assistant");
        for (String role : RoleModificationCommand.ROLE_NAMES) {
            s.addRole(role);
        }
        AssetDatabase.Record incoming = s.add(s.root, "Incoming", AssetDatabase.Kind.FOLDER);
        incoming.props.put("MimeType", "application/x-wg-folder");
        for (String clip : Arrays.asList("Clip A", "Clip B")) {
            AssetDatabase.Record r = s.add(incoming, clip, AssetDatabase.Kind.ASSET);
            r.props.put("MimeType", "application/x-wg-masterclip");
            r.props.put("DisplayName", clip);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        seed();
        ResponseHandler handler = new ResponseHandler();
        AvConnection connection = new AvConnection();
        connection.init(SERVER, PROJECT);

        try {
            connection.login("editor", "wrong", null);
            System.out.println("login with a wrong password: accepted (unexpected)");
        } catch (CommandFailedException e) {
            System.out.println("login with a wrong password refused: " + e.getMessage());
        }
        connection.login("editor", "secret", null);
        ProjectNode project = connection.getProjectNode();
        System.out.println("logged in to " + AvConnection.getABProjectName() + " as " + project.getCurrentUser().getName());

        AvCreateFolderCmd create = AvCreateFolderCmd.create();
        create.setPathList(Arrays.asList("Shows", "Evening"));
        FolderNode evening = (FolderNode) create.execute(handler, project);
        System.out.println("created folder " + evening.getDbPath());

        AvFindNodeByPathCmd byPath = AvFindNodeByPathCmd.create();
        byPath.setPathList(Arrays.asList("Shows", "Evening"));
        System.out.println("found by path: " + ((DbNode) byPath.execute(handler, project)).getDbPath());

        FindObjectsByNamesCommand byName = FindObjectsByNamesCommand.create();
        byName.setName("Clip A");
        System.out.println("found by name 'Clip A': " + paths(byName.execute(handler, project).toList()));

        DbNode clipA = (DbNode) byPath(handler, project, "Incoming", "Clip A");
        DbNode clipB = (DbNode) byPath(handler, project, "Incoming", "Clip B");
        Node copy = AvCopyCmd.create(evening).executeCopy(handler, clipA);
        System.out.println("copied Clip A to " + ((DbNode) copy).getDbPath());
        AvMoveCommand move = AvMoveCommand.create(evening);
        move.execute(handler, clipB);
        System.out.println("moved Clip B: now " + clipB.getDbPath() + "; /Incoming holds " + names(byPath(handler, project, "Incoming")));

        RegisterSettingCommand.create(DEFAULT_WORKSPACE, String.class).execute(handler, project);
        UserNode editor = project.getCurrentUser();
        SetSettingsCommand set = CommandFactory.getInstance().createParam(SetSettingsCommand.class);
        set.setSettings(Collections.singletonMap(DEFAULT_WORKSPACE, "Shows/Evening"));
        set.execute(handler, editor);
        GetSettingsCommand get = CommandFactory.getInstance().createParam(GetSettingsCommand.class);
        get.setKeys(Collections.singletonList(DEFAULT_WORKSPACE));
        System.out.println("settings of editor: " + get.execute(handler, editor));

        SetCategoryListCommand categories = SetCategoryListCommand.create();
        categories.setCategories(Arrays.asList("News", "Sports", "Weather"));
        categories.execute(handler, project);
        System.out.println("registered categories: " + GetCategoryListCommand.create().executeGetCategoryList(handler, project));
        SetNodeCategoriesCommand setNodeCategories = SetNodeCategoriesCommand.create();
        setNodeCategories.setCategories(Arrays.asList("Sports"));
        setNodeCategories.execute(handler, copy);
        System.out.println("categories of the copy: " + GetNodeCategoriesCommand.create().execute(handler, copy));

        UserNode assistant = (UserNode) byPath(handler, project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS), "assistant");
        RoleNode readWrite = RoleNode.getRoleNode(project, "ReadWrite");
        AvModifyRoleOnDbItemCommand.create(readWrite, assistant, RoleModificationCommand.GRANT).execute(handler, evening);
        System.out.println("roles on " + evening.getDbPath() + ": " + AvGetRolesCommand.create().execute(handler, evening));

        DeleteCommand delete = DeleteCommand.create();
        delete.execute(handler, copy);
        System.out.println("deleted the copy; " + evening.getDbPath() + " holds " + names(evening));

        try {
            byPath(handler, project, "Shows", "Morning");
            System.out.println("missing path found (unexpected)");
        } catch (CommandFailedException e) {
            System.out.println("find on a missing path failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        connection.logout();
        System.out.println("logged out");
    }

    static Node byPath(ResponseHandler handler, Node base, String... path) throws Exception {
        AvFindNodeByPathCmd cmd = AvFindNodeByPathCmd.create();
        cmd.setPathList(Arrays.asList(path));
        return cmd.execute(handler, base);
    }

    static List<String> names(Node folder) throws CommandFailedException {
        List<String> l = new java.util.ArrayList<String>();
        for (Node n : folder.children().toList()) {
            l.add(n.getName());
        }
        return l;
    }

    static List<String> paths(List<Node> nodes) throws CommandFailedException {
        List<String> l = new java.util.ArrayList<String>();
        for (Node n : nodes) {
            l.add(n.getPath());
        }
        return l;
    }
}
