/*
 * Stand-in for the client SDK's clip-record check-in request, done by the server: reads the editor file (an XML bin:
 * <primary_mob>/<mob> elements with id, type, name, tag and uses, <attributes><attr name type>, <locators><locr>),
 * makes or updates the clip records (assets named by mob id in the mob store), their file records and uses, keeps
 * frame locators (attr type L) as anonymous properties, stores each clip's own editor file and links the primary
 * clips into the container folder.
 */
package net.lorrerel.JXDK.connection.requests;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.DbNode;
import net.lorrerel.JXDK.InterplayMimeType;
import net.lorrerel.JXDK.LinkNode;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.ServerCommandFailedException;
import net.lorrerel.JXDK.connection.AnonymousProperties;
import net.lorrerel.JXDK.connection.AssetDatabase;
import net.lorrerel.JXDK.connection.Handle;
import net.lorrerel.JXDK.connection.MobCommands;
import net.lorrerel.JXDK.connection.ProjectConnection;
import net.lorrerel.JXDK.connection.RequestFactory;
import net.lorrerel.JXDK.connection.ServerCommands;

public class CheckInMobRequest {
    private static final String FILEMOB = InterplayMimeType.FILEMOB.toString();
    private final DbNode node;
    private DbNode container;
    private String binaryFile;
    private String headframeFile;
    private boolean principalOnly;
    private Map<PropertyKey, ?> mobAttributes;

    public CheckInMobRequest(DbNode node) {
        this.node = node;
    }

    @SuppressWarnings("unchecked")
    public CheckInMobRequest param(String name, Object value) {
        if ("binaryFile".equals(name)) {
            binaryFile(value);
        } else if ("headframeFile".equals(name) && value != null) {
            headframeFile = String.valueOf(value);
        } else if ("updatePrincipalMobOnly".equals(name)) {
            principalOnly = Boolean.TRUE.equals(value);
        } else if ("mobAttributes".equals(name)) {
            mobAttributes = (Map<PropertyKey, ?>) value;
        }
        return this;
    }

    public CheckInMobRequest binaryFile(Object file) {
        binaryFile = file == null ? null : file instanceof net.lorrerel.platform.PlatformFile
                ? ((net.lorrerel.platform.PlatformFile) file).getAbsolutePath() : String.valueOf(file);
        return this;
    }

    public CheckInMobRequest overrideUserProp(boolean b) {
        return this;
    }

    public CheckInMobRequest useStorageServers(boolean b) {
        return this;
    }

    public CheckInMobRequest storageServers(Collection<?> s) {
        return this;
    }

    public CheckInMobRequest checkInType(Object type) {
        return this;
    }

    public CheckInMobRequest container(Object folder) {
        container = (DbNode) folder;
        return this;
    }

    public CheckInMobRequest updatePrincipalMobOnly(boolean b) {
        principalOnly = b;
        return this;
    }

    /** The links in the container to the primary clips of the file. */
    public List<LinkNode> execute() throws CommandFailedException {
        ProjectConnection c = node.getConnection();
        AssetDatabase.Store s = c.store();
        AssetDatabase.Record folder = (container != null ? container : node).record();
        if (ServerCommands.isReserved(s, folder, c.user().id)) {
            throw new ServerCommandFailedException(folder.name + " is reserved", RequestFactory.ERROR_RESERVED);
        }
        Document d;
        try {
            d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(binaryFile));
        } catch (Exception e) {
            throw new CommandFailedException("cannot read the editor file " + binaryFile + ": " + e);
        }
        Map<String, AssetDatabase.Record> tags = new HashMap<String, AssetDatabase.Record>();
        Map<Element, AssetDatabase.Record> mobs = new HashMap<Element, AssetDatabase.Record>();
        List<LinkNode> links = new ArrayList<LinkNode>();
        for (String tag : new String[] { "primary_mob", "mob" }) {
            NodeList l = d.getElementsByTagName(tag);
            for (int i = 0; i < l.getLength(); i++) {
                Element e = (Element) l.item(i);
                boolean primary = tag.equals("primary_mob");
                String id = new com.dratetro.workgroup.media.util.UMID(e.getAttribute("id")).toString();
                boolean exists = MobCommands.mob(s, id, false) != null;
                AssetDatabase.Record m = MobCommands.mob(s, id, true);
                mobs.put(e, m);
                if (e.hasAttribute("tag")) {
                    tags.put(e.getAttribute("tag"), m);
                }
                if (exists && !primary && principalOnly) {
                    continue;
                }
                write(c, e, m, d);
                if (primary) {
                    if (mobAttributes != null) {
                        for (Map.Entry<PropertyKey, ?> a : mobAttributes.entrySet()) {
                            m.props.put(a.getKey().getPropertyName(), a.getValue());
                        }
                    }
                    if (headframeFile != null && new File(headframeFile).length() > 0) {
                        m.props.put(CheckOutMobRequest.HEADFRAME, read(headframeFile));
                    }
                    AssetDatabase.Record link = null;
                    for (AssetDatabase.Record r : MobCommands.links(s, m)) {
                        link = r.parent == folder.id ? r : link;
                    }
                    links.add((LinkNode) c.node(new Handle((link != null ? link : s.addLink(folder, m)).id)));
                }
            }
        }
        for (Map.Entry<Element, AssetDatabase.Record> e : mobs.entrySet()) {
            for (String used : e.getKey().getAttribute("uses").split(" ")) {
                if (tags.containsKey(used)) {
                    MobCommands.addDependency(c, e.getValue(), tags.get(used), MobCommands.ABSTRACT);
                }
            }
        }
        return links;
    }

    private void write(ProjectConnection c, Element e, AssetDatabase.Record m, Document d) throws CommandFailedException {
        String type = e.getAttribute("type");
        InterplayMimeType mime = "clip".equals(type) ? InterplayMimeType.MASTERCLIP : InterplayMimeType.UNKNOWN;
        for (InterplayMimeType t : InterplayMimeType.values()) {
            mime = t.name().replace("_", "").equalsIgnoreCase(type) ? t : mime;
        }
        m.props.put("MimeType", mime.toString());
        m.props.put("DisplayName", e.getAttribute("name"));
        m.props.put("Smot", System.currentTimeMillis());
        Map<Integer, String> locators = AnonymousProperties.of(m, 0);
        locators.clear();
        for (Element a : children(e, "attributes", "attr")) {
            if ("L".equalsIgnoreCase(a.getAttribute("type"))) {
                locators.put(locators.size() + 1, frameLocator(a));
            } else {
                m.props.put(a.getAttribute("name"), a.getTextContent().trim());
            }
        }
        for (Element l : children(e, "locators", "locr")) {
            String id = new com.dratetro.workgroup.media.util.UMID(l.getAttribute("id")).toString();
            AssetDatabase.Record f = MobCommands.mob(c.store(), id, true);
            f.props.put("MimeType", FILEMOB);
            f.props.put("locator", l.getTextContent().trim());
            for (String p : new String[] { "format", "size", "resolutionUID" }) {
                if (l.hasAttribute(p)) {
                    f.props.put(p, l.getAttribute(p));
                }
            }
            f.props.put("EssenceIsOffline", new File(l.getTextContent().trim()).exists() ? "" : "1");
            MobCommands.addDependency(c, m, f, MobCommands.PHYSICAL);
        }
        m.props.remove("com.dratetro.workgroup.Property.System.AAFBinary_Decompression_Class");
        m.props.put(CheckOutMobRequest.BINARY, ownFile(d, e));
    }

    /** A frame locator as the asset commands keep it: <fl> with one <p n="name">value</p> per field, by name. */
    private static String frameLocator(Element a) {
        String[][] fields = { { "Color", "color" }, { "Comment", null }, { "FrameNumber", "frame" }, { "Timecode", "name" },
            { "Track", "track" }, { "TrackType", "trackType" }, { "UID", "uid" }, { "Username", "user" } };
        StringBuilder b = new StringBuilder("<fl>");
        for (String[] f : fields) {
            String v = f[1] == null ? a.getTextContent() : a.hasAttribute(f[1]) ? a.getAttribute(f[1]) : "frame".equals(f[1]) ? "0" : "";
            b.append("<p n=\"").append(f[0]).append("\">").append(v.replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;")
                    .replace("\"", "&#34;").replace("'", "&#39;")).append("</p>");
        }
        return b.append("</fl>").toString();
    }

    /** The editor file of one clip: a bin with the clip as its primary mob, and the clips it uses. */
    private static byte[] ownFile(Document source, Element mob) throws CommandFailedException {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element bin = d.createElement("bin");
            d.appendChild(bin);
            Element primary = d.createElement("primary_mob");
            for (int i = 0; i < mob.getAttributes().getLength(); i++) {
                primary.setAttribute(mob.getAttributes().item(i).getNodeName(), mob.getAttributes().item(i).getNodeValue());
            }
            for (Node n = mob.getFirstChild(); n != null; n = n.getNextSibling()) {
                primary.appendChild(d.importNode(n, true));
            }
            bin.appendChild(primary);
            NodeList others = source.getElementsByTagName("mob");
            for (int i = 0; i < others.getLength(); i++) {
                Element o = (Element) others.item(i);
                if (o != mob && (" " + mob.getAttribute("uses") + " ").contains(" " + o.getAttribute("tag") + " ")) {
                    bin.appendChild(d.importNode(o, true));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(out));
            return out.toByteArray();
        } catch (Exception e) {
            throw new CommandFailedException(e);
        }
    }

    private static List<Element> children(Element e, String list, String item) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(list)) {
                for (Node i = n.getFirstChild(); i != null; i = i.getNextSibling()) {
                    if (i instanceof Element && i.getNodeName().equals(item)) {
                        l.add((Element) i);
                    }
                }
            }
        }
        return l;
    }

    private static byte[] read(String file) throws CommandFailedException {
        try {
            return Files.readAllBytes(new File(file).toPath());
        } catch (java.io.IOException e) {
            throw new CommandFailedException(e);
        }
    }
}
