/*
 * Stand-in for the client SDK's project node: the root of a project, which opens the session to the asset
 * database on login (user and password checked by the database; the licence class is passed on with the login).
 */
package net.lorrerel.JXDK;

import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.ProjectConnection;

public class ProjectNode extends VersionControlFolderNode {
    public enum FolderType { FOLDER_USERS, FOLDER_ROLES, FOLDER_SYSTEM, FOLDER_PROPERTIES }

    private final Project project;
    private final UserAuthentification authentification;
    private String licenseClass;
    private ProjectConnection connection;

    public ProjectNode(Project project, UserAuthentification authentification, Object listener) {
        super(null, null);
        this.project = project;
        this.authentification = authentification;
    }

    public void setLicenseClass(String licenseClass) {
        this.licenseClass = licenseClass;
    }

    public void login() throws CommandFailedException {
        AssetDatabase db = AssetDatabase.find(project.getServerName());
        if (db == null) {
            throw new CommandFailedException("Cannot connect to server " + project.getServerName());
        }
        AssetDatabase.Store store = db.project(project.getName());
        if (store == null) {
            throw new ObjectNotFoundException("No project " + project.getName() + " on " + project.getServerName());
        }
        AssetDatabase.Record user = store.login(authentification.getUserName(), authentification.getPassword(),
                authentification.getGivenMethod(), licenseClass);
        if (user == null) {
            throw new CommandFailedException("Login failed for user " + authentification.getUserName());
        }
        connection = new ProjectConnection(store, user, this);
        bind(connection, new Handle(store.root.id));
    }

    public void logout() {
        if (connection != null) {
            try {
                connection.store().logout(authentification.getUserName());
            } catch (CommandFailedException e) {
                // the session is closed already
            }
            connection.close();
            connection = null;
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    public Project getProject() {
        return project;
    }

    public String getProjectName() {
        return project.getName();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    public UserAuthentification getAuthentification() {
        return authentification;
    }

    public UserNode getCurrentUser() throws CommandFailedException {
        return (UserNode) getConnection().node(new Handle(getConnection().user().id));
    }

    public FolderNode getSpecialFolder(FolderType type) throws CommandFailedException {
        AssetDatabase.Store s = getConnection().store();
        AssetDatabase.Record r;
        switch (type) {
        case FOLDER_USERS:
            r = s.usersFolder;
            break;
        case FOLDER_ROLES:
            r = s.rolesFolder;
            break;
        case FOLDER_PROPERTIES:
            r = s.propertiesFolder;
            break;
        default:
            r = s.systemFolder;
        }
        return (FolderNode) getConnection().node(new Handle(r.id));
    }

    @Override
    public void accept(NodeVisitor visitor) throws CommandFailedException, OperationVetoException {
        visitor.visitProject(this);
    }
}
