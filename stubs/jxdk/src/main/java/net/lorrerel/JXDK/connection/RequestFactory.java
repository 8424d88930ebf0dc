/*
 * Stand-in for the client SDK's request factory of a node: each request is answered from the in-memory asset
 * database of the node's session.
 */
package net.lorrerel.JXDK.connection;

import net.lorrerel.JXDK.connection.requests.SetProToolsDependencyResponse;

import net.lorrerel.JXDK.connection.requests.MobFormatsResponse;

import net.lorrerel.JXDK.ref.ObjectMoniker;

import net.lorrerel.JXDK.ref.DependencyType;

import net.lorrerel.JXDK.ref.Dependency;

import net.lorrerel.JXDK.ObjectNotFoundException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.FolderNode;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.PropertyMap;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.SettingsNotRegisteredException;
import net.lorrerel.JXDK.authorization.PermissionChecker;
import net.lorrerel.JXDK.collections.NodeCollection;
import net.lorrerel.JXDK.collections.NodeListNodeCollection;
import net.lorrerel.JXDK.connection.requests.CreateMobLinksResponse;
import net.lorrerel.JXDK.connection.requests.DeleteSummaryRequest;
import net.lorrerel.JXDK.connection.requests.FindModifiableNodeResponse;
import net.lorrerel.JXDK.connection.requests.FindObjectsByNameResponse;
import net.lorrerel.JXDK.connection.requests.GetRegisteredCategoriesResponse;
import net.lorrerel.JXDK.connection.requests.GetSettingsResponse;
import net.lorrerel.JXDK.connection.requests.GetStorageServersResponse;
import net.lorrerel.JXDK.connection.requests.GetUserPropertiesRequest;
import net.lorrerel.JXDK.connection.requests.GetUserSettingsFolderResponse;
import net.lorrerel.JXDK.connection.requests.GetWorkspacesRequest;
import net.lorrerel.JXDK.connection.requests.MobLocationsResponse;
import net.lorrerel.JXDK.connection.requests.MobRelationsResponse;
import net.lorrerel.JXDK.connection.requests.MoveMobLinksResponse;
import net.lorrerel.JXDK.connection.requests.UpdateClipStatusRequest;

public class RequestFactory {
    /** Error code of the server when the target already holds an entry with the name. */
    public static final int ERROR_EXISTS = -1986461598;
    public static final int ERROR_RESERVED = -1986461597;
    public static final int ERROR_NOT_SUPPORTED = -1986461500;
    static final String CATEGORIES = "Categories";

    private final DbNode node;

    public RequestFactory(DbNode node) {
        this.node = node;
    }

    AssetDatabase.Store store() throws CommandFailedException {
        return node.getConnection().store();
    }

    DbNode node(AssetDatabase.Record r) throws CommandFailedException {
        return node.getConnection().node(new Handle(r.id));
    }

    @SuppressWarnings("unchecked")
    static Set<String> nodeCategories(AssetDatabase.Record r) {
        Set<String> s = (Set<String>) r.props.get(CATEGORIES);
        if (s == null) {
            s = new LinkedHashSet<String>();
            r.props.put(CATEGORIES, s);
        }
        return s;
    }

    // ---- categories

    public CategoriesRequest getRegisteredCategories() {
        return new CategoriesRequest(0);
    }

    public CategoriesRequest addRegisteredCategories() {
        return new CategoriesRequest(1);
    }

    public CategoriesRequest removeRegisteredCategories() {
        return new CategoriesRequest(2);
    }

    public CategoriesRequest getCategories() {
        return new CategoriesRequest(3);
    }

    public CategoriesRequest addCategories() {
        return new CategoriesRequest(4);
    }

    public CategoriesRequest removeCategories() {
        return new CategoriesRequest(5);
    }

    /** Reads or changes the project's registered categories (0-2) or the node's categories (3-5). */
    public class CategoriesRequest {
        private final int op;
        private Collection<String> categories = Collections.emptySet();

        CategoriesRequest(int op) {
            this.op = op;
        }

        public CategoriesRequest categories(Collection<String> c) {
            categories = new ArrayList<String>(c);
            return this;
        }

        public Response execute() throws CommandFailedException {
            AssetDatabase.Store s = store();
            Set<String> target = op < 3 ? s.registeredCategories() : nodeCategories(node.record());
            if (op == 1 || op == 4) {
                if (op == 4 && !s.registeredCategories().containsAll(categories)) {
                    Set<String> unknown = new LinkedHashSet<String>(categories);
                    unknown.removeAll(s.registeredCategories());
                    throw new ServerCommandFailedException("categories not registered: " + unknown, ERROR_NOT_SUPPORTED);
                }
                target.addAll(categories);
            } else if (op == 2 || op == 5) {
                target.removeAll(categories);
            }
            return new Response(Collections.unmodifiableSet(new LinkedHashSet<String>(target)));
        }
    }

    /** Answer of a categories request: the categories after it. */
    public static class Response extends GetRegisteredCategoriesResponse {
        Response(Set<String> s) {
            super(s);
        }
    }

    // ---- settings

    public GetSettingRequest getSetting() {
        return new GetSettingRequest();
    }

    /** Reads settings of a user, or of a folder for everyone (inherited from the folders above unless direct). */
    public class GetSettingRequest {
        private boolean everyone;
        private Collection<PropertyKey> keys = Collections.emptyList();
        private boolean direct;
        private boolean acceptUnregistered;

        public GetSettingRequest everyone(boolean b) {
            everyone = b;
            return this;
        }

        public GetSettingRequest settings(Collection<PropertyKey> k) {
            keys = k;
            return this;
        }

        public GetSettingRequest setDirect(boolean b) {
            direct = b;
            return this;
        }

        public GetSettingRequest acceptUnregisteredSettings(boolean b) {
            acceptUnregistered = b;
            return this;
        }

        public GetSettingsResponse execute() throws CommandFailedException {
            AssetDatabase.Store s = store();
            PropertyMap m = new PropertyMap();
            for (PropertyKey k : keys) {
                if (!acceptUnregistered && !s.registeredSettings().containsKey(k.getPropertyName())) {
                    throw new SettingsNotRegisteredException(k.getPropertyName());
                }
                Object v = null;
                for (AssetDatabase.Record r = node.record(); r != null && v == null; r = s.get(r.parent)) {
                    v = s.settings(r).get(k.getPropertyName());
                    if (direct || !everyone) {
                        break;
                    }
                }
                if (v != null) {
                    m.put(k, v);
                }
            }
            return new GetSettingsResponse(m);
        }
    }

    // ---- search and links

    public FindObjectsByNameRequest findObjectsByName() {
        return new FindObjectsByNameRequest();
    }

    private static final Set<AssetDatabase.Kind> OBJECT_KINDS = java.util.EnumSet.of(AssetDatabase.Kind.ASSET,
            AssetDatabase.Kind.FILE, AssetDatabase.Kind.FOLDER, AssetDatabase.Kind.ASSET_FOLDER);

    /** Finds the objects (assets, files, folders; not links) of the project with the names, leaving out those whose MIME type is excluded. */
    public class FindObjectsByNameRequest {
        private Collection<String> names = Collections.emptyList();
        private Set<String> exclusionSet = Collections.emptySet();

        public FindObjectsByNameRequest names(Collection<String> n) {
            names = n;
            return this;
        }

        public FindObjectsByNameRequest exclusionSet(Set<String> e) {
            exclusionSet = e == null ? Collections.<String>emptySet() : e;
            return this;
        }

        public FindObjectsByNameResponse execute() throws CommandFailedException {
            Map<String, NodeCollection> found = new LinkedHashMap<String, NodeCollection>();
            List<AssetDatabase.Record> all = store().all();
            for (String name : names) {
                List<Node> l = new ArrayList<Node>();
                for (AssetDatabase.Record r : all) {
                    if (OBJECT_KINDS.contains(r.kind) && r.name.equals(name)
                            && !exclusionSet.contains(String.valueOf(r.props.get("MimeType")))) {
                        l.add(node(r));
                    }
                }
                found.put(name, new NodeListNodeCollection(l));
            }
            return new FindObjectsByNameResponse(found, false);
        }
    }

    public CreateMobLinksRequest createMobLinks() {
        return new CreateMobLinksRequest();
    }

    /** Creates links in the folder of the request to the assets given as nodes or as mob ids (asset names). */
    public class CreateMobLinksRequest {
        private final List<DbNode> nodes = new ArrayList<DbNode>();
        private final List<String> mobIds = new ArrayList<String>();

        public CreateMobLinksRequest nodes(Collection<? extends DbNode> n) {
            nodes.addAll(n);
            return this;
        }

        public CreateMobLinksRequest mobIDs(Collection<String> ids) {
            mobIds.addAll(ids);
            return this;
        }

        public CreateMobLinksRequest referencedMobIDs(Collection<String> ids) {
            mobIds.addAll(ids);
            return this;
        }

        public CreateMobLinksResponse execute() throws CommandFailedException {
            AssetDatabase.Store s = store();
            List<AssetDatabase.Record> targets = new ArrayList<AssetDatabase.Record>();
            for (DbNode n : nodes) {
                AssetDatabase.Record r = n.record();
                targets.add(r.kind == AssetDatabase.Kind.LINK ? s.get(r.target) : r);
            }
            for (String id : mobIds) {
                for (AssetDatabase.Record r : s.all()) {
                    if (r.kind == AssetDatabase.Kind.ASSET && r.name.equals(id)) {
                        targets.add(r);
                        break;
                    }
                }
            }
            List<LinkNode> links = new ArrayList<LinkNode>();
            for (AssetDatabase.Record t : targets) {
                if (t == null) {
                    continue;
                }
                AssetDatabase.Record existing = s.child(node.record(), t.name);
                AssetDatabase.Record link = existing != null && existing.target == t.id ? existing : s.addLink(node.record(), t);
                links.add((LinkNode) node(link));
            }
            return new CreateMobLinksResponse(links);
        }
    }

    public MoveMobLinksRequest moveMobLinks() {
        return new MoveMobLinksRequest();
    }

    /** Moves links to a folder: the old link is removed and a new one is made there. */
    public class MoveMobLinksRequest {
        private final List<DbNode> nodes = new ArrayList<DbNode>();
        private FolderNode target;
        private boolean override;

        public MoveMobLinksRequest nodes(Collection<? extends DbNode> n) {
            nodes.addAll(n);
            return this;
        }

        public MoveMobLinksRequest targetFolder(FolderNode f) {
            target = f;
            return this;
        }

        public MoveMobLinksRequest reservationOverride(boolean b) {
            override = b;
            return this;
        }

        public MoveMobLinksResponse execute() throws CommandFailedException {
            AssetDatabase.Store s = store();
            List<Handle> removed = new ArrayList<Handle>();
            List<Handle> added = new ArrayList<Handle>();
            for (DbNode n : nodes) {
                AssetDatabase.Record r = n.record();
                if (!override && ServerCommands.isReserved(s, r, target.getConnection().user().id)) {
                    throw new ServerCommandFailedException(r.name + " is reserved", ERROR_RESERVED);
                }
                if (s.child(target.record(), r.name) != null) {
                    throw new ServerCommandFailedException(r.name + " exists in " + target.getDbPath(), ERROR_EXISTS);
                }
                AssetDatabase.Record moved = s.add(target.record(), r.name, r.kind);
                moved.target = r.target;
                moved.props.putAll(r.props);
                s.delete(r);
                removed.add(new Handle(r.id));
                added.add(new Handle(moved.id));
            }
            return new MoveMobLinksResponse(removed, added);
        }
    }

    public MobRelationsRequest mobRelations() {
        return new MobRelationsRequest();
    }

    /** The assets the node depends on, or (backwards) the assets that depend on it. */
    public class MobRelationsRequest {
        private boolean backwards;

        public MobRelationsRequest source(boolean b) {
            return this;
        }

        public MobRelationsRequest backwards(boolean b) {
            backwards = b;
            return this;
        }

        public MobRelationsResponse execute() throws CommandFailedException {
            if (!backwards) {
                return new MobRelationsResponse(new NodeListNodeCollection(node.dependencies().toList()));
            }
            List<Node> l = new ArrayList<Node>();
            for (AssetDatabase.Record r : store().all()) {
                if (r.kind == AssetDatabase.Kind.ASSET && r.id != node.getHandle().getId()
                        && node(r).dependencies().toList().contains(node)) {
                    l.add(node(r));
                }
            }
            return new MobRelationsResponse(new NodeListNodeCollection(l));
        }
    }

    public MobLocationsRequest mobLocations() {
        return new MobLocationsRequest();
    }

    /** The links that point at the node. */
    public class MobLocationsRequest {
        public MobLocationsRequest flush(boolean b) {
            return this;
        }

        public MobLocationsResponse execute() throws CommandFailedException {
            List<Handle> handles = new ArrayList<Handle>();
            List<Node> nodes = new ArrayList<Node>();
            for (AssetDatabase.Record r : store().all()) {
                if (r.kind == AssetDatabase.Kind.LINK && r.target == node.getHandle().getId()) {
                    handles.add(new Handle(r.id));
                    nodes.add(node(r));
                }
            }
            return new MobLocationsResponse(handles, new NodeListNodeCollection(nodes));
        }
    }

    public FindModifiableNodeRequest findModifiableNode() {
        return new FindModifiableNodeRequest();
    }

    /** The node itself when the checker lets the user change it, else null (or a failure when asked). */
    public class FindModifiableNodeRequest {
        private PermissionChecker checker;
        private boolean throwIfNotFound = true;

        public FindModifiableNodeRequest permissionChecker(PermissionChecker c) {
            checker = c;
            return this;
        }

        public FindModifiableNodeRequest throwIfNotFound(boolean b) {
            throwIfNotFound = b;
            return this;
        }

        public FindModifiableNodeResponse execute() throws CommandFailedException {
            if (checker == null || checker.isPermitted(node)) {
                return new FindModifiableNodeResponse(node);
            }
            if (throwIfNotFound) {
                throw new ServerCommandFailedException("no modifiable node for " + node.getDbPath(), ERROR_RESERVED);
            }
            return new FindModifiableNodeResponse(null);
        }
    }

    // ---- project information

    public Simple<GetStorageServersResponse> getStorageServers() {
        return new Simple<GetStorageServersResponse>() {
            public GetStorageServersResponse execute() throws CommandFailedException {
                return new GetStorageServersResponse(Collections.unmodifiableSet(new LinkedHashSet<String>(store().storageServers())));
            }
        };
    }

    /** A request without parameters. */
    public interface Simple<R> {
        R execute() throws CommandFailedException;
    }

    public UserSettingsFolderRequest getUserSettingsFolder() {
        return new UserSettingsFolderRequest();
    }

    /** The private settings folder of a user, made on first use below the system folder. */
    public class UserSettingsFolderRequest {
        private String userName;

        public UserSettingsFolderRequest userName(String u) {
            userName = u;
            return this;
        }

        public GetUserSettingsFolderResponse execute() throws CommandFailedException {
            AssetDatabase.Store s = store();
            AssetDatabase.Record settings = s.child(s.systemFolder, "UserSettings");
            if (settings == null) {
                settings = s.add(s.systemFolder, "UserSettings", AssetDatabase.Kind.FOLDER);
            }
            String name = userName != null ? userName : node.getConnection().user().name;
            AssetDatabase.Record f = s.child(settings, name);
            if (f == null) {
                f = s.add(settings, name, AssetDatabase.Kind.FOLDER);
            }
            return new GetUserSettingsFolderResponse((FolderNode) node(f));
        }
    }

    public GetWorkspacesRequest getWorkspaces() {
        return new GetWorkspacesRequest(node);
    }

    public GetUserPropertiesRequest getUserPropertyInfo() {
        return new GetUserPropertiesRequest(node);
    }

    public HeadFrameRequest setHeadFrame() {
        return new HeadFrameRequest();
    }

    /** Stores a head frame image on the asset. */
    public class HeadFrameRequest {
        private File file;

        public HeadFrameRequest headframeFile(String f) {
            file = new File(f);
            return this;
        }

        public HeadFrameRequest headframeFile(net.lorrerel.platform.PlatformFile f) {
            return headframeFile(f.getAbsolutePath());
        }

        public Void execute() throws CommandFailedException {
            try {
                node.record().props.put("StreamedProperty_Screenshot", Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                throw new CommandFailedException(e);
            }
            return null;
        }
    }

    // ---- requests of the check-in, delete, clip status and annotation jobs

    public UpdateClipStatusRequest updateClipStatus() {
        return new UpdateClipStatusRequest(node);
    }

    public DeleteSummaryRequest deleteSummary() {
        return new DeleteSummaryRequest(node);
    }

    public net.lorrerel.JXDK.connection.requests.PrepareCheckInMobRequest prepareCheckInMob() {
        return new net.lorrerel.JXDK.connection.requests.PrepareCheckInMobRequest(node);
    }

    public net.lorrerel.JXDK.connection.requests.CheckInMobRequest checkInMob() {
        return new net.lorrerel.JXDK.connection.requests.CheckInMobRequest(node);
    }

    public net.lorrerel.JXDK.connection.requests.CheckOutMobRequest checkOutMob() {
        return new net.lorrerel.JXDK.connection.requests.CheckOutMobRequest(node);
    }

    public MobFormatsRequest mobFormats() {
        return new MobFormatsRequest();
    }

    /**
     * The formats of the file records (physical media) of the given clips or file records: each file record the
     * node uses through a physical dependency, or the node itself when it has a format; offline ones only when
     * asked for.
     */
    public class MobFormatsRequest {
        private List<DbNode> nodes = Collections.emptyList();
        private boolean acceptOfflineFiles;

        public MobFormatsRequest nodes(Collection<? extends DbNode> n) {
            nodes = new ArrayList<DbNode>(n);
            return this;
        }

        public MobFormatsRequest acceptOfflineFiles(boolean b) {
            acceptOfflineFiles = b;
            return this;
        }

        public MobFormatsResponse execute() throws CommandFailedException {
            List<MobFormatsResponse.Result> results = new ArrayList<MobFormatsResponse.Result>();
            for (DbNode n : nodes) {
                List<net.lorrerel.JXDK.Node> fileMobs = new ArrayList<net.lorrerel.JXDK.Node>(
                        n.dependencies().usage("Physical_Mob_Dependency").toList());
                if (fileMobs.isEmpty()) {
                    fileMobs.add(n);
                }
                for (net.lorrerel.JXDK.Node f : fileMobs) {
                    AssetDatabase.Record r = ((DbNode) f).record();
                    Object format = r.props.get("format");
                    boolean offline = "1".equals(String.valueOf(r.props.get("EssenceIsOffline")));
                    if (format != null && (acceptOfflineFiles || !offline)) {
                        results.add(new MobFormatsResponse.Result(r.name, String.valueOf(format)));
                    }
                }
            }
            return new MobFormatsResponse(results);
        }
    }

    public net.lorrerel.JXDK.connection.requests.EnhancedDeleteRequest enhancedDelete() {
        return new net.lorrerel.JXDK.connection.requests.EnhancedDeleteRequest(node);
    }

    public net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest unreferencedMedia() {
        return new net.lorrerel.JXDK.connection.requests.UnreferencedMediaRequest(node);
    }

    public StoreAnnotationThumbnailsRequest storeAnnotationThumbnails() {
        return new StoreAnnotationThumbnailsRequest();
    }

    /** Keeps the thumbnails of a clip's annotations with the clip (as the annotations given). */
    public class StoreAnnotationThumbnailsRequest {
        private Collection<?> annotations = Collections.emptyList();

        public StoreAnnotationThumbnailsRequest setAnnotations(Collection<?> a) {
            annotations = new ArrayList<Object>(a);
            return this;
        }

        public Void execute() throws CommandFailedException {
            node.record().props.put("_AnnotationThumbnails", annotations);
            return null;
        }
    }

    public SetProToolsDependencyRequest setProToolsDependency() {
        return new SetProToolsDependencyRequest();
    }

    /** Records that the node (a sequence) depends on the target in the audio editor; answers the target. */
    public class SetProToolsDependencyRequest {
        private DbNode target;

        public SetProToolsDependencyRequest targetNode(DbNode t) {
            target = t;
            return this;
        }

        public SetProToolsDependencyResponse execute() throws CommandFailedException {
            if (target == null || store().get(target.getHandle().getId()) == null) {
                throw new ObjectNotFoundException("no target for the dependency of " + node.getDbPath());
            }
            Dependency d = new Dependency(new ObjectMoniker(target), "ProTools_Dependency", DependencyType.TYPE_FORWARD_LINK);
            if (!node.dependencies().getDependencies().contains(d)) {
                node.dependencies().add(d);
            }
            return new SetProToolsDependencyResponse(target);
        }
    }
}
