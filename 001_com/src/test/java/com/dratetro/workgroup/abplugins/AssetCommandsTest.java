package com.dratetro.workgroup.abplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dratetro.workgroup.abplugins.commands.AvGetRolesCommand;
import com.dratetro.workgroup.abplugins.commands.AvModifyRoleOnDbItemCommand;
import com.dratetro.workgroup.abplugins.commands.AvMoveCommand;
import com.dratetro.workgroup.abplugins.commands.CommandAccessor;
import com.dratetro.workgroup.abplugins.commands.CreateContainerReservationCommand;
import com.dratetro.workgroup.abplugins.commands.GetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.commands.SetCategoryListCommand;
import com.dratetro.workgroup.abplugins.commands.SetNodeCategoriesCommand;
import com.dratetro.workgroup.abplugins.commands.settings.GetSettingsCommand;
import com.dratetro.workgroup.abplugins.commands.settings.RegisterSettingCommand;
import com.dratetro.workgroup.abplugins.commands.settings.SetSettingsCommand;
import com.dratetro.workgroup.abplugins.example.AssetCommandsExample;
import com.dratetro.workgroup.abplugins.interfaces.AvCopyCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvCreateFolderCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvFindNodeByPathCmd;
import com.dratetro.workgroup.abplugins.interfaces.AvMultiFindCommand;
import com.dratetro.workgroup.abplugins.interfaces.FindObjectsByNamesCommand;
import com.dratetro.workgroup.abplugins.testsupport.AvFixture;
import com.dratetro.workgroup.abplugins.util.AvConnection;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ObjectNotFoundException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.RoleNode;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.UserNode;
import net.lorrerel.JXDK.commands.CommandFactory;
import net.lorrerel.JXDK.commands.FindCommand;
import net.lorrerel.JXDK.commands.MoveSkipExistingPolicy;
import net.lorrerel.JXDK.commands.OverrideReservedPolicy;
import net.lorrerel.JXDK.commands.RoleModificationCommand;
import net.lorrerel.JXDK.search.Conditions;

public class AssetCommandsTest extends AvFixture {
    private ProjectNode login(String user, String password) throws CommandFailedException {
        connection = connect(user, password);
        return connection.getProjectNode();
    }

    private Node byPath(Node base, String... path) throws Exception {
        AvFindNodeByPathCmd cmd = AvFindNodeByPathCmd.create();
        cmd.setPathList(Arrays.asList(path));
        return cmd.execute(handler, base);
    }

    private FolderNode folder(String... path) throws Exception {
        AvCreateFolderCmd create = AvCreateFolderCmd.create();
        create.setPathList(Arrays.asList(path));
        return (FolderNode) create.execute(handler, project);
    }

    @Test
    public void loginChecksPasswordAndPassesLicenceClass() throws Exception {
        assertTrue(connection.hasLogin());
        assertEquals("121", store.sessionLicenseClass("editor"));
        AvConnection other = new AvConnection();
        other.init(AssetCommandsExample.SERVER, AssetCommandsExample.PROJECT);
        try {
            other.login("assistant", "wrong", null);
            fail("wrong password accepted");
        } catch (CommandFailedException expected) {
            assertFalse(other.hasLogin());
        }
    }

    @Test
    public void createFolderThenFindItByPathAndName() throws Exception {
        FolderNode evening = folder("Shows", "Evening");
        assertEquals("/Shows/Evening", evening.getDbPath());
        assertEquals(evening, byPath(project, "Shows", "Evening"));
        FindObjectsByNamesCommand byName = FindObjectsByNamesCommand.create();
        byName.setName("Evening");
        assertEquals(Collections.singletonList(evening), byName.execute(handler, project).toList());
        try {
            byPath(project, "Shows", "Morning");
            fail("missing path found");
        } catch (ObjectNotFoundException expected) {
        }
    }

    @Test
    public void findConditionsSelectByPropertyAndFolder() throws Exception {
        FolderNode evening = folder("Shows", "Evening");
        FindCommand find = FindCommand.create(Conditions.eq(PropertyKey.MIMETYPE_FORWARD, "application/x-wg-masterclip"));
        find.setSearchBelow(true);
        AvMultiFindCommand multi = AvMultiFindCommand.createAvMultiFindCommand();
        multi.setFindCommand(find);
        multi.setFolders(Arrays.<FolderNode>asList(project));
        assertEquals(2, multi.execute(handler, project).toList().size());
        multi.setFolders(Arrays.asList(evening));
        assertEquals(0, multi.execute(handler, project).toList().size());
    }

    @Test
    public void copyKeepsOriginalAndMoveTakesItAway() throws Exception {
        FolderNode evening = folder("Evening");
        DbNode clipA = (DbNode) byPath(project, "Incoming", "Clip A");
        Node copy = AvCopyCmd.create(evening).executeCopy(handler, clipA);
        assertEquals("/Evening/Clip A", ((DbNode) copy).getDbPath());
        assertEquals("/Incoming/Clip A", clipA.getDbPath());
        DbNode clipB = (DbNode) byPath(project, "Incoming", "Clip B");
        AvMoveCommand.create(evening).execute(handler, clipB);
        assertEquals("/Evening/Clip B", clipB.getDbPath());
    }

    @Test
    public void moveSkipExistingPolicy() throws Exception {
        FolderNode evening = folder("Evening");
        DbNode clipA = (DbNode) byPath(project, "Incoming", "Clip A");
        Node copy = AvCopyCmd.create(evening).executeCopy(handler, clipA);
        AvMoveCommand move = AvMoveCommand.create(evening);
        move.setMoveSkipExistingPolicy(MoveSkipExistingPolicy.SKIP);
        try {
            move.execute(handler, clipA);
            fail("existing entry not skipped");
        } catch (OperationVetoException expected) {
            assertEquals("/Incoming/Clip A", clipA.getDbPath());
        }
        move.setMoveSkipExistingPolicy(MoveSkipExistingPolicy.REPLACE);
        move.execute(handler, clipA);
        assertEquals("/Evening/Clip A", clipA.getDbPath());
        assertEquals(1, evening.children().toList().size());
        assertFalse(evening.children().toList().contains(copy));
    }

    @Test
    public void reservedFolderOfAnotherUserMovesOnlyWithOverride() throws Exception {
        FolderNode evening = folder("Evening");
        connection.logout();
        ProjectNode asAssistant = login("assistant", "assistant");
        CreateContainerReservationCommand.create(asAssistant.getCurrentUser()).execute(handler, byPath(asAssistant, "Incoming"));
        connection.logout();
        project = login("editor", "secret");
        DbNode clipA = (DbNode) byPath(project, "Incoming", "Clip A");
        AvMoveCommand move = AvMoveCommand.create((FolderNode) byPath(project, "Evening"));
        move.setOverrideReservedPolicy(OverrideReservedPolicy.SKIP);
        try {
            move.execute(handler, clipA);
            fail("reserved clip moved");
        } catch (ServerCommandFailedException expected) {
            assertEquals("/Incoming/Clip A", clipA.getDbPath());
        }
        move.setOverrideReservedPolicy(OverrideReservedPolicy.OVERRIDE);
        move.execute(handler, clipA);
        assertEquals("/Evening/Clip A", clipA.getDbPath());
    }

    @Test
    public void settingsMustBeRegisteredBeforeUse() throws Exception {
        PropertyKey key = PropertyKey.get("com.dratetro.workgroup.test.Bin", PropertyKey.DIRECT);
        UserNode editor = project.getCurrentUser();
        GetSettingsCommand get = CommandFactory.getInstance().createParam(GetSettingsCommand.class);
        get.setKeys(Collections.singletonList(key));
        try {
            get.execute(handler, editor);
            fail("unregistered setting read");
        } catch (SettingsNotRegisteredException expected) {
        }
        RegisterSettingCommand.create(key, String.class).execute(handler, project);
        SetSettingsCommand set = CommandFactory.getInstance().createParam(SetSettingsCommand.class);
        set.setSettings(Collections.singletonMap(key, "Evening"));
        set.execute(handler, editor);
        assertEquals("Evening", get.execute(handler, editor).get(key));
    }

    @Test
    public void nodeCategoriesMustBeRegistered() throws Exception {
        Node clip = byPath(project, "Incoming", "Clip A");
        SetNodeCategoriesCommand setOnNode = SetNodeCategoriesCommand.create();
        setOnNode.setCategories(Arrays.asList("sports"));
        try {
            setOnNode.execute(handler, clip);
            fail("unregistered category set");
        } catch (ServerCommandFailedException expected) {
        }
        SetCategoryListCommand register = SetCategoryListCommand.create();
        register.setCategories(Arrays.asList("sports", "news"));
        register.execute(handler, project);
        setOnNode.execute(handler, clip);
        assertEquals(Collections.singleton("sports"), GetNodeCategoriesCommand.create().execute(handler, clip));
    }

    @Test
    public void roleModificationGrantsAndRemovesRoles() throws Exception {
        FolderNode evening = folder("Evening");
        UserNode assistant = (UserNode) byPath(project.getSpecialFolder(ProjectNode.FolderType.FOLDER_USERS), "assistant");
        RoleNode readWrite = RoleNode.getRoleNode(project, "ReadWrite");
        AvModifyRoleOnDbItemCommand.create(readWrite, assistant, RoleModificationCommand.GRANT).execute(handler, evening);
        List<?> roles = AvGetRolesCommand.create().execute(handler, evening);
        assertEquals(1, roles.size());
        assertTrue(roles.get(0).toString().startsWith("granted ReadWrite to assistant"));
        AvModifyRoleOnDbItemCommand.create(readWrite, assistant, RoleModificationCommand.REMOVE).execute(handler, evening);
        assertTrue(AvGetRolesCommand.create().execute(handler, evening).isEmpty());
    }

    @Test
    public void recursionVisitsAssetsInAllFolderLevels() throws Exception {
        FolderNode evening = folder("Shows", "Evening");
        AvCopyCmd.create(evening).executeCopy(handler, byPath(project, "Incoming", "Clip A"));
        final List<String> visited = new ArrayList<String>();
        project.accept(CommandAccessor.getInstance().updateMobVisitor(handler, new net.lorrerel.JXDK.commands.Command<Void>() {
            public Void execute(ResponseHandler h, Node node) throws CommandFailedException {
                visited.add(node.getPath());
                return null;
            }
        }));
        Collections.sort(visited);
        assertEquals(Arrays.asList("/Incoming/Clip A", "/Incoming/Clip B", "/Shows/Evening/Clip A"), visited);
        assertNotNull(evening);
    }
}
