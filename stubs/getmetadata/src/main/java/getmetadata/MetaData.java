/*
 * Stand-in for the native editor-file metadata library "getMetaData" (called through src/main/c/getMetaData.c).
 * The editor files it reads and writes are XML bins in the form the check-in parser reads: <primary_mob> and <mob>
 * elements with id, type, name, tag and uses attributes, <attributes><attr name type>value</attr></attributes>
 * (type L: frame locators), <locators><locr ...>location</locr></locators>; a shot list also holds
 * <segments><segment mob offset duration/></segments>.
 */
package getmetadata;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.dratetro.workgroup.media.util.UMID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MetaData {
    static final int NO_ERROR = 0;
    static final int INPUT_FILE_ERROR = 1;
    static final int MOB_ID_NOT_FOUND = 2;
    static final int OUTPUT_FILE_ERROR = 3;

    /** Resolutions known to the stand-in: name, VCID (negative: audio), rank, aspect ratio. */
    private static final Object[][] RESOLUTIONS = {
        { "SD 50", 1, 10, 1.333f }, { "HD 145", 1237, 20, 1.778f }, { "HD 220", 1238, 30, 1.778f },
        { "Proxy video", 4000, 40, 1.778f }, { "PCM", -4, 50, 0f }, { "Proxy audio", -5, 60, 0f },
        { "WAVE", -3, 70, 0f }, { "AIFC", -2, 80, 0f } };

    /** Edit rate of the shot lists the stand-in writes. */
    static final String SHOT_LIST_FPS = "25";

    private MetaData() {
    }

    /** The resolution list as MetaDataExtractor.GHResolution[]. */
    public static Object[] resolutions() throws Exception {
        Class<?> c = Class.forName("com.dratetro.workgroup.abplugins.metadata.MetaDataExtractor$GHResolution");
        Constructor<?> ctor = c.getDeclaredConstructor(String.class, int.class, int.class, float.class);
        ctor.setAccessible(true);
        Object[] result = (Object[]) Array.newInstance(c, RESOLUTIONS.length);
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            result[i] = ctor.newInstance(RESOLUTIONS[i]);
        }
        return result;
    }

    /** The editor file is already the XML the parser reads: its path is the answer. */
    public static String getXML(String name, String outdir) {
        if (!new File(name).isFile()) {
            throw new IllegalArgumentException("no editor file " + name);
        }
        return name;
    }

    /** Writes each mob of the file to outdir/<mob id>, as the primary mob of a bin of its own. */
    public static int cloneMobs(String name, String[] ids, String outdir) {
        Document in = read(name);
        if (in == null) {
            return INPUT_FILE_ERROR;
        }
        for (String id : ids) {
            Element m = find(in, id);
            if (m == null) {
                return MOB_ID_NOT_FOUND;
            }
            Document out = bin();
            out.getDocumentElement().appendChild(rename(out, m, "primary_mob"));
            if (!write(out, new File(outdir, id).getPath())) {
                return OUTPUT_FILE_ERROR;
            }
        }
        return NO_ERROR;
    }

    /** Writes the mob of the input file under a new id and name to the output file. */
    public static int dupMob(String id, String newId, String newName, String inFile, String outFile) {
        Document in = read(inFile);
        if (in == null) {
            return INPUT_FILE_ERROR;
        }
        Element m = find(in, id);
        if (m == null) {
            return MOB_ID_NOT_FOUND;
        }
        Document out = bin();
        Element copy = rename(out, m, "primary_mob");
        copy.setAttribute("id", newId);
        copy.setAttribute("name", newName);
        copy.removeAttribute("fn");
        out.getDocumentElement().appendChild(copy);
        return write(out, outFile) ? NO_ERROR : OUTPUT_FILE_ERROR;
    }

    /** Writes a subclip of the primary mob of the input file, using that clip, with the given frame locators. */
    public static void createSubClip(String inFile, String outFile, String name, long start, long duration, String[] locators)
            throws java.io.IOException {
        Document in = read(inFile);
        NodeList primary = in == null ? null : in.getElementsByTagName("primary_mob");
        if (primary == null || primary.getLength() == 0) {
            throw new java.io.IOException("no clip in " + inFile);
        }
        Document out = bin();
        Element clip = rename(out, (Element) primary.item(0), "mob");
        clip.setAttribute("tag", "t0");
        Element sub = out.createElement("primary_mob");
        sub.setAttribute("id", newMobId());
        sub.setAttribute("type", "subclip");
        sub.setAttribute("name", name);
        sub.setAttribute("uses", "t0");
        Element attrs = out.createElement("attributes");
        attr(out, attrs, "Start", "S", String.valueOf(start));
        attr(out, attrs, "Duration", "S", String.valueOf(duration));
        locators(out, attrs, locators);
        sub.appendChild(attrs);
        out.getDocumentElement().appendChild(sub);
        out.getDocumentElement().appendChild(clip);
        if (!write(out, outFile)) {
            throw new java.io.IOException("cannot write " + outFile);
        }
    }

    /** Sets the named attributes of the mob (DisplayName: its name) and replaces its frame locators. */
    public static int editMobsMetadata(String file, String mobId, String[] ids, String[] fields, String[] values, String[] locators,
            String outFile) {
        Document d = read(file);
        if (d == null) {
            return INPUT_FILE_ERROR;
        }
        Element m = find(d, mobId);
        if (m == null) {
            return MOB_ID_NOT_FOUND;
        }
        Element attrs = child(d, m, "attributes");
        for (int i = 0; i < fields.length; i++) {
            if ("DisplayName".equals(fields[i])) {
                m.setAttribute("name", values[i]);
            } else {
                attr(d, attrs, fields[i], "S", values[i]);
            }
        }
        if (locators != null) {
            for (Element a : elements(attrs, "attr")) {
                if ("L".equalsIgnoreCase(a.getAttribute("type"))) {
                    attrs.removeChild(a);
                }
            }
            locators(d, attrs, locators);
        }
        return write(d, outFile) ? NO_ERROR : OUTPUT_FILE_ERROR;
    }

    /** Writes a shot list: a sequence flagged as shot list, starting at the time code offset, holding its segments. */
    public static void createShotList(String path, String name, Object[] segments, String[] locators, int timeCodeOffset) throws Exception {
        Document out = bin();
        Element seq = out.createElement("primary_mob");
        seq.setAttribute("id", newMobId());
        seq.setAttribute("type", "sequence");
        seq.setAttribute("name", name);
        Element attrs = out.createElement("attributes");
        attr(out, attrs, "com.dratetro.workgroup.Property.System.isShotlist", "S", "true");
        attr(out, attrs, "Fps", "S", SHOT_LIST_FPS);
        attr(out, attrs, "Start", "S", String.valueOf(timeCodeOffset));
        locators(out, attrs, locators);
        seq.appendChild(attrs);
        Element list = out.createElement("segments");
        for (Object s : segments) {
            Element e = out.createElement("segment");
            e.setAttribute("mob", String.valueOf(call(s, "getMobId")));
            e.setAttribute("offset", String.valueOf(call(s, "getOffset")));
            e.setAttribute("duration", String.valueOf(call(s, "getDuration")));
            list.appendChild(e);
        }
        seq.appendChild(list);
        out.getDocumentElement().appendChild(seq);
        if (!write(out, path)) {
            throw new java.io.IOException("cannot write " + path);
        }
    }

    /** The segments of a shot list file as ReadShotListCommand.InternalSegment[]. */
    public static Object[] readShotList(String path) throws Exception {
        Document d = read(path);
        if (d == null) {
            throw new java.io.IOException("cannot read " + path);
        }
        Class<?> c = Class.forName("com.dratetro.workgroup.abplugins.commands.shotlist.ReadShotListCommand$InternalSegment");
        Constructor<?> ctor = c.getDeclaredConstructor(String.class, long.class, long.class);
        ctor.setAccessible(true);
        NodeList l = d.getElementsByTagName("segment");
        Object[] result = (Object[]) Array.newInstance(c, l.getLength());
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            result[i] = ctor.newInstance(e.getAttribute("mob"), Long.parseLong(e.getAttribute("offset")),
                    Long.parseLong(e.getAttribute("duration")));
        }
        return result;
    }

    private static Object call(Object o, String getter) throws Exception {
        Method m = o.getClass().getDeclaredMethod(getter);
        m.setAccessible(true);
        return m.invoke(o);
    }

    private static int counter;

    /** A new mob id, prefix.major.minor. */
    private static synchronized String newMobId() {
        return "465." + (int) (System.currentTimeMillis() / 1000 % Integer.MAX_VALUE) + "." + ++counter;
    }

    /** Whether two mob ids (short prefix.major.minor or full form) name the same mob. */
    private static boolean same(String a, String b) {
        try {
            return new UMID(a).toString().equals(new UMID(b).toString());
        } catch (IllegalArgumentException e) {
            return a.equalsIgnoreCase(b);
        }
    }

    private static Document read(String file) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
        } catch (Exception e) {
            return null;
        }
    }

    private static Document bin() {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            d.appendChild(d.createElement("bin"));
            return d;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean write(Document d, String file) {
        try {
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(d), new StreamResult(new File(file)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Element find(Document d, String id) {
        for (String tag : new String[] { "primary_mob", "mob" }) {
            NodeList l = d.getElementsByTagName(tag);
            for (int i = 0; i < l.getLength(); i++) {
                if (same(id, ((Element) l.item(i)).getAttribute("id"))) {
                    return (Element) l.item(i);
                }
            }
        }
        return null;
    }

    /** A copy of the mob element in the document under another element name. */
    private static Element rename(Document d, Element m, String tag) {
        Element copy = d.createElement(tag);
        for (int i = 0; i < m.getAttributes().getLength(); i++) {
            Node a = m.getAttributes().item(i);
            copy.setAttribute(a.getNodeName(), a.getNodeValue());
        }
        for (Node c = m.getFirstChild(); c != null; c = c.getNextSibling()) {
            copy.appendChild(d.importNode(c, true));
        }
        return copy;
    }

    private static Element child(Document d, Element parent, String tag) {
        List<Element> l = elements(parent, tag);
        if (!l.isEmpty()) {
            return l.get(0);
        }
        Element e = d.createElement(tag);
        parent.appendChild(e);
        return e;
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> l = new ArrayList<Element>();
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && c.getNodeName().equals(tag)) {
                l.add((Element) c);
            }
        }
        return l;
    }

    /**
     * Adds frame locators given as the asset commands' native representation, nine strings each (uid, frame, time
     * code, comment, color, user, track, track type, annotation), as attributes of type L.
     */
    private static void locators(Document d, Element attrs, String[] locators) {
        String[] names = { "uid", "frame", null, null, "color", "user", "track", "trackType", "annotation" };
        for (int i = 0; locators != null && i + 8 < locators.length; i += 9) {
            Element a = d.createElement("attr");
            a.setAttribute("name", locators[i + 2]);
            a.setAttribute("type", "L");
            for (int k = 0; k < names.length; k++) {
                if (names[k] != null) {
                    a.setAttribute(names[k], locators[i + k]);
                }
            }
            a.setTextContent(locators[i + 3]);
            attrs.appendChild(a);
        }
    }

    private static void attr(Document d, Element attrs, String name, String type, String value) {
        Element a = d.createElement("attr");
        a.setAttribute("name", name);
        a.setAttribute("type", type);
        a.setTextContent(value);
        attrs.appendChild(a);
    }
}
